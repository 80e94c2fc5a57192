/*
 * A table column showing the comments stored on a lane sample's lane. For a merged sample the lane
 * comes from the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedCommentsProperty extends LaneSampleProperty {

	public MergedCommentsProperty(LaneSampleProvider lsp) {
		super(ColumnName.COMMENTS.getLabel(), String.class, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getComments();
		} else {
			// The loop returns on the first experiment-name match, or returns null when that match
			// has no lane. When nothing matches, execution falls through to the final null.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getComments();
				}
			}
		}
		return null;
	}

}
