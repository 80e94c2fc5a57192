/*
 * Shows the name of the sample attached to the lane object behind the row.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class SampleNameColumn extends NormalizedDataColumn {

    public SampleNameColumn() {
        super("Sample Name", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        Sample sample = normalizedData.getLane().getLane().getSample();

        // A lane with no sample gives an empty cell instead of calling getSampleName on null.
        if (sample == null) {
            return null;
        } else {
            return sample.getSampleName();
        }
    }
}
