/*
 * Column in the "QC" group, declared as double and labelled "Imaging QC", that shows the lane's
 * getFovQC value. Rendering goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class ImagineQCProperty extends LaneSampleProperty {

	public ImagineQCProperty(LaneSampleProvider provider) {
		super("Imaging QC", double.class, "QC", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// The lane link is checked first, so a sample with no lane yields null rather than
		// failing.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFovQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
