/*
 * Makes the analysis action for raw data available under its action id and enables it while any
 * lanes are selected and PropertiesUtil does not turn the action off. The ids it passes to the
 * inherited analysis flow are those of the samples within the selected lanes, not the lanes
 * themselves.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class RawAnalysisAction extends AnalysisAction {
    public static final String ACTION_ID = "actions.rawAnalysis";

	public RawAnalysisAction(Application mainApplication) {
		mainApplication.getActionMap().put(ACTION_ID, this);
        
        mainApplication.getSelection().getLanesListSelection().addSelectionListener((newSelection, totalCount) -> 
        		setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() > 0));
	}
	
	@Override
	public String getActionId() {
		return ACTION_ID;
	}
	
    @Override
    protected ExperimentDataKind getDataKind() {
    	return ExperimentDataKind.RAW;
    }

    @Override
    protected ArrayLongList getSelectedIDs() {
    	List<Lane> selected = getMainApplication().getSelection().getLanesListSelection().getSelected();
    	ArrayLongList selectedIDs = new ArrayLongList();
    	for(Lane lane : selected) {
    		for(LaneSample sample : lane.getLaneSamples()) {
    			// A sample reached through more than one selected lane keeps a single entry, so
    			// the result has no duplicates.
    			if(!selectedIDs.contains(sample.getId())) {
    				selectedIDs.add(sample.getId());
    			}
    		}
    	}
    	// Lanes holding samples {8, 3} and {3} yield [3, 8].
    	Collections.sort(selectedIDs);
    	return selectedIDs;
    }
}
