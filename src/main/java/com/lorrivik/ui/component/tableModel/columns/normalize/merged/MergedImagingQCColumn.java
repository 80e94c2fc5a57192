/*
 * Shows the lane's FOV QC value under "Imaging QC", read from the row's own lane or, when merged,
 * from the entry matching the experiment in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedImagingQCColumn extends NormalizedDataColumn {

	public MergedImagingQCColumn() {
		super("Imaging QC", Double.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getFovQC();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getFovQC();
				}
			}
		}
		return null;
	}
}
