/*
 * Shows the invariant QC flag that LaneUtil.findQCDetails reports for a lane sample's lane and the
 * analyte type fixed at construction, as a flag column in AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class InvariantQCFlagProperty extends LaneSamplePropertyFlag {

	private final AnalyteType analyteType;

	public InvariantQCFlagProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		// The label carries no analyte suffix, so flag columns for different analyte types share
		// one name.
		super(ColumnName.INVARIANT_QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getInvQCFlag();
	}
}
