/*
 * Text column in the "QC" group that shows the lane's QC density range as "min-max", read from the
 * QC parameter attached to the lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class BindingDensityQCThresholdProperty extends LaneSampleProperty {

	public BindingDensityQCThresholdProperty(LaneProvider provider) {
		super("Binding Density QC Threshold", String.class, "QC", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		QCParameter param = lane.getQcParameter();
		if (param == null)
			return null;
		// Any missing link gives null: the lane, the QC parameter, or either bound. A half-defined
		// range therefore never appears as a string such as "null-2.25".
		if (param.getMinDensityRange() == null || param.getMaxDensityRange() == null)
			return null;
		// Joins the two bounds by string concatenation; for example, min 0.1 and max 2.25 give
		// "0.1-2.25", which matches the String.class type declared in the constructor.
		return param.getMinDensityRange() + "-" + param.getMaxDensityRange();
	}

}
