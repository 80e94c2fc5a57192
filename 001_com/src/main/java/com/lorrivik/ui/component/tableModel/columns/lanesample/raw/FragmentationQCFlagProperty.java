/*
 * Flag column for the lane's fragmentation QC flag, in area AREA_RAW_EXPERIMENT. It restricts
 * itself to CNV codesets through acceptCodeset.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class FragmentationQCFlagProperty extends LaneSamplePropertyFlag {

	public FragmentationQCFlagProperty(LaneProvider provider) {
		super("Fragmentation QC Flag", provider, LaneSampleProperty.AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		return lane.getFragmentationQCFlag();
	}

	@Override
	public boolean acceptCodeset(Codeset codeset) {
		return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
	}

}
