/*
 * Shows each lane's FOV count as an int column in the "RCC File" group with the AREA_NONE area
 * set, and replaces the renderer with the shared number-as-text one.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class FOVCountProperty extends LaneProperty {

	public FOVCountProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.FOV_COUNT.getLabel(), int.class, "RCC File", application, laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// Returned as read from the lane; the int.class given to the constructor tells the table
		// which type to expect.
		return lane.getFovCount();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
