/*
 * Supplies a lane sample's subcode set number from its CodesetSamplePattern. The pattern is the
 * sample's own when unmerged, otherwise that of the first merged member whose experiment name
 * equals getExperimentName(this). acceptCodeset limits this property to multiplexed codesets.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedSubcodeSetProperty extends LaneSampleProperty {
	public MergedSubcodeSetProperty(LaneProvider laneProvider) {
		super("Subcode Set", String.class, "RCC File", laneProvider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
		    if (codesetSample == null) return null;
		    // The shown value is the set index plus one, so set index 0 shows as 1 and set index 2
		    // shows as 3.
		    return codesetSample.getSetIndex() + 1 ;
	    }
	    else
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			CodesetSamplePattern codesetSample = ls.getCodesetSample();
				   if (codesetSample == null) return null;
			    		return codesetSample.getSetIndex() + 1 ;
	    		}
	    	}
	    	// Reached when no merged member matches.
	    	return null;
	    }
	/**
	 * A null codeset returns false.
	 */
	public boolean acceptCodeset(Codeset codeset) {
		return codeset != null && codeset.isMultiplexedFlag();
	}
}
