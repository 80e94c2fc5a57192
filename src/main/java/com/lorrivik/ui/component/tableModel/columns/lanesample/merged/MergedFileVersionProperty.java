/*
 * A table column showing the RCC file version of a lane sample's lane. For a merged sample it
 * reads the version from the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedFileVersionProperty extends LaneSampleProperty {

	public MergedFileVersionProperty(LaneSampleProvider lsp) {
		super(ColumnName.FILE_VERSION.getLabel(), String.class, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// An empty merged list means the sample stands alone, so its own lane is read directly.
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getRccFileVersion();
		} else {
			// Returns on the first experiment-name match, or null if that match has no lane. When
			// no sample matches, the final null is reached.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getRccFileVersion();
				}
			}
		}
		return null;
	}

}
