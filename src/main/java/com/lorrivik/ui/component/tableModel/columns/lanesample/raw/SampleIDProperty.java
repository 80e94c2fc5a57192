/*
 * Defines a String column under AREA_ALL whose cell is the lane sample's own getSampleName, read
 * without going through the lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class SampleIDProperty extends LaneSampleProperty {

    public SampleIDProperty(final LaneSampleProvider provider) {
        super(ColumnName.SAMPLE_ID.getLabel(), String.class, "RCC File", provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        // No lane check is needed because the value comes from the LaneSample itself.
        return laneSample.getSampleName();
    }
}
