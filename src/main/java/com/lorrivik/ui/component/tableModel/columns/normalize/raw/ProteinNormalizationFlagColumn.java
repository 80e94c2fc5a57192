/*
 * Column that shows each row's protein normalization QC flag with RENDERER_QC_FLAG, offered
 * whenever the analyte list contains PROTEIN.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

/**
 * Protein Normalization Flag
 *
 */
public class ProteinNormalizationFlagColumn extends NormalizedDataColumn {

	public ProteinNormalizationFlagColumn() {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("Protein Normalization Flag", QCFlag.class);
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
		// Only PROTEIN counts here, while the GX flag column also accepts lists that isMiRGE
		// approves. The list must be non-null.
		return analyteTypes.contains(AnalyteType.PROTEIN);
	}
}
