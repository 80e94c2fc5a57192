/*
 * Column in the "QC" group, declared as double with area AREA_NONE, that shows the lane's spot
 * density QC value. Rendering goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class BindingDensityQCProperty extends LaneSampleProperty {

	public BindingDensityQCProperty(LaneProvider provider) {
		super("Binding Density QC", double.class, "QC", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// The lane link is checked first, so a sample with no lane yields null rather than
		// failing.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getSpotDensityQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
