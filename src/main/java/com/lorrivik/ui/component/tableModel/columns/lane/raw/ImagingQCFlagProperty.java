/*
 * Shows the imaging QC flag of each lane for one analyte type, under the
 * AREA_RAW_EXPERIMENT_DESIGN area set. The flag is the FOV QC flag in the lane's QC details for
 * that type.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class ImagingQCFlagProperty extends LanePropertyFlag {

	private final AnalyteType analyteType;

	public ImagingQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.IMAGINE_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// Imaging QC is backed by the FOV QC flag of the QC details, so the column name and the
		// getter use different terms for the same value.
		return LaneUtil.findQCDetails(lane, analyteType).getFovQCFlag();
	}
}
