/*
 * Shows and edits a lane sample's name. Unmerged samples use their own name. Merged samples use a
 * member whose experiment name occurs inside this property's getName(). Reading stops at the first
 * such member. setLaneProperty instead renames every matching member, each through its own
 * executeUpdate call, which sets the name and then saves it with updateLaneSetAnnotation.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedLaneSampleNameProperty  extends LaneSampleProperty {
	public MergedLaneSampleNameProperty(LaneProvider laneProvider) {
		super("Lane Sample Name", String.class, "RCC File", laneProvider, AREA_ALL);
		setEditable(false);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
	    	return laneSample.getName();
	    }
	    else {
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		// Matching uses contains rather than equals, so a property name that holds the
	    		// experiment name plus other text still matches.
	    		if (this.getName().contains(ls.getExperiment().getName())){
	    		    // The matching member's name is returned, not the merged sample's own.
	    		    return ls.getName();
	    		}
	    	}
	    	// Reached when no member's experiment name appears in this property's name.
	    	return null;
	    }
	}
	@Override
	public void setLaneProperty(final Application application, final  LaneSample laneSample, final Object value) {		
		if(laneSample.getMergedLaneSamples().isEmpty()){
			// Renaming and saving run in one Runnable handed to the data model, so the name is set
			// before updateLaneSetAnnotation reads the sample. A non-String value fails with
			// ClassCastException inside run.
			application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
				@Override
				public void run() {
					laneSample.setName((String)value);
					RawDataService rawDataService = application.getServiceFactory().createRawDataService();
					rawDataService.updateLaneSetAnnotation(laneSample);
				}
			});
		}
		else
			for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (this.getName().contains(ls.getExperiment().getName())){
	    			// Gives the anonymous Runnable a final reference to the current member.
	    			final LaneSample sample = ls;
	    			application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
	    				@Override
	    				public void run() {
	    					sample.setName((String)value);
	    					RawDataService rawDataService = application.getServiceFactory().createRawDataService();
	    					rawDataService.updateLaneSetAnnotation(sample);
	    				}
	    			});
	    		}
			}
	}
	/**
	 * Accepts only a non-null codeset whose multiplexed flag is set.
	 */
	public boolean acceptCodeset(Codeset codeset) {
		return codeset != null && codeset.isMultiplexedFlag();
	}
}
