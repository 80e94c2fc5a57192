/*
 * Shows and edits each lane's Gender as an enum column in the "RCC File" group under
 * AREA_RAW_EXPERIMENT_RATIO_DESIGN. The column accepts a codeset only when it includes the CNV
 * analyte type. Edits go through the shared gender editor and editable-enum renderer, and a chosen
 * value is stored on the lane before the superclass handles it.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public class GenderProperty extends LaneProperty {

	public GenderProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.GENDER.getLabel(), Gender.class, "RCC File", application, laneProvider, AREA_RAW_EXPERIMENT_RATIO_DESIGN);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getGender();
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean acceptCodeset(Codeset codeset) {
		// A null codeset is refused before CodesetUtil is called; otherwise the codeset's analyte
		// types must contain CNV, and a codeset without CNV is refused.
		return codeset != null && AnalyteTypeUtil.containsAnyAnalyteType(CodesetUtil.getAnalyteTypes(codeset), AnalyteType.CNV);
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
	public void setLaneProperty(Application application, Lane lane, Object value) {
		// The value must be a Gender or null: the cast lets null through and throws on any other
		// type. Setting the lane first means the superclass call sees the updated gender.
		lane.setGender((Gender) value);
		super.setLaneProperty(application, lane, value);
	}
}
