/*
 * Exports gene-level normalized data in a Partek layout, with one row per lane and one column per
 * gene. The constructor checks that there is one normalized data entry per expression data column.
 * It collects each entry's lane in the same order and passes the lanes with the experiment to
 * LaneUtil. The header row lists the Partek lane attribute names followed by gene accession
 * numbers. The leading cells of each lane row carry that lane's attribute values in the same enum
 * order.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PartekExportLaneAttribute;

import java.util.List;

/**
 * Class to export normalized data in Partek format.
 */
public class GeneNormalizedDataPartekExporter extends GeneExpressionDataPartekExporter {

    /**
     * Lanes in the order of normalizedData, so lanes[i] belongs to expression data column i and is
     * written to data row i + 1.
     */
    private final Lane[] lanes;
    private final NormalizedData[] normalizedData;

    /**
     * Creates a new Partek exporter initialized with specified parameters.
     *
     * @param experiment experiment
     * @param records genes of interest
     * @param normalizedData normalized data of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public GeneNormalizedDataPartekExporter(Experiment experiment, List<Gene> records, NormalizedData[] normalizedData,
            ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);

        // Reading expressionData[0] requires at least one expression data row. For example, 4
        // normalized entries against 5 columns throw here.
        if (normalizedData.length != expressionData[0].length) {
            throw new IllegalStateException("Normalized data count = " + normalizedData.length + " but expression data column count = " + expressionData[0].length);
        }

        this.normalizedData = normalizedData;

        lanes = new Lane[normalizedData.length];

        for (int i = 0; i < normalizedData.length; i++) {
            NormalizedData data = normalizedData[i];
            lanes[i] = data.getLane();
        }

        // populate lanes with treatment groups
        LaneUtil.populateLanesWithTreatmentGroups(experiment, lanes);
    }

    @Override
    protected int getRowsBeforeData() {
        return 1;
    }

    @Override
    protected int getColumnsBeforeData() {
        return PartekExportLaneAttribute.values().length;
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData, List<Gene> records) {
        PartekExportLaneAttribute laneAttr[] = PartekExportLaneAttribute.values();
        for (int i = 0; i < laneAttr.length; i++) {
            rowData[i] = laneAttr[i].getName();
        }

        // Attribute names fill cells 0 to n - 1 and accession numbers start at n. With 3
        // attributes and 2 genes the header row has 5 cells.
        int index = laneAttr.length;

        for (Gene record : records) {
            rowData[index++] = record.getAccessionNumber();
        }
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();

        PartekExportLaneAttribute laneAttr[] = PartekExportLaneAttribute.values();

        // Row 0 is the header, so lane i lands in row i + 1. Each cell holds one attribute in enum
        // order, matching the names written in the header row.
        for (int i = 0; i < lanes.length; i++) {
            for (int j = 0; j < columnsBeforeData; j++) {
                rowData[i + rowsBeforeData][j] = laneAttr[j].getValue(lanes[i]);
            }
        }
    }

    @Override
    public String getDefaultFileName() {
        // Reads normalizedData[0], so at least one entry is required. The trimmed name gets no
        // separator, so " Exp1 " gives Exp1Partek_Gene_NormalizedData.csv.
        return normalizedData[0].getExperiment().getExperimentName().trim() + "Partek_Gene_NormalizedData" + ".csv";
    }
}
