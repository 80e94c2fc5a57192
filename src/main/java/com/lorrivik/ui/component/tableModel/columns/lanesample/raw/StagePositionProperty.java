/*
 * Supplies a table column, grouped under "RCC File", that shows the stage position of a sample's
 * lane as an int, drawn through the shared number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class StagePositionProperty extends LaneSampleProperty {

	public StagePositionProperty(LaneSampleProvider provider) {
		super(ColumnName.STAGE_POSITION.getLabel(), int.class, "RCC File", provider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(final LaneSample sample) {
		Lane lane = sample.getLane();
		// A sample without a lane gives null instead of dereferencing a missing lane.
		if(lane == null) return null;

		return lane.getStagePosition();
	}
	
	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
