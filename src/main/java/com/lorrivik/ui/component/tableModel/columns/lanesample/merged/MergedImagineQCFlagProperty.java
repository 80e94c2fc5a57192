/*
 * Supplies the Imaging QC flag, read through getFovQCFlag on a lane sample's lane. Unmerged
 * samples use their own lane. Merged samples use the lane of the first member whose experiment
 * name equals getExperimentName(this). The constructor takes a LaneSampleProvider. A null lane or
 * no match gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class MergedImagineQCFlagProperty extends LaneSamplePropertyFlag  {
	public MergedImagineQCFlagProperty(LaneSampleProvider laneProvider) {
		super("Imaging QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getFovQCFlag() ;
	    }
	    else {
	    	// The first equal experiment name decides, and a null lane there gives null.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getFovQCFlag() ;
	    		}
	    	}
	    	return null;
	    }
	}
}
