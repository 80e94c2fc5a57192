/*
 * Shows the positive control QC value of the lane behind a row, reached through
 * getLane().getLane(). For merged rows the lane comes from the first merged entry whose experiment
 * name matches this column's experiment, and if none matches the cell is null.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedPositiveControlQCColumn extends NormalizedDataColumn {

    public MergedPositiveControlQCColumn() {
        super("Positive Control QC", Double.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            return normalizedData.getLane().getLane().getPositiveControlQC();
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                return data.getLane().getLane().getPositiveControlQC();
            }
        }

        return null;
    }
}
