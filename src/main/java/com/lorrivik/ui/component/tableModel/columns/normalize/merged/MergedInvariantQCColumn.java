/*
 * Shows the lane's invariant QC value as a Double, read from the row's own lane or, when merged,
 * from the entry matching the experiment in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedInvariantQCColumn extends NormalizedDataColumn {

	public MergedInvariantQCColumn() {
		super("INVARIANT_QC", Double.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getInvQC();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getInvQC();
				}
			}
		}
		return null;
	}
}
