/*
 * Column for the lane's codeset type, declared as CodesetType, in area AREA_RAW_EXPERIMENT. Its
 * constructor takes a LaneSampleProvider rather than a LaneProvider.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class AssayTypeProperty extends LaneSampleProperty {

	public AssayTypeProperty(LaneSampleProvider provider) {
		super("Assay Type", CodesetType.class, "RCC File", provider, LaneSampleProperty.AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// The lane link is checked first, so a sample with no lane yields null.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getCodesetType();
	}

}
