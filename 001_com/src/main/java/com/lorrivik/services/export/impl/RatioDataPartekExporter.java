/*
 * Lays out ratio data on top of ExpressionDataPartekExporter. It writes a header row of "Sample",
 * "Sample_GeneRLF" and gene names. Then it writes one row per ratio, holding the ratio's name and
 * the codeset name from the first ratio's parameter and experiment. Each ratio owns three
 * consecutive expression columns, and with a data step of 3 the base class writes only the third
 * column of each triple.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * The {@link ExpressionDataPartekExporter} implementation for {@link RatioData}.
 */
public class RatioDataPartekExporter extends ExpressionDataPartekExporter {

    /**
     * With a step of 3 the base class reads column indexes 2, 5, 8 and so on; index 5 lands in
     * output row 5 / 3 + 1 = 2.
     */
    private static final int STEP = 3;
    private final RatioData[] ratioData;

    /**
     * Creates {@link RatioDataPartekExporter}.
     *
     * @param records        records.
     * @param ratioData      ratio data.
     * @param expressionData expression data.
     * @param tupleIndex     tuple index of the expression data configurations.
     */
    public RatioDataPartekExporter(List<CodesetRecord> records, RatioData[] ratioData,
                                   ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);
        // For example, two ratios need six expression columns, which gives 6 / 3 = 2 data rows
        // below the header.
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
    public String getDefaultFileName() {
        // An experiment named " Study A " gives "Study A_RatioData.csv".
        return new StringBuilder()
                .append(ratioData[0].getExperiment().getName().trim())
                .append("_RatioData")
                .append(".csv").toString();
    }

    @Override
    protected int getDataStep() {
        return STEP;
    }
}
