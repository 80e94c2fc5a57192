/*
 * Shows each lane's FOV counted value. It is built like the FOV count column, with the same int
 * type, "RCC File" group, AREA_NONE area set and shared number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class FOVCountedProperty extends LaneProperty {

	public FOVCountedProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.FOV_COUNTED.getLabel(), int.class, "RCC File", application, laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// Read straight from the lane on every lookup; this column caches nothing.
		return lane.getFovCounted();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
