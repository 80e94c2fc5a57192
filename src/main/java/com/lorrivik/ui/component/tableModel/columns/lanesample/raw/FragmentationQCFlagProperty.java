/*
 * Shows the fragmentation QC flag that LaneUtil.findQCDetails reports for a lane sample's lane and
 * the analyte type given at construction, as a flag column in AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class FragmentationQCFlagProperty extends LaneSamplePropertyFlag {

	private final AnalyteType analyteType;

	public FragmentationQCFlagProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		// The label has no analyte suffix, so instances for different analyte types carry the same
		// column name.
		super(ColumnName.FRAGMENTATION_QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFragmentationQCFlag();
	}
}
