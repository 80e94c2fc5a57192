/*
 * Text column for the lane's RCC file name, registered with area AREA_ALL in the "RCC File" group.
 * It yields null when the lane sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class FileNameProperty extends LaneSampleProperty {

	public FileNameProperty(LaneProvider provider) {
		super("File Name", String.class, "RCC File", provider, LaneSampleProperty.AREA_ALL);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getRccFileName();
	}

}
