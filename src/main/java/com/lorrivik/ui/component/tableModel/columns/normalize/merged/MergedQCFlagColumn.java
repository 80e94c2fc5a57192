/*
 * Shows the QC flag of the lane behind a row, using the QC flag renderer. The lane is the row's
 * own when nothing is merged into it, otherwise the lane of the first merged entry whose
 * experiment name matches this column's experiment. If no entry matches, the cell is null.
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
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            return normalizedData.getLane().getLane().getQcFlag();
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                return data.getLane().getLane().getQcFlag();
            }
        }

        return null;
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
