/*
 * Shows each lane's comments text as a String column in the "RCC File" group with the AREA_NONE
 * area set, reading the value straight from the lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class CommentsProperty extends LaneProperty {

	public CommentsProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.COMMENTS.getLabel(), String.class, "RCC File", application, laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getComments();
	}
}
