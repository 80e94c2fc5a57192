/*
 * Shows the percentage of probes above threshold for a row, formatted with the two-place number
 * renderer. The value is read from the row itself when it has no merged entries, otherwise from
 * the first merged entry whose experiment name matches this column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

public class MergedPercentProbesAboveThresholdColumn extends NormalizedDataColumn {

    public MergedPercentProbesAboveThresholdColumn() {
        super(ColumnName.PERCENT_PROBES_ABOVE_THRESHOLD.getLabel(), Float.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            return normalizedData.getPercentProbesAboveThreshold();
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                // For a matching merged entry, a stored -1 is mapped to null so the cell is left
                // empty rather than showing -1.
                if (data.getPercentProbesAboveThreshold() == -1) {
                    return null;
                }
                return data.getPercentProbesAboveThreshold();
            }
        }

        // No merged entry for this column's experiment, so the cell is empty.
        return null;
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return UIConstants.RENDERER_NUMBER_2;
    }
}
