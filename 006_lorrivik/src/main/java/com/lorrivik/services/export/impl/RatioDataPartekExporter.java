/*
 * Exports probe-level ratio data in a Partek layout, with one row per ratio and one column per
 * codeset record. Each ratio spans three consecutive expression data columns; the constructor
 * checks that width, and getDataStep returns the same STEP. The header row holds two label cells
 * and then each record's probe gene name. Every ratio row starts with the ratio name and a codeset
 * name read from the first ratio.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Class to export ratio data in Partek format.
 */
public class RatioDataPartekExporter extends ExpressionDataPartekExporter {

    /**
     * Number of expression data columns per ratio, returned by getDataStep.
     */
    private static final int STEP = 3;

    private final RatioData[] ratioData;

    /**
     * Creates a new Partek exporter initialized with specified parameters.
     *
     * @param records probes of interest
     * @param ratioData ratio data of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public RatioDataPartekExporter(List<CodesetRecord> records, RatioData[] ratioData, ExpressionData[][] expressionData,
            int tupleIndex) {
        super(records, expressionData, tupleIndex);

        // The literal 3 here matches STEP: 5 ratios need exactly 15 columns. expressionData must
        // have at least one row.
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
    protected int getColumnsBeforeData() {
        return 2;
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records) {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";

        // Gene names begin after the two label cells, so record k goes to column k + 2.
        int index = 2;

        for (CodesetRecord record : records) {
            rowData[index++] = record.getProbe().getGeneName();
        }
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();

        // Read from ratioData[0] only, so at least one ratio is required and every row shares this
        // codeset name.
        String codesetName = ratioData[0].getRatioParameter().getExperiment().getCodeset().getCodesetName();

        for (int i = 0; i < ratioData.length; i++) {
            // Ratio i goes to row i + 1 because row 0 holds the header.
            rowData[i + rowsBeforeData][0] = ratioData[i].getRatioName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    @Override
    protected int getDataStep() {
        return STEP;
    }

    @Override
    public String getDefaultFileName() {
        // The trimmed experiment name of the first ratio plus _RatioData.csv.
        return ratioData[0].getExperiment().getExperimentName().trim() + "_RatioData" + ".csv";
    }
}
