/*
 * Shows when a lane sample's lane was imported, as a Date column under "RCC File" in
 * AREA_RAW_ANNOTATIONS, drawn by the shared date renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class ImportDateProperty extends LaneSampleProperty {

	public ImportDateProperty(LaneSampleProvider provider) {
		super(ColumnName.IMPORT_DATE.getLabel(), Date.class, "RCC File", provider, AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		// No lane means null, so the date renderer receives null for that row.
		if (lane == null) {
			return null;
		}
		return lane.getImportDate();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_DATE;
	}
}
