/*
 * Shows the codeset type of a normalized row's lane. It is taken from the row itself or, for a
 * merged row, from the merged entry whose experiment name matches the one in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedAssayTypeColumn extends NormalizedDataColumn {

    public MergedAssayTypeColumn() {
        super("Assay Type", CodesetType.class);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            return o.getLane().getLane().getCodesetType();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    return normalizedData.getLane().getLane().getCodesetType();
                }
            }
            // Returns null when no merged entry belongs to this column's experiment.
            return null;
        }
    }
}
