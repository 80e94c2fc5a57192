/*
 * Column that shows, for each normalized-data row, the QC flag held on the row's underlying lane,
 * drawn with RENDERER_QC_FLAG. It overrides no availability rule of its own.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

/**
 * QC Flag
 *
 */
public class QCFlagColumn extends NormalizedDataColumn {

	public QCFlagColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("QC Flag", QCFlag.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		return normalizedData.getLane().getLane().getQCFlag();
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_QC_FLAG;
	}
}
