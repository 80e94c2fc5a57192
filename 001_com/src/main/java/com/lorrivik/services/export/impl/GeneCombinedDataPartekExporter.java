/*
 * Lays out gene-level combined data for Partek. It writes a header row of "Sample",
 * "Sample_GeneRLF" and each gene's accession number. Then it writes one row per combined data
 * item, holding the item's name and the codeset name of the first item's experiment. The
 * constructor requires one expression column per combined item so that names and data rows line
 * up.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * The {@link GeneExpressionDataPartekExporter} implementation for {@link CombinedData}.
 */
public class GeneCombinedDataPartekExporter extends GeneExpressionDataPartekExporter {

    private final CombinedData[] combinedData;

    public GeneCombinedDataPartekExporter(List<Gene> records, CombinedData[] combinedData,
                                          ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);
        // For example, 4 combined items need exactly 4 columns in the first expression row; any
        // other count throws IllegalStateException before the field is set.
        if (combinedData.length != expressionData[0].length) {
            throw new IllegalStateException("Combined data count = " + combinedData.length +
                    " but expression data column count = " + expressionData[0].length);
        }
        this.combinedData = combinedData;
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
        String codesetName = ((Codeset) combinedData[0].getExperiment().getCodeset().get(0)).getCodesetName();
        for (int i = 0; i < combinedData.length; i++) {
            // Item i goes to row i + 1, below the single header row.
            rowData[i + rowsBeforeData][0] = combinedData[i].getCombinedDataName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    @Override
    public String getDefaultFileName() {
        // No separator is inserted, so an experiment named " Study A " gives "Study
        // APartek_Gene_GroupedData.csv".
        return new StringBuilder()
                .append(combinedData[0].getExperiment().getName().trim())
                .append("Partek_Gene_GroupedData")
                .append(".csv").toString();
    }
}
