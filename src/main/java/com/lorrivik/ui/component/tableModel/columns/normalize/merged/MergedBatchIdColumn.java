/*
 * Shows a row's batch ID, read from its own lane when the row has no merged entries, or else from
 * the merged entry whose experiment is named in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedBatchIdColumn extends NormalizedDataColumn {

	public MergedBatchIdColumn() {
		super(ColumnName.BATCH_ID.getLabel(), String.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getBatchId();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				// For a column named "Batch ID (Run 2)", only the entry from experiment "Run 2"
				// matches, and the first such entry wins.
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getBatchId();
				}
			}
		}
		return null;
	}
}
