/*
 * Column that shows a normalization QC flag per row with RENDERER_QC_FLAG, and is offered only
 * when isMiRGE accepts the analyte list.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

/**
 * miRNA Normalization Flag
 *
 */
public class MiRNANormalizationFlagColumn extends NormalizedDataColumn {

	public MiRNANormalizationFlagColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("miRNA Normalization Flag", QCFlag.class);
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {
		return normalizedData.getProteinNormQCFlag();
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_QC_FLAG;
	}

	@Override
	protected boolean isAvailable(final List<AnalyteType> analyteTypes) {
		// Availability here depends on the analyte list, not on the codeset type that the miRNA
		// factor columns test.
		return isMiRGE(analyteTypes);
	}
}
