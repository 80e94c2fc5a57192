/*
 * Shows the lane's gender, read from the row's own lane when nothing is merged, or from the merged
 * entry whose experiment is named in parentheses in this column's name; null without a match.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedGenderColumn extends NormalizedDataColumn {

	public MergedGenderColumn() {
		super("Gender", Gender.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getGender();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getGender();
				}
			}
		}
		return null;
	}
}
