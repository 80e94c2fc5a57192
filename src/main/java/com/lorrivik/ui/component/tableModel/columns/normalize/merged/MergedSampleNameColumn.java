/*
 * Shows the sample name of the lane behind a row. For merged rows the lane is taken from the first
 * merged entry whose experiment name matches this column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedSampleNameColumn extends NormalizedDataColumn {

    public MergedSampleNameColumn() {
        super("Sample Name", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            Sample sample = normalizedData.getLane().getLane().getSample();

            // A lane with no sample gives an empty cell instead of calling getSampleName on null.
            if (sample == null) {
                return null;
            } else {
                return sample.getSampleName();
            }
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                Sample sample = data.getLane().getLane().getSample();

                // Same null guard for the matching merged entry; a match without a sample still
                // ends the search with null.
                if (sample == null) {
                    return null;
                } else {
                    return sample.getSampleName();
                }
            }
        }

        return null;
    }
}
