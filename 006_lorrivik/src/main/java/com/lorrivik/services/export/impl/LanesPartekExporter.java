/*
 * Exports lane expression data in a Partek layout, with one row per lane and one column per
 * codeset record. Either constructor builds the lane array, from the given lanes or from each
 * normalized data entry's lane, and checks it against the expression data column count. It then
 * passes the lanes with the experiment to LaneUtil before any row can be filled. The header row
 * lists the Partek lane attribute names, then each record's probe gene name. Records always come
 * from the first lane's codeset.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PartekExportLaneAttribute;

import java.util.List;

/**
 * Class to export lanes in Partek format.
 */
public class LanesPartekExporter extends ExpressionDataPartekExporter {

    /**
     * Row order of the export: lanes[i] matches expression data column i and fills data row i + 1.
     */
    private Lane[] lanes;
    private Experiment experiment;

    /**
     * Creates a new Partek exporter initialized with specified parameters.
     *
     * @param experiment experiment
     * @param lanes collection of lanes
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public LanesPartekExporter(Experiment experiment, Lane[] lanes, ExpressionData[][] expressionData, int tupleIndex) {
        // The record list is taken from lane 0, so lanes must be non-empty and every lane is
        // exported against that codeset's records.
        super(lanes[0].getCodeset().getRecords(), expressionData, tupleIndex);

        // expressionData must have at least one row; for example, 2 lanes against 3 columns throw.
        if (lanes.length != expressionData[0].length) {
            throw new IllegalStateException("Lanes count = " + lanes.length + " but expression data column count = " + expressionData[0].length);
        }

        this.lanes = lanes;
        this.experiment = experiment;

        LaneUtil.populateLanesWithTreatmentGroups(experiment, lanes);
    }

    /**
     * Creates a new Partek exporter initialized with specified parameters.
     *
     * @param experiment experiment
     * @param normalizedData normalized data whose lanes are exported
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public LanesPartekExporter(Experiment experiment, NormalizedData[] normalizedData, ExpressionData[][] expressionData, int tupleIndex) {
        // As in the other constructor, but the codeset is reached through the first normalized
        // entry's lane.
        super(normalizedData[0].getLane().getCodeset().getRecords(), expressionData, tupleIndex);

        if (normalizedData.length != expressionData[0].length) {
            throw new IllegalStateException("Lanes count = " + normalizedData.length + " but expression data column count = " + expressionData[0].length);
        }

        // Lanes keep the order of normalizedData so they line up with the expression columns.
        lanes = new Lane[normalizedData.length];

        for (int i = 0; i < normalizedData.length; i++) {
            NormalizedData data = normalizedData[i];
            lanes[i] = data.getLane();
        }

        this.experiment = experiment;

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
    protected void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records) {
        PartekExportLaneAttribute laneAttr[] = PartekExportLaneAttribute.values();
        for (int i = 0; i < laneAttr.length; i++) {
            rowData[i] = laneAttr[i].getName();
        }

        // Gene names follow the attribute names; with 3 attributes, record k lands in column k +
        // 3.
        int index = laneAttr.length;

        for (CodesetRecord record : records) {
            rowData[index++] = record.getProbe().getGeneName();
        }
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();

        PartekExportLaneAttribute laneAttr[] = PartekExportLaneAttribute.values();

        // Row 0 is the header, so lane i is written to row i + 1. Its cells hold one value per
        // attribute in the same enum order as the header.
        for (int i = 0; i < lanes.length; i++) {
            for (int j = 0; j < columnsBeforeData; j++) {
                rowData[i + rowsBeforeData][j] = laneAttr[j].getValue(lanes[i]);
            }
        }
    }

    @Override
    public String getDefaultFileName() {
        return generateDefaultFileName(lanes);
    }

    /**
     * Names the file after the first lane's codeset; for example, codeset ABC gives
     * ABC_Partek.csv.
     */
    private static String generateDefaultFileName(Lane... lanes) {
        return lanes[0].getCodeset().getCodesetName() + "_Partek" + ".csv";
    }
}
