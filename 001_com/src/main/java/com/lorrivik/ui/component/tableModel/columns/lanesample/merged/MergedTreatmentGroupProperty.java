/*
 * Supplies the treatment group's condition name for a lane sample. It is taken straight from the
 * sample when unmerged, otherwise from the first merged member whose experiment name equals
 * getExperimentName(this). No lane is read, unlike the lane-based properties.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedTreatmentGroupProperty extends LaneSampleProperty {
	public MergedTreatmentGroupProperty(LaneProvider laneProvider) {
		super("Treatment Group", String.class, "RCC File", laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
	    	// A sample without a treatment group shows no value.
	    	return laneSample.getTreatmentGroup() == null ? null : laneSample.getTreatmentGroup().getConditionName();
	    }
	    else {
	    	// Only the first member with an equal experiment name is used.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			// A matching member without a treatment group shows no value.
	    			return ls.getTreatmentGroup() == null ? null : ls.getTreatmentGroup().getConditionName();
	    		}
	    	}
	    	// Reached when no merged member has a matching experiment name.
	    	return null;
	    }
	}
}
