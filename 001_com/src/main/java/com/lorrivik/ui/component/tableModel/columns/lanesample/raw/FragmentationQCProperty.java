/*
 * Column in the "QC" group, declared as double, for the lane's fragmentation QC value. Rendering
 * goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class FragmentationQCProperty extends LaneSampleProperty {

	public FragmentationQCProperty(LaneProvider provider) {
		super("Fragmentation QC", double.class, "QC", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A lane sample with no lane yields null rather than failing.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFragmentationQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
