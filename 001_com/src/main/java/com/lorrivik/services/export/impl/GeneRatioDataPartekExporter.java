/*
 * Lays out gene-level ratio data for Partek. It writes a header row of "Sample", "Sample_GeneRLF"
 * and gene accession numbers. Then it writes one row per ratio, holding the ratio's name and the
 * codeset name reached through the first ratio's parameter and experiment. Each ratio spans three
 * expression columns, which the constructor checks and getDataStep reports.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * The {@link GeneExpressionDataPartekExporter} implementation for {@link RatioData}.
 */
public class GeneRatioDataPartekExporter extends GeneExpressionDataPartekExporter {

    private final RatioData[] ratioData;

    public GeneRatioDataPartekExporter(List<Gene> records, RatioData[] ratioData, ExpressionData[][] expressionData,
                                       int tupleIndex) {
        super(records, expressionData, tupleIndex);
        // For example, 2 ratios need 6 columns in the first expression row; any other count throws
        // IllegalStateException before the field is set.
        if (ratioData.length * 3 != expressionData[0].length) {
            throw new IllegalStateException("Ratio data count = " + ratioData.length +
                    " but expression data column count = " + expressionData[0].length);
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
        int index = 2;
        for (Gene record : records) {
            rowData[index++] = record.getAccessionNumber();
        }
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        // Only the first ratio's codeset is read, and its name repeats on every row, so at least
        // one ratio is required.
        String codesetName = ((Codeset) ratioData[0].getRatioParameter().getExperiment().getCodeset().get(0))
                .getCodesetName();
        for (int i = 0; i < ratioData.length; i++) {
            rowData[i + rowsBeforeData][0] = ratioData[i].getRatioName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    @Override
    protected int getDataStep() {
        // Three matches the per-ratio column count that the constructor checks.
        return 3;
    }

    @Override
    public String getDefaultFileName() {
        // The experiment here is read from the first ratio itself; an experiment named " Study A "
        // gives "Study APartek_Gene_RatioData.csv".
        return new StringBuilder()
                .append(ratioData[0].getExperiment().getName().trim())
                .append("Partek_Gene_RatioData")
                .append(".csv").toString();
    }
}
