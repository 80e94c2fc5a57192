/*
 * Shows the threshold that each lane's carry-over QC is judged against, for one analyte type. The
 * lane's QC details supply a QCParameter, and its UDG setting decides whether the UDG or the NEG
 * carry-over threshold is shown. Values render through the shared number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class CarryOverContaminationQCThresholdProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public CarryOverContaminationQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.CARRY_OVER_CONTAMINATION_QC_THRESHOLD.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// The parameter is read again on each call, so the chosen threshold follows its current
		// UDG setting.
		QCParameter qcParameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();
		// Example: a parameter whose isCarryOverUDG is true returns getCarryOverUDGThreshold(),
		// and false returns the NEG threshold; only one is ever shown.
		if (qcParameter.isCarryOverUDG()) {
			return qcParameter.getCarryOverUDGThreshold();
		} else {
			return qcParameter.getCarryOverNEGThreshold();
		}
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
