/*
 * Supplies the Partek table layout for combined data on top of ExpressionDataPartekExporter. It
 * writes one header row of "Sample", "Sample_GeneRLF" and the gene names of the base class's
 * sorted records with controls removed. Then it writes one row per combined data item, holding the
 * item's name and a codeset name. Each expression data column becomes one output row, because the
 * data step stays at 1.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * The {@link ExpressionDataPartekExporter} implementation for {@link CombinedData}.
 */
public class CombinedDataPartekExporter extends ExpressionDataPartekExporter {

    private final CombinedData[] combinedData;

    /**
     * Creates {@link CombinedDataPartekExporter}.
     *
     * @param records        records.
     * @param combinedData   combined data.
     * @param expressionData expression data.
     * @param tupleIndex     tuple index of the expression data configurations.
     */
    public CombinedDataPartekExporter(List<CodesetRecord> records, CombinedData[] combinedData,
                                      ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);
        // super has already rejected null or empty expression data, so expressionData[0] exists.
        // The check keeps row labels aligned with data rows; for example, 3 items need expression
        // rows of 3 columns to fill output rows 1 to 3.
        if (combinedData.length != expressionData[0].length) {
            throw new IllegalStateException("Grouped data count = " + combinedData.length +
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
    protected void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records) {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";
        int index = 2;
        for (CodesetRecord record : records) {
            rowData[index++] = record.getGeneName();
        }
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        // The codeset name comes only from the first item's experiment and is repeated on every
        // row, so at least one item is required.
        String codesetName = ((Codeset) combinedData[0].getExperiment().getCodeset().get(0)).getCodesetName();
        for (int i = 0; i < combinedData.length; i++) {
            rowData[i + rowsBeforeData][0] = combinedData[i].getCombinedDataName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }

    @Override
    public String getDefaultFileName() {
        // An experiment named " Study A " gives "Study A_Partek_GroupedData.csv".
        return new StringBuilder()
                .append(combinedData[0].getExperiment().getName().trim())
                .append("_Partek_GroupedData")
                .append(".csv").toString();
    }
}
