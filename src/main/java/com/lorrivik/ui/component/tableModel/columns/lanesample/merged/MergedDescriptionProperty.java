/*
 * A read-only table column showing the description of a lane sample's lane. For merged samples it
 * takes the description from the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedDescriptionProperty extends LaneSampleProperty {

	public MergedDescriptionProperty(LaneSampleProvider lsp) {
		super(ColumnName.DESCRIPTION.getLabel(), String.class, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getDescription();
		} else {
			// The first matching merged sample decides the result: its lane's description, or null
			// if it has no lane. When no merged sample matches, the result is null.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getDescription();
				}
			}
		}
		return null;
	}


	/**
	 * Editing is refused for every row of this column.
	 */
	@Override
	public boolean isEditable() {
		return false;
	}

}
