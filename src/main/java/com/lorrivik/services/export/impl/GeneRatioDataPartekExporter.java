/*
 * Builds a Partek-layout export of gene-level ratio data by overriding layout methods of
 * GeneExpressionDataPartekExporter. One header row holds "Sample", "Sample_GeneRLF" and then each
 * gene's accession number. Each row after it starts with one ratio's name and a single codeset
 * name shared by all rows. Expression columns come in groups of three per ratio; the constructor
 * checks this and getDataStep reports it.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

public class GeneRatioDataPartekExporter extends GeneExpressionDataPartekExporter {
    private final RatioData[] ratioData;

    public GeneRatioDataPartekExporter(List<Gene> records, RatioData[] ratioData, ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);
        // The check reads expressionData[0], so the matrix needs at least one row; for example, 4
        // ratios need exactly 12 columns, and any other count throws IllegalStateException.
        if (ratioData.length * 3 != expressionData[0].length)
            throw new IllegalStateException("Ratio data count = " + ratioData.length + " but expression data column count = " + expressionData[0].length);
        this.ratioData = ratioData;
    }

    protected int getRowsBeforeData() {
        return 1;
    }

    protected int getColumnsBeforeData() {
        return 2;
    }

    protected void fillRowBeforeData(int row, Object[] rowData, List<Gene> records) {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";
        int index = 2;
        for (Gene record : records)
            rowData[index++] = record.getAccessionNumber();
    }

    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        // The codeset name is taken once, from the first codeset of the first ratio's experiment,
        // and is repeated on every row; an empty ratioData array throws here.
        String codesetName = ratioData[0].getRatioParameter().getExperiment().getCodesets().get(0).getCodesetName();
        for (int i = 0; i < ratioData.length; i++) {
            // Rows are offset by the single header row, so ratio i lands in row i + 1.
            rowData[i + rowsBeforeData][0] = ratioData[i].getRatioName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    protected int getDataStep() {
        // Three data columns per ratio, matching the constructor's length check.
        return 3;
    }

    public String getDefaultFileName() {
        // The trimmed experiment name is joined to the suffix with no separator, so " Exp1 " gives
        // "Exp1Partek_Gene_RatioData.csv".
        return ratioData[0].getExperiment().getName().trim() + "Partek_Gene_RatioData" + ".csv";
    }
}
