package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Class to export ratio data in CSV format.
 */
public class RatioDataCsvExporter extends ExpressionDataCsvExporter {

    private final RatioData[] ratioData;

    /**
     * Creates a new CSV exporter initialized with specified parameters.
     *
     * @param records probes of interest
     * @param ratioData ratio data of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public RatioDataCsvExporter(List<CodesetRecord> records, RatioData[] ratioData, ExpressionData[][] expressionData,
            int tupleIndex) {
        super(records, expressionData, tupleIndex);

        // Each ratio occupies three expression columns, so the column count must be exactly three
        // times the ratio count.
        if ((ratioData.length * 3) != expressionData[0].length) {
            throw new IllegalStateException("Ratio data count = " + ratioData.length + " but expression data column count = " + expressionData[0].length);
        }

        this.ratioData = ratioData;
    }

    @Override
    protected int getRowsBeforeData() {
        return 1;
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData) {

        rowData[0] = "Ratio Data Name";
        // Cells 1 and 2 stay blank so that the ratio labels start at cell 3.
        rowData[1] = "";
        rowData[2] = "";

        // Ratio i fills cells 3 + 3i through 5 + 3i with its condition, baseline condition and
        // ratio name. Ratio 0 fills cells 3, 4 and 5.
        for (int i = 0; i < ratioData.length; i++) {
            rowData[3 + (i * 3)] = ratioData[i].getCondition().getConditionName();
            rowData[3 + (i * 3) + 1] = ratioData[i].getBaselineCondition().getConditionName();
            rowData[3 + (i * 3) + 2] = ratioData[i].getRatioName();
        }
    }

    @Override
    public String getDefaultFileName() {
        return ratioData[0].getExperiment().getExperimentName().trim() + "_RatioData" + ".csv";
    }
}
