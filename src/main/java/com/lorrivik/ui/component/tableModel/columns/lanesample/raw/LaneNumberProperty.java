/*
 * Shows a lane's lane number as an int column under "RCC File" in AREA_RAW_ANNOTATIONS, drawn as
 * number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class LaneNumberProperty extends LaneSampleProperty {

	public LaneNumberProperty(LaneSampleProvider provider) {
		super(ColumnName.LANE_NUMBER.getLabel(), int.class, "RCC File", provider, AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			// Returns null for samples without a lane, so the declared int class does not promise
			// a value in every row.
			return null;
		}
		return lane.getLaneNumber();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
