/*
 * Supplies the invariant QC flag from getInvQCFlag on a lane sample's lane. Unmerged samples use
 * their own lane. Merged samples use the lane of the first member whose experiment name equals
 * getExperimentName(this), and a null lane or no match gives null. acceptCodeset limits this
 * property to CNV codesets.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class MergedInvariantQCFlagProperty extends LaneSamplePropertyFlag  {
	public MergedInvariantQCFlagProperty(LaneSampleProvider laneProvider) {
		super("Invariant QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getInvQCFlag() ;
	    }
	    else {
	    	// The search stops at the first member with an equal experiment name, even if its lane
	    	// is null.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getInvQCFlag() ;
	    		}
	    	}
	    	return null;
	    }
	}
	@Override
	public boolean acceptCodeset(Codeset codeset) {
		// A null codeset or any type other than CodesetType.CNV returns false.
		return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
	}
}
