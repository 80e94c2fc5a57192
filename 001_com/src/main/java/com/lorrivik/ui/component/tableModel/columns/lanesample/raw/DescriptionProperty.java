package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

/**
 * Text column in the "RCC File" group that shows the lane's description. It yields null when the
 * lane sample has no lane.
 */
public class DescriptionProperty extends LaneSampleProperty {

	public DescriptionProperty(LaneProvider provider) {
		super("Description", String.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getDescription();
	}

	@Override
	public boolean isEditable() {
		return false;
	}

}
