/*
 * Shows the name of the sample attached to a lane, in every lane view area, and leaves the cell
 * empty when the lane has no sample.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class SampleNameProperty extends LaneProperty {

    public SampleNameProperty(Application application, LaneProvider provider) {
        // AREA_ALL puts this column in every area, unlike the other columns in this package, which
        // pass AREA_NONE or a narrower set.
        super(ColumnName.SAMPLE_NAME.getLabel(), String.class, "RCC File", application, provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        Sample sample = lane.getSample();
        // A lane without a sample yields a null cell value instead of a NullPointerException.
        if (sample == null) {
            return null;
        }
        return sample.getSampleName();
    }
}
