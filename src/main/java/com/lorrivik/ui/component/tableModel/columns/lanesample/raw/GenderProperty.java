/*
 * Gives an editable column for a lane's gender, offered only for codesets whose analyte types
 * include CNV. Reads come straight from the lane. Edits go through the gender editor, are written
 * onto the lane and are then passed to the base setLaneProperty. Samples without a lane show null
 * and ignore edits.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public class GenderProperty extends LaneSampleProperty {

	public GenderProperty(LaneSampleProvider provider) {
		super(ColumnName.GENDER.getLabel(), Gender.class, "RCC File", provider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return lane.getGender();
	}

	@Override
	public boolean isEditable() {
		// Returns true for every row, whatever the lane or codeset.
		return true;
	}

	@Override
	public boolean acceptCodeset(Codeset codeset) {
		// A null codeset is rejected before CodesetUtil is called; otherwise the codeset's analyte
		// types are checked against a one-element array holding CNV.
		return codeset != null && AnalyteTypeUtil.containsAnyAnalyteType(CodesetUtil.getAnalyteTypes(codeset),
				new AnalyteType[]{AnalyteType.CNV});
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
	public void setLaneProperty(Application application, LaneSample laneSample, Object value) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			// Without a lane the edit is dropped and the base method is not called.
			return;
		}
		// The cast lets null through but throws ClassCastException for any non-Gender value; the
		// lane is changed first, and the base implementation then runs with the same value.
		lane.setGender((Gender) value);
		super.setLaneProperty(application, laneSample, value);
	}
}
