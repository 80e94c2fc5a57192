/*
 * Shows binding density as a Double, taken from the row's own lane when nothing is merged, or from
 * the merged entry belonging to the experiment in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedBindingDensityColumn extends NormalizedDataColumn {

	public MergedBindingDensityColumn() {
		super("Binding Density", Double.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getBindingDensity();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getBindingDensity();
				}
			}
		}
		// Reached only for merged rows where no entry belongs to this column's experiment.
		return null;
	}

}
