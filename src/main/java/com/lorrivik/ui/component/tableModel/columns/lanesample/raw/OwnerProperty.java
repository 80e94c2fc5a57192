/*
 * Defines a String column that shows the owner stored on each lane sample's lane, or null when the
 * sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class OwnerProperty extends LaneSampleProperty {

    public OwnerProperty(final LaneSampleProvider provider) {
        // There is no renderer override, so cells use the renderer that LaneSampleProperty itself
        // returns.
        super(ColumnName.OWNER.getLabel(), String.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if(lane == null)
            return null;

        return lane.getOwner();
    }
}
