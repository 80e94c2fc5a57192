/*
 * Shows the lane's QCFlag for a normalized row. The flag is taken from the row itself when it
 * holds no merged data, and otherwise from the merged entry whose experiment name equals the one
 * in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

public class MergedQCFlagColumn extends NormalizedDataColumn {

    public MergedQCFlagColumn() {
        super("QC Flag", QCFlag.class);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            return o.getLane().getLane().getQCFlag();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    return normalizedData.getLane().getLane().getQCFlag();
                }
            }
            // No merged entry matched the column's experiment, so the cell is empty.
            return null;
        }
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
