/*
 * Shows the fragmentation QC flag of each lane for one analyte type, taken from the lane's QC
 * details for that type and registered with the AREA_RAW_EXPERIMENT_DESIGN area set.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class FragmentationQCFlagProperty extends LanePropertyFlag {

	private final AnalyteType analyteType;

	public FragmentationQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		// Unlike the FM detection columns, the header is the fixed label with no analyte type
		// appended, so columns built for different types share the same header text.
		super(ColumnName.FRAGMENTATION_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return LaneUtil.findQCDetails(lane, analyteType).getFragmentationQCFlag();
	}
}
