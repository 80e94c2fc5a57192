/*
 * Shows each lane's RCC file name as a String column in the "RCC File" group registered with the
 * AREA_ALL area set; the value comes unchanged from getRccFileName().
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class FileNameProperty extends LaneProperty {

	public FileNameProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.FILE_NAME.getLabel(), String.class, "RCC File", application, laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getRccFileName();
	}
}
