/*
 * Shows the normalized data name for a row: the row's own name when nothing is merged into it,
 * otherwise the name of the first merged entry whose experiment name matches this column's
 * experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedNormalizedDataNameColumn extends NormalizedDataColumn {

    public MergedNormalizedDataNameColumn() {
        super("Normalized Data Name", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            return normalizedData.getNormalizedDataName();
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                return data.getNormalizedDataName();
            }
        }

        // Reached only when no merged entry belongs to this column's experiment, which leaves the
        // cell empty.
        return null;
    }
}
