/*
 * Flag column labelled "Imaging QC Flag", in area AREA_RAW_EXPERIMENT. It reads the lane's
 * getFovQCFlag and takes a LaneSampleProvider.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class ImagineQCFlagProperty extends LaneSamplePropertyFlag {

	public ImagineQCFlagProperty(LaneSampleProvider provider) {
		super("Imaging QC Flag", provider, LaneSampleProperty.AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A lane sample without a lane yields null, so the flag getter is never called on a
		// missing lane.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFovQCFlag();
	}

}
