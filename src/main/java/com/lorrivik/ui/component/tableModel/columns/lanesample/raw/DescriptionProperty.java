/*
 * Supplies a lane's description for a lane sample's row, as a String column that always refuses
 * edits. Samples with no lane yield null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class DescriptionProperty extends LaneSampleProperty {

    public DescriptionProperty(LaneSampleProvider laneSampleProvider) {
        super(ColumnName.DESCRIPTION.getLabel(), String.class, "RCC File", laneSampleProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getDescription();
    }

    /**
     * Forces the cell to be read-only, whatever the base class would decide.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

}
