/*
 * Shows the carry-over contamination QC flag of each lane for the analyte type given at
 * construction. The flag is read from the lane's QC details for that type, under the
 * AREA_RAW_EXPERIMENT_DESIGN area set.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class CarryOverContaminationQCFlagProperty extends LanePropertyFlag {

	private final AnalyteType analyteType;

	public CarryOverContaminationQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.CARRY_OVER_CONTAMINATION_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// The stored analyte type picks which QC details record of the lane is read, and the flag
		// is returned unchanged.
		return LaneUtil.findQCDetails(lane, analyteType).getCarryOverQCFlag();
	}
}
