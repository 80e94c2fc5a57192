/*
 * Supplies the lane owner for a lane sample. It comes from the sample's own lane when unmerged,
 * otherwise from the lane of the first merged member whose experiment name equals
 * getExperimentName(this). A null lane or no match returns null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedOwnerProperty extends LaneSampleProperty {
	public MergedOwnerProperty(LaneProvider laneProvider) {
		super("Owner", String.class, "RCC File", laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getOwner() ;
	    }
	    else {
	    	// A null lane on the first match ends the search, and later members are not checked.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getOwner() ;
	    		}
	    	}
	    	return null;
	    }
	}
}
