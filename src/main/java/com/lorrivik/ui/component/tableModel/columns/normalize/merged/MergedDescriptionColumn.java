/*
 * Shows the lane description, taken from the row's own lane when nothing is merged, or from the
 * merged entry matching the experiment in parentheses in this column's name; null without a match.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedDescriptionColumn extends NormalizedDataColumn {

	public MergedDescriptionColumn() {
		super("Description", String.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getDescription();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getDescription();
				}
			}
		}
		return null;
	}
}
