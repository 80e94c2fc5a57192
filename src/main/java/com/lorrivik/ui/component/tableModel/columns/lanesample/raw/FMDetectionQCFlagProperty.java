/*
 * Flag column labelled "0.5fM Detection QC Flag", in area AREA_RAW_EXPERIMENT. It reads the lane's
 * getFmDetectionFlag and takes a LaneSampleProvider.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class FMDetectionQCFlagProperty extends LaneSamplePropertyFlag {

	public FMDetectionQCFlagProperty(LaneSampleProvider provider) {
		super("0.5fM Detection QC Flag", provider, LaneSampleProperty.AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// The lane link is checked first, so a sample with no lane yields null rather than
		// failing.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFmDetectionFlag();
	}

}
