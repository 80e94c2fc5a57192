/*
 * Integer column for the lane's FOV counted value in the "RCC File" group with area AREA_NONE.
 * Rendering goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class FOVCountedProperty extends LaneSampleProperty {

	public FOVCountedProperty(LaneProvider provider) {
		super("FOV Counted", int.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A sample without a lane yields null before the lane getter is called.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFovCounted();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
