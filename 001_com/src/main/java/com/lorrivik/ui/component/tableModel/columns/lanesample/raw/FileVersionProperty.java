/*
 * Text column for the lane's RCC file version in the "RCC File" group with area AREA_NONE. It
 * yields null when the lane sample has no lane attached.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class FileVersionProperty extends LaneSampleProperty {

	public FileVersionProperty(LaneProvider provider) {
		super("File Version", String.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getRccFileVersion();
	}

}
