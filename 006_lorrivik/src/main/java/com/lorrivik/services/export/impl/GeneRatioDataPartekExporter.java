/*
 * Exports gene-level ratio data in a Partek layout, with one row per ratio and one column per
 * gene. Each ratio owns three consecutive expression data columns; the constructor checks this,
 * and getDataStep reports the same width of 3. The header row holds two label cells followed by
 * gene accession numbers. Each ratio row starts with the ratio name and the codeset name.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Class to export ratio data in Partek format.
 */
public class GeneRatioDataPartekExporter extends GeneExpressionDataPartekExporter {

    private final RatioData[] ratioData;

    /**
     * Creates a new Partek exporter initialized with specified parameters.
     *
     * @param records genes of interest
     * @param ratioData ratio data of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public GeneRatioDataPartekExporter(List<Gene> records, RatioData[] ratioData, ExpressionData[][] expressionData,
            int tupleIndex) {
        super(records, expressionData, tupleIndex);

        // Three expression columns per ratio: 2 ratios need exactly 6 columns, otherwise
        // construction fails. expressionData must have at least one row.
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
    protected void fillRowBeforeData(int row, Object[] rowData, List<Gene> records) {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";

        // Accession numbers start after the two label cells, so gene k goes to column k + 2.
        int index = 2;

        for (Gene record : records) {
            rowData[index++] = record.getAccessionNumber();
        }
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();

        // The codeset name is read once from the first ratio and written on every row, so
        // ratioData must not be empty.
        String codesetName = ratioData[0].getRatioParameter().getExperiment().getCodeset().getCodesetName();

        for (int i = 0; i < ratioData.length; i++) {
            // Ratio i goes to row i + 1 because row 0 holds the header.
            rowData[i + rowsBeforeData][0] = ratioData[i].getRatioName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    @Override
    protected int getDataStep() {
        return 3;
    }

    @Override
    public String getDefaultFileName() {
        return ratioData[0].getExperiment().getExperimentName().trim() + "Partek_Gene_RatioData" + ".csv";
    }
}
