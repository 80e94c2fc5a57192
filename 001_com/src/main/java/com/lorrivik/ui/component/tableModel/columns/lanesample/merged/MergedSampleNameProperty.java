/*
 * Supplies the sample name linked to a lane sample's lane. Unmerged samples use their own lane.
 * Merged samples use the lane of the first member whose experiment name equals
 * getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedSampleNameProperty extends LaneSampleProperty {
	public MergedSampleNameProperty(LaneProvider laneProvider) {
		super("Sample Name", String.class, "RCC File", laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    // Either the lane or its sample may be null, and either one yields null before
		    // getSampleName is called.
		    if (lane	== null || lane.getSample() == null) return null;
		    return lane.getSample().getSampleName() ;
	    }
	    else {
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null || lane.getSample() == null) return null;
	    		    return lane.getSample().getSampleName() ;
	    		}
	    	}
	    	// Reached when no merged member has a matching experiment name.
	    	return null;
	    }
	}
}
