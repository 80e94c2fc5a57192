/*
 * Defines a String column under AREA_ALL that shows the sample name held by the lane's sample,
 * reached as lane then sample then name.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class SampleNameProperty extends LaneSampleProperty {

    public SampleNameProperty(final LaneSampleProvider provider) {
        super(ColumnName.SAMPLE_NAME.getLabel(), String.class, "RCC File", provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // Both the lane and its sample must be present. If either one is null, the cell falls
        // through to null instead of throwing.
        if(lane != null && lane.getSample() != null)
            return lane.getSample().getSampleName();

        return null;
    }
}
