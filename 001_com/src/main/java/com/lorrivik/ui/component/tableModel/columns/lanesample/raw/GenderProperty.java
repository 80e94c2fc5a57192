/*
 * Editable column for the lane's Gender, limited to CNV codesets. It renders through
 * RENDERER_EDITABLE_ENUM, edits through EDITOR_GENDER, and writes the chosen value back into the
 * lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public class GenderProperty extends LaneSampleProperty {

	public GenderProperty(LaneProvider provider) {
		super("Gender", Gender.class, "RCC File", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getGender();
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean acceptCodeset(Codeset codeset) {
		return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_EDITABLE_ENUM;
	}

	@Override
	public CellEditor getCellEditor() {
		return EDITOR_GENDER;
	}

	@Override
	public void setLaneProperty(Application app, LaneSample ls, Object value) {
		Lane lane = ls.getLane();
		if (lane == null)
			return;
		// The cast requires a Gender or null; a value of any other type throws ClassCastException
		// before super is reached.
		lane.setGender((Gender) value);
		super.setLaneProperty(app, ls, value);
	}
}
