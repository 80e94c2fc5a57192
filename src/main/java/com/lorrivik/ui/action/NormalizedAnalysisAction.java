/*
 * Makes the analysis action for normalized data available under its action id and enables it only
 * while at least one normalized data item is selected and the action is not turned off by name in
 * PropertiesUtil. For the inherited analysis flow it supplies the NORMALIZED data kind and the ids
 * of the selected items, sorted.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class NormalizedAnalysisAction extends AnalysisAction {
    public static final String ACTION_ID = "actions.normalizedAnalysis";

	public NormalizedAnalysisAction(Application mainApplication) {
		mainApplication.getActionMap().put(ACTION_ID, this);
        
        mainApplication.getSelection().getNormalizedDataListSelection().addSelectionListener((newSelection, totalCount) ->
        		setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() > 0));      
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}
	
    @Override
    protected ExperimentDataKind getDataKind() {
    	return ExperimentDataKind.NORMALIZED;
    }

    @Override
    protected ArrayLongList getSelectedIDs() {
    	List<NormalizedData> selected = getMainApplication().getSelection().getNormalizedDataListSelection().getSelected();
    	ArrayLongList selectedIDs = new ArrayLongList();
    	for(NormalizedData data : selected) {
    		selectedIDs.add(data.getId());
    	}
    	// Sorting fixes the order of ids whatever order items were selected in; selecting ids 7
    	// then 3 gives [3, 7].
    	Collections.sort(selectedIDs);
    	return selectedIDs;
    }
}
