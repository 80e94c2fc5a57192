/*
 * Column in the "QC" group, declared as double and labelled "0.5fM Detection QC", that shows the
 * lane's getFmDetectionQC value. Rendering goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class FMDetectionQCProperty extends LaneSampleProperty {

	public FMDetectionQCProperty(LaneSampleProvider provider) {
		super("0.5fM Detection QC", double.class, "QC", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A lane sample with no lane yields null before the lane getter is called.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFmDetectionQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
