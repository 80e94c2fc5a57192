/*
 * Shows the numeric carry-over contamination QC value of each lane for one analyte type, read from
 * the lane's QC details for that type. It is a double column in the "QC" group with the AREA_NONE
 * area set and the shared number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class CarryOverContaminationQCProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public CarryOverContaminationQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.CARRY_OVER_CONTAMINATION_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// Returned unconverted; the double.class passed to the superclass describes the type the
		// table should expect here.
		return LaneUtil.findQCDetails(lane, analyteType).getCarryOverQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
