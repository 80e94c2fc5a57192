/*
 * Produces a Partek-layout export with one row per lane, on top of ExpressionDataPartekExporter.
 * The header row lists every PartekExportLaneAttribute name, followed by each codeset record's
 * gene name. Each lane row starts with that lane's value for every attribute. Lanes are either
 * passed directly, with treatment groups populated from the experiment's conditions, or taken from
 * normalized data without that step. Both constructors require exactly one expression data column
 * per lane.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PartekExportLaneAttribute;

import java.util.List;

public class LanesPartekExporter extends ExpressionDataPartekExporter {

    private LaneSample[] lanes;
    private Experiment experiment;

    public LanesPartekExporter(Experiment experiment, LaneSample[] lanes, ExpressionData[][] expressionData, int tupleIndex) {
        // The records come from the first lane's codeset sample, so lanes must be non-empty, and
        // this runs before the count check below.
        super(lanes[0].getCodesetSample().getCodesetRecords(), expressionData, tupleIndex);
        // The column count of expressionData[0] must equal the lane count; for example, 6 lanes
        // need 6 columns.
        if (lanes.length != expressionData[0].length)
            throw new IllegalStateException("Lanes count = " + lanes.length + " but expression data column count = " + expressionData[0].length);
        this.lanes = lanes;
        this.experiment = experiment;

        // This runs only when an experiment is given, and it acts on the caller's own array,
        // because this.lanes refers to that same array.
        if (experiment != null) {
            LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), this.lanes);
        }
    }

    public LanesPartekExporter(Experiment experiment, NormalizedData[] normalizedData, List<CodesetRecord> records,
            ExpressionData[][] expressionData, int tupleIndex) {
        super(records, expressionData, tupleIndex);
        if (normalizedData.length != expressionData[0].length)
            throw new IllegalStateException("Lanes count = " + normalizedData.length + " but expression data column count = " + expressionData[0].length);
        // Builds a new array from each normalized item's lane, in order; no treatment groups are
        // populated here, even when an experiment is passed.
        lanes = new LaneSample[normalizedData.length];
        for (int i = 0; i < normalizedData.length; i++) {
            NormalizedData nd = normalizedData[i];
            lanes[i] = nd.getLane();
        }
        this.experiment = experiment;
    }

    @Override
    protected int getRowsBeforeData() {
        return 1;
    }

    @Override
    protected int getColumnsBeforeData() {
        // One leading column per enum constant, in declaration order, so both fill methods map
        // values() index j to column j.
        return PartekExportLaneAttribute.values().length;
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records) {
        PartekExportLaneAttribute[] laneAttributes = PartekExportLaneAttribute.values();
        for (int i = 0; i < laneAttributes.length; i++) {
            rowData[i] = laneAttributes[i].getName();
        }
        int index = laneAttributes.length;
        for (CodesetRecord record : records)
            rowData[index++] = record.getGeneName();
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData) {
        int rowsBeforeData = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();
        PartekExportLaneAttribute[] laneAttributes = PartekExportLaneAttribute.values();
        for (int i = 0; i < lanes.length; i++) {
            for (int j = 0; j < columnsBeforeData; j++) {
                // Lane i goes to row i + 1, below the single header row.
                rowData[i + rowsBeforeData][j] = laneAttributes[j].getValue(lanes[i]);
            }
        }
    }

    public String getDefaultFileName() {
        return generateDefaultFileName(lanes);
    }

    /**
     * Uses only the first lane's codeset, giving "X_Partek.csv" for a codeset named X, or
     * "Default_Partek.csv" when there is none.
     */
    private static String generateDefaultFileName(LaneSample... lanes) {
        Codeset codeset = lanes[0].getLane().getCodeset();
        if (codeset != null)
            return codeset.getCodesetName() + "_Partek" + ".csv";
        return "Default_Partek.csv";
    }
}
