/*
 * Shows the imaging QC flag of a lane sample's lane for a fixed analyte type, taken from
 * getFovQCFlag on the details that LaneUtil.findQCDetails returns.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class ImagingQCFlagProperty extends LaneSamplePropertyFlag {

	private final AnalyteType analyteType;

	public ImagingQCFlagProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		// The column name comes from IMAGINE_QC_FLAG and has no analyte suffix, so instances for
		// several analyte types share it.
		super(ColumnName.IMAGINE_QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFovQCFlag();
	}
}
