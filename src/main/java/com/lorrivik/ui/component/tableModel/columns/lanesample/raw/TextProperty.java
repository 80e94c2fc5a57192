/*
 * Supplies a "Messages" column that shows all messages of a sample's lane, or null when the sample
 * has no lane, drawn with a multiline renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.jidesoft.grid.MultilineTableCellRenderer;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class TextProperty extends LaneSampleProperty {

	public TextProperty(LaneSampleProvider provider) {
		super(ColumnName.TEXT.getLabel(), String.class, "Messages", provider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(final LaneSample sample) {
		Lane lane = sample.getLane();
		if(lane != null)
			return lane.getAllMessages();

		return null;

	}
	
	@Override
	public TableCellRenderer getTableCellRenderer() {
		// A fresh renderer is created on every call rather than one shared instance, so message
		// text can wrap over several lines.
		return new MultilineTableCellRenderer();
	}
}
