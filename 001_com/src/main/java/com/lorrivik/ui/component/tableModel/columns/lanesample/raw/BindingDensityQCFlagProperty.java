/*
 * Flag column labelled "Binding Density QC Flag" in area AREA_RAW_EXPERIMENT. The super call
 * passes only a label, provider and area, with no value type or group.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class BindingDensityQCFlagProperty extends LaneSamplePropertyFlag {

	public BindingDensityQCFlagProperty(LaneProvider provider) {
		super("Binding Density QC Flag", provider, LaneSampleProperty.AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getSpotDensityQCFlag();
	}

}
