/*
 * Shows the cartridge ID read straight from each lane, as a String column in the "RCC File" group
 * registered with the AREA_ALL area set, with no conversion.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class CartridgeIdProperty extends LaneProperty {

	public CartridgeIdProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.CARTRIDGE_ID.getLabel(), String.class, "RCC File", application, laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getCartridgeId();
	}
}
