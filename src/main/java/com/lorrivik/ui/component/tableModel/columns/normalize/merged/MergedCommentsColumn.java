/*
 * Shows lane comments, read from the row's own lane when nothing is merged, or from the merged
 * entry matching the experiment in parentheses in this column's name; null without a match.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedCommentsColumn extends NormalizedDataColumn {

	public MergedCommentsColumn() {
		super("Comments", String.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getComments();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getComments();
				}
			}
		}
		return null;
	}
}
