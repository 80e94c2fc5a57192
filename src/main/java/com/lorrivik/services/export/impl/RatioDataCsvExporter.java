/*
 * Exports ratio data as CSV with one header row: a label, two blank cells, then three cells per
 * ratio holding the condition name, the baseline condition name and the ratio name.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.RatioData;

public class RatioDataCsvExporter extends ExpressionDataCsvExporter {
    private final RatioData[] ratioData;

    public RatioDataCsvExporter(RatioData[] ratioData, Object[][] expressionData) {
        super(expressionData);
        this.ratioData = ratioData;
    }

    protected int getRowsBeforeData() {
        return 1;
    }

    protected void fillRowBeforeData(int row, Object[] rowData) {
        rowData[0] = "Ratio Data Name";
        rowData[1] = "";
        rowData[2] = "";
        for (int i = 0; i < ratioData.length; i++) {
            // Ratio i fills columns 3 + 3i to 5 + 3i; for example, ratio 1 fills columns 6, 7 and
            // 8, which lines up with data that starts at column 3 in groups of three.
            rowData[3 + i * 3] = ratioData[i].getCondition().getConditionName();
            rowData[3 + i * 3 + 1] = ratioData[i].getBaselineCondition().getConditionName();
            rowData[3 + i * 3 + 2] = ratioData[i].getRatioName();
        }
    }

    public String getDefaultFileName() {
        // The trimmed experiment name of the first ratio plus "_RatioData.csv"; an empty array
        // throws here.
        return ratioData[0].getExperiment().getName().trim() + "_RatioData" + ".csv";
    }
}
