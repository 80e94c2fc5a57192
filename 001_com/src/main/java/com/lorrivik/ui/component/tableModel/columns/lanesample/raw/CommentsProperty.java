/*
 * Text column for the lane's free-form comments in the "RCC File" group with area AREA_NONE. It
 * yields null when the lane sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class CommentsProperty extends LaneSampleProperty {

	public CommentsProperty(LaneProvider provider) {
		super("Comments", String.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getComments();
	}

}
