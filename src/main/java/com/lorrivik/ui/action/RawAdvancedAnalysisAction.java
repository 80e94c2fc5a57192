/*
 * Makes the advanced analysis action for raw data available under its action id and enables it
 * only for a lane selection within a selected experiment that is not multiplexed. For the
 * inherited advanced analysis flow it supplies the RAW data kind and the ids of the lane samples
 * under the selected lanes, each id once, sorted.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.joda.primitives.list.impl.ArrayLongList;

public class RawAdvancedAnalysisAction extends AdvancedAnalysisAction {
    public static final String ACTION_ID = "actions.rawRAnalysis";

	public RawAdvancedAnalysisAction(Application mainApplication) {
		mainApplication.getActionMap().put(ACTION_ID, this);
        
        mainApplication.getSelection().getLanesListSelection().addSelectionListener((newSelection, totalCount) -> {
            Optional<Experiment> selectedExperiment = mainApplication.getSelection().getExperiment();
            // All three conditions must hold; a lane selection with no current experiment, or with
            // a multiplexed one, leaves the action disabled.
            boolean enabled = newSelection.size() > 0 
            		&& selectedExperiment.isPresent() 
            		&& !selectedExperiment.get().isMultiplexed();
        	setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
        });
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
    			// A sample shared by several lanes is added once; lanes with sample ids {5, 2} and
    			// {2, 9} give [2, 5, 9] after sorting. The contains check scans the list linearly.
    			if(!selectedIDs.contains(sample.getId())) {
    				selectedIDs.add(sample.getId());
    			}
    		}
    	}
    	Collections.sort(selectedIDs);
    	return selectedIDs;
    }
}
