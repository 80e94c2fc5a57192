/*
 * A table column showing the cartridge id of a lane sample's lane. For a merged sample it takes
 * the lane of the first merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedCartridgeIdProperty extends LaneSampleProperty {

	public MergedCartridgeIdProperty(LaneSampleProvider lsp) {
		// This is the only merged column shown here that passes AREA_RAW_ANNOTATIONS as its area
		// argument.
		super(ColumnName.CARTRIDGE_ID.getLabel(), String.class, "RCC File", lsp, AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getCartridgeId();
		} else {
			// A matching sample with a null lane yields null at once, and no match at all also
			// ends in null.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getCartridgeId();
				}
			}
		}
		return null;
	}

}
