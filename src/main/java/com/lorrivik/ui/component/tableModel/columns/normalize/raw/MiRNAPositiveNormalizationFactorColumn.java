/*
 * Column that shows the advanced value of each row's POSITIVE normalization factor, or null when
 * the row has none. It is offered only for the miRGE codeset type.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.NormalizationFactorValueUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

/**
 * miRNA Positive Normalization Factor
 *
 */
public class MiRNAPositiveNormalizationFactorColumn extends NormalizedDataColumn {

	public MiRNAPositiveNormalizationFactorColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("miRNA Positive Normalization Factor", Double.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		final NormalizationFactorValue normalizationFactor = NormalizationFactorValueUtil.filterFactors(
				normalizedData.getFactorValues(), NormalizationType.POSITIVE);

		if (normalizationFactor == null) {
			return null;
		} else {
			// Reads getAdvancedValue(), whereas PositiveNormalizationFactorColumn and the GX
			// positive column read getValue() from the same factor.
			return normalizationFactor.getAdvancedValue();
		}
	}

	@Override
	protected TableCellRenderer getRenderer() {

		return RENDERER_NUMBER_2;
	}

	@Override
	protected boolean isAvailable(final CodesetType codesetType) {

		// Tests the codeset type, whereas the GX positive column tests the analyte list through
		// isMiRGE.
		return (codesetType == CodesetType.miRGE);
	}
}
