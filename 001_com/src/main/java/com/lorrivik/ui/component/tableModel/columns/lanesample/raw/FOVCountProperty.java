/*
 * Integer column for the lane's FOV count in the "RCC File" group with area AREA_NONE. Rendering
 * goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class FOVCountProperty extends LaneSampleProperty {

	public FOVCountProperty(LaneProvider provider) {
		super("FOV Count", int.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A sample without a lane yields null before any count is read.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFovCount();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
