/*
 * Date column for the lane's import date, in the "RCC File" group with area AREA_RAW_ANNOTATIONS.
 * The cell renderer comes from the inherited RENDERER_DATE.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class ImportDateProperty extends LaneSampleProperty {

	public ImportDateProperty(LaneProvider provider) {
		super("Import Date", Date.class, "RCC File", provider, LaneSampleProperty.AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		// A lane sample without a lane yields null rather than failing.
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getImportDate();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_DATE;
	}

}
