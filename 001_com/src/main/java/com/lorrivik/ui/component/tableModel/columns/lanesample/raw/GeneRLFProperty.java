/*
 * Text column for the lane's gene RLF, in the "RCC File" group with area AREA_RAW_EXPERIMENT. It
 * yields null when the lane sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class GeneRLFProperty extends LaneSampleProperty {

	public GeneRLFProperty(LaneProvider provider) {
		super("Gene RLF", String.class, "RCC File", provider, LaneSampleProperty.AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getGeneRLF();
	}

}
