/*
 * A table column showing the RCC file name of a lane sample's lane. For a merged sample it takes
 * the name from the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedFileNameProperty extends LaneSampleProperty {

	public MergedFileNameProperty(LaneSampleProvider lsp) {
		// Unlike the other merged columns shown, this one passes AREA_ALL as its area argument.
		super(ColumnName.FILE_NAME.getLabel(), String.class, "RCC File", lsp, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {

		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getRccFileName();
		} else {
			// The first matching merged sample decides the result, and a null lane on it gives
			// null. No match also ends in null.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getRccFileName();
				}
			}
		}
		return null;
	}

}
