/*
 * Builds a Partek-layout export of codeset-level ratio data. One header row holds "Sample",
 * "Sample_GeneRLF" and then each codeset record's gene name. Each following row holds one ratio's
 * name and the first codeset name of the first ratio's experiment. STEP ties the constructor's
 * column check to getDataStep, so both always agree on three columns per ratio.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

public class RatioDataPartekExporter extends ExpressionDataPartekExporter {
    private static final int STEP = 3;
    private final RatioData[] ratioData;

    public RatioDataPartekExporter(List<CodesetRecord> records, RatioData[] ratioData, ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);
        // For example, 5 ratios need exactly 15 columns in expressionData[0]; the matrix must have
        // at least one row, or the check itself throws.
        if (ratioData.length * STEP != expressionData[0].length)
            throw new IllegalStateException("Ratio data count = " + ratioData.length + " but expression data column count = " + expressionData[0].length);
        this.ratioData = ratioData;
    }

    protected int getRowsBeforeData() {
        return 1;
    }

    protected int getColumnsBeforeData() {
        return 2;
    }

    protected void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records) {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";
        int index = 2;
        for (CodesetRecord record : records)
            rowData[index++] = record.getGeneName();
    }

    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        // Looked up once from the first ratio, so an empty ratioData array throws here, and every
        // row gets the same codeset name.
        String codesetName = ratioData[0].getRatioParameter().getExperiment().getCodesets().get(0).getCodesetName();
        for (int i = 0; i < ratioData.length; i++) {
            // Offset by the single header row: ratio i goes to row i + 1, columns 0 and 1.
            rowData[i + rowsBeforeData][0] = ratioData[i].getRatioName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    public String getDefaultFileName() {
        // Produces the same name as RatioDataCsvExporter, so the CSV and Partek exports of one
        // experiment default to identical file names.
        return ratioData[0].getExperiment().getName().trim() + "_RatioData" + ".csv";
    }

    protected int getDataStep() {
        return STEP;
    }
}
