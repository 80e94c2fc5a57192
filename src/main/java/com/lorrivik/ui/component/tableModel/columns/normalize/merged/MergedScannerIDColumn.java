/*
 * Shows the scanner id of the lane behind a row. For merged rows it comes from the first merged
 * entry whose experiment name matches this column's experiment, and if no entry matches it is
 * null.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedScannerIDColumn extends NormalizedDataColumn {

    public MergedScannerIDColumn() {
        super("Scanner ID", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            return normalizedData.getLane().getLane().getScannerId();
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                return data.getLane().getLane().getScannerId();
            }
        }

        return null;
    }
}
