package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Class to export ratio data in CSV format.
 */
public class GeneRatioDataCsvExporter extends GeneExpressionDataCsvExporter {

    private final RatioData[] ratioData;

    /**
     * Creates a new CSV exporter initialized with specified parameters.
     *
     * @param records genes of interest
     * @param ratioData ratio data of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public GeneRatioDataCsvExporter(List<Gene> records, RatioData[] ratioData, ExpressionData[][] expressionData,
            int tupleIndex) {
        super(records, expressionData, tupleIndex);

        // Each ratio takes three expression columns. Two ratios, for example, need exactly 6
        // columns, and any other count is rejected.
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

        // Each ratio fills three header cells after the label in cell 0: its condition, its
        // baseline condition and its ratio name. Ratio i starts at 1 + 3i, so ratio 1 fills cells
        // 4, 5 and 6.
        for (int i = 0; i < ratioData.length; i++) {
            rowData[1 + (i * 3)] = ratioData[i].getCondition().getConditionName();
            rowData[1 + (i * 3) + 1] = ratioData[i].getBaselineCondition().getConditionName();
            rowData[1 + (i * 3) + 2] = ratioData[i].getRatioName();
        }
    }

    @Override
    public String getDefaultFileName() {
        // This throws if ratioData is empty.
        return ratioData[0].getExperiment().getExperimentName().trim() + "_RatioData" + ".csv";
    }
}
