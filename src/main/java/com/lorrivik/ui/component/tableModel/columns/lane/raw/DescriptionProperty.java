/*
 * Shows each lane's description as a String column in the "RCC File" group under AREA_ALL. Unlike
 * the other lane columns here that only read, it is marked editable and writes edits back to the
 * lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

/**
 * Description column.
 */
public class DescriptionProperty extends LaneProperty {

	public DescriptionProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.DESCRIPTION.getLabel(), String.class, "RCC File", application, laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getDescription();
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void setLaneProperty(Application application, Lane lane, Object value) {
		// Null becomes an empty string and any other value is stored via toString(). The lane is
		// updated before the superclass call, so that call runs with the new description already
		// in place.
		lane.setDescription(value == null ? "" : value.toString());
		super.setLaneProperty(application, lane, value);
	}
}
