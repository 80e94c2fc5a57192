/*
 * Supplies the scanner ID of a lane sample's lane. The sample's own lane is used when unmerged;
 * otherwise the lane of the first merged member whose experiment name equals
 * getExperimentName(this) is used. A null lane or no match gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedScannerIDProperty extends LaneSampleProperty {
	public MergedScannerIDProperty(LaneProvider laneProvider) {
		super("Scanner ID", String.class, "RCC File", laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getScannerId() ;
	    }
	    else {
	    	// Only the first matching member is read.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getScannerId() ;
	    		}
	    	}
	    	return null;
	    }
	}
}
