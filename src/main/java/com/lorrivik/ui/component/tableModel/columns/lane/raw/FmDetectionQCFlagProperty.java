/*
 * Shows the FM detection QC flag of each lane for one analyte type, read from the lane's QC
 * details for that type, under the AREA_RAW_EXPERIMENT_DESIGN area set.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class FmDetectionQCFlagProperty extends LanePropertyFlag {

	private final AnalyteType analyteType;

	public FmDetectionQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		// The header joins the column label, " of " and the analyte type's label, so columns built
		// for different analyte types get distinct headers. A null analyteType throws here.
		super(ColumnName.FM_DETECTION_QC_FLAG.getLabel() + " of " + analyteType.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return LaneUtil.findQCDetails(lane, analyteType).getFmDetectionFlag();
	}
}
