/*
 * Shows the QC flag of the lane object behind the row, reached through getLane().getLane(), using
 * the QC flag renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

public class QCFlagColumn extends NormalizedDataColumn {

    public QCFlagColumn() {
        super("QC Flag", QCFlag.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getLane().getLane().getQcFlag();
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
