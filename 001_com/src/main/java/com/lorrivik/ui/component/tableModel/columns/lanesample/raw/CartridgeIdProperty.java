/*
 * Text column for the lane's cartridge id, in the "RCC File" group with area AREA_RAW_ANNOTATIONS.
 * It yields null when the lane sample has no lane attached.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class CartridgeIdProperty extends LaneSampleProperty {

	public CartridgeIdProperty(LaneProvider provider) {
		super("Cartridge Id", String.class, "RCC File", provider, LaneSampleProperty.AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getCartridgeId();
	}

}
