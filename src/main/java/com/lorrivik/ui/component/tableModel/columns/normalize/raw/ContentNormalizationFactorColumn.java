/*
 * Column that shows each row's CONTENT normalization factor, choosing the advanced value for
 * Protein codesets and the plain value for the rest. It is offered for every codeset type except
 * GeneProtein and miRGE.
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
 * Content Normalization Factor
 *
 */
public class ContentNormalizationFactorColumn extends NormalizedDataColumn {

	public ContentNormalizationFactorColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("Content Normalization Factor", Double.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {

		// The codeset type comes from the row's own experiment, so each row is judged on its own.
		final CodesetType codesetType = normalizedData.getExperiment().getCodesetType();

		final NormalizationFactorValue normalizationFactor = NormalizationFactorValueUtil.filterFactors(
				normalizedData.getFactorValues(), NormalizationType.CONTENT);
		// A row with no CONTENT factor yields null rather than zero.
		if (normalizationFactor == null) {
			return null;
		} else {
			// Only CodesetType.Protein selects getAdvancedValue(). Every other type, null
			// included, gets getValue().
			return codesetType == CodesetType.Protein ? normalizationFactor.getAdvancedValue() : normalizationFactor
					.getValue();
		}
	}

	@Override
	protected TableCellRenderer getRenderer() {

		return RENDERER_NUMBER_2;
	}

	@Override
	protected boolean isAvailable(final CodesetType codesetType) {
		return (codesetType != CodesetType.GeneProtein)
				&& (codesetType != CodesetType.miRGE);
	}

}
