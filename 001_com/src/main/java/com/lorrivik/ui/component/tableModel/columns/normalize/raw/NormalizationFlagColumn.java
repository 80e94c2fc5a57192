/*
 * Column that shows each row's stored normalization QC flag with RENDERER_QC_FLAG, and is offered
 * only for codeset types other than GeneProtein and miRGE.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

/**
 * Normalization Flag
 *
 */
public class NormalizationFlagColumn extends NormalizedDataColumn {

	public NormalizationFlagColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("Normalization Flag", QCFlag.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		return normalizedData.getNormQCFlag();
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_QC_FLAG;
	}

	@Override
	protected boolean isAvailable(final CodesetType codesetType) {
		// Any other codeset type, null included, makes the column available.
		return (codesetType != CodesetType.GeneProtein)
				&& (codesetType != CodesetType.miRGE);
	}
}
