/*
 * Shows the row's own percentage of probes above threshold, formatted with the two-place number
 * renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

public class PercentProbesAboveThresholdColumn extends NormalizedDataColumn {

    public PercentProbesAboveThresholdColumn() {
        super(ColumnName.PERCENT_PROBES_ABOVE_THRESHOLD.getLabel(), Float.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        // A stored -1 is shown as an empty cell rather than as a number.
        if (normalizedData.getPercentProbesAboveThreshold() == -1) {
            return null;
        }
        return normalizedData.getPercentProbesAboveThreshold();
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return UIConstants.RENDERER_NUMBER_2;
    }
}
