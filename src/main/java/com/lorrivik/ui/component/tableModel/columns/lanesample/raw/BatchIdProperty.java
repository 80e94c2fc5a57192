/*
 * Supplies a lane's batch id for a lane sample's row, as a String column that never accepts edits.
 * Samples with no lane yield null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class BatchIdProperty extends LaneSampleProperty {

    public BatchIdProperty(LaneSampleProvider laneSampleProvider) {
        super(ColumnName.BATCH_ID.getLabel(), String.class, "RCC File", laneSampleProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getBatchId();
    }

    /**
     * Overrides the inherited editability so the batch id cell always refuses edits, whatever the
     * base class would decide.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

}
