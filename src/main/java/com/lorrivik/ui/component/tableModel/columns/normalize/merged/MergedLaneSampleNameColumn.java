/*
 * Shows the lane sample's own name, not a field of its lane, taken from the row or, when merged,
 * from the entry matching the experiment in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedLaneSampleNameColumn extends NormalizedDataColumn {

	public MergedLaneSampleNameColumn() {
		super("Lane Sample Name", String.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getName();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getName();
				}
			}
		}
		return null;
	}
}
