/*
 * Column that shows the advanced value of each row's CONTENT normalization factor, or null when
 * none is found. It is offered only for the GeneProtein codeset type.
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
 * Protein Content Normalization Factor
 *
 */
public class ProteinContentNormalizationFactorColumn extends NormalizedDataColumn {

	public ProteinContentNormalizationFactorColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("Protein Content Normalization Factor", Double.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {

		final NormalizationFactorValue normalizationFactor = NormalizationFactorValueUtil.filterFactors(
				normalizedData.getFactorValues(), NormalizationType.CONTENT);

		if (normalizationFactor == null) {
			return null;
		} else {
			// Takes the advanced value for every row, whereas ContentNormalizationFactorColumn
			// takes it only for Protein rows.
			return normalizationFactor.getAdvancedValue();
		}
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_NUMBER_2;
	}

	@Override
	protected boolean isAvailable(final CodesetType codesetType) {
		// GeneProtein is one of the two types that ContentNormalizationFactorColumn excludes, so
		// the two are never offered for the same codeset type.
		return (codesetType == CodesetType.GeneProtein);
	}
}
