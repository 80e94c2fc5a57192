/*
 * Column that shows the plain value of each row's CONTENT normalization factor, or null when the
 * row has none. It is offered when the analyte list holds PROTEIN or when isMiRGE accepts the
 * list.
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
 * GX Content Normalization Factor
 *
 */
public class GXContentNormalizationFactorColumn extends NormalizedDataColumn {

	public GXContentNormalizationFactorColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("GX Content Normalization Factor", Double.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		final NormalizationFactorValue normalizationFactor = NormalizationFactorValueUtil.filterFactors(
				normalizedData.getFactorValues(), NormalizationType.CONTENT);

		if (normalizationFactor == null) {
			return null;
		} else {
			// Always the plain value here, while the miRNA and Protein content columns read the
			// advanced value of the same factor.
			return normalizationFactor.getValue();
		}
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_NUMBER_2;
	}

	@Override
	protected boolean isAvailable(final List<AnalyteType> analyteTypes) {
		// Either test is enough. The list must be non-null, since contains is called on it first.
		return analyteTypes.contains(AnalyteType.PROTEIN)
				|| isMiRGE(analyteTypes);
	}
}
