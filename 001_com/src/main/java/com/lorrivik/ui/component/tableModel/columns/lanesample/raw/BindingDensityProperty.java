/*
 * Column for the binding density of the lane behind each lane sample, declared as double in the
 * "RCC File" group with area AREA_NONE. Rendering goes through the inherited
 * RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class BindingDensityProperty extends LaneSampleProperty {

	public BindingDensityProperty(LaneProvider provider) {
		super("Binding Density", double.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A lane sample without a lane yields null instead of dereferencing a missing lane.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getBindingDensity();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
