/*
 * Column that shows each row's GX normalization QC flag with RENDERER_QC_FLAG. It is offered when
 * the analyte list contains PROTEIN or when isMiRGE accepts it.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

/**
 * GX Normalization Flag
 *
 */
public class GXNormalizationFlagColumn extends NormalizedDataColumn {

	public GXNormalizationFlagColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("GX Normalization Flag", QCFlag.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		return normalizedData.getGxNormQCFlag();
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_QC_FLAG;
	}

	@Override
	protected boolean isAvailable(final List<AnalyteType> analyteTypes) {
		// Same rule as the GX content factor column, so for any analyte list the two columns are
		// offered together or not at all.
		return analyteTypes.contains(AnalyteType.PROTEIN)
				|| isMiRGE(analyteTypes);
	}

}
