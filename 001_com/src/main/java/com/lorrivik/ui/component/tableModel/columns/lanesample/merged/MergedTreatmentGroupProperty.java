package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

/**
 * Treatment group column, which shows the condition name of the matching sample.
 */
public class MergedTreatmentGroupProperty extends LaneSampleProperty {
	public MergedTreatmentGroupProperty(LaneProvider laneProvider) {
		super("Treatment Group", String.class, "RCC File", laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
	    	// There is no null check here, so a sample without a treatment group throws.
	    	return laneSample.getTreatmentGroup().getConditionName();
	    }
	    else {
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			// The matching member must have a treatment group, or this call throws.
	    			return ls.getTreatmentGroup().getConditionName();
	    		}
	    	}
	    	return null;
	    }
	}
}
