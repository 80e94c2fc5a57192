/*
 * Column that shows the plain value of each row's POSITIVE normalization factor, or null when none
 * is found. It is offered only when isMiRGE accepts the analyte list.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.NormalizationFactorValueUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

/**
 * GX Positive Normalization Factor
 *
 */
public class GXPositiveNormalizationFactorColumn extends NormalizedDataColumn {

	public GXPositiveNormalizationFactorColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("GX Positive Normalization Factor", Double.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		final NormalizationFactorValue normalizationFactor = NormalizationFactorValueUtil.filterFactors(
				normalizedData.getFactorValues(), NormalizationType.POSITIVE);

		if (normalizationFactor == null) {
			return null;
		} else {
			// Reads getValue(), while the miRNA positive column reads getAdvancedValue() from the
			// same POSITIVE factor.
			return normalizationFactor.getValue();
		}
	}

	@Override
	protected TableCellRenderer getRenderer() {

		return RENDERER_NUMBER_2;
	}

	@Override
	protected boolean isAvailable(final List<AnalyteType> analyteTypes) {

		// This is the exact negation of PositiveNormalizationFactorColumn's rule, so for any
		// analyte list only one of the two is available.
		return isMiRGE(analyteTypes);
	}
}
