/*
 * Supplies the positive control QC flag of a lane sample's lane, building on the flag property
 * base. Unmerged samples use their own lane. Merged samples use the lane of the first member whose
 * experiment name equals getExperimentName(this). A null lane or no match gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class MergedPositiveControlQCFlagProperty extends LaneSamplePropertyFlag  {
	public MergedPositiveControlQCFlagProperty(LaneSampleProvider laneProvider) {
		super("Positive Control QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getPositiveControlQCFlag() ;
	    }
	    else {
	    	// The first equal experiment name decides the result, so member order matters when two
	    	// members share an experiment name.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getPositiveControlQCFlag() ;
	    		}
	    	}
	    	return null;
	    }
	}
}
