/*
 * Shows each lane's RCC file version as a plain String column in the "RCC File" group with the
 * AREA_NONE area set; it returns the lane's value unchanged and overrides no renderer or editor.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class FileVersionProperty extends LaneProperty {

	public FileVersionProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.FILE_VERSION.getLabel(), String.class, "RCC File", application, laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getRccFileVersion();
	}
}
