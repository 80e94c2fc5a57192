/*
 * Shows, as a flag column, the Fm detection QC flag that LaneUtil.findQCDetails reports for a lane
 * sample's lane and for the one analyte type fixed at construction.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class FmDetectionQCFlagProperty extends LaneSamplePropertyFlag {

	private final AnalyteType analyteType;

	public FmDetectionQCFlagProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		// Appending " of " and the analyte label keeps apart the names of columns built for
		// different analyte types, for example "<flag label> of <analyte label>".
		super(ColumnName.FM_DETECTION_QC_FLAG.getLabel() + " of " + analyteType.getLabel(), provider,
				AREA_RAW_EXPERIMENT);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFmDetectionFlag();
	}
}
