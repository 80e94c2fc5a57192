/*
 * Makes the analysis action for ratio data available under its action id and enables it only while
 * the ratio data list has a selection and PropertiesUtil does not turn the action off by name. For
 * the inherited analysis flow it supplies the RATIO data kind and the selected items' ids in
 * ascending order.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class RatioAnalysisAction extends AnalysisAction {
    public static final String ACTION_ID = "actions.ratioAnalysis";

	public RatioAnalysisAction(Application mainApplication) {
		mainApplication.getActionMap().put(ACTION_ID, this);

        mainApplication.getSelection().getRatioDataListSelection().addSelectionListener((newSelection, totalCount) ->
        		setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() > 0));
	}
	
	@Override
	public String getActionId() {
		return ACTION_ID;
	}

    @Override
    protected ExperimentDataKind getDataKind() {
    	return ExperimentDataKind.RATIO;
    }

    @Override
    protected ArrayLongList getSelectedIDs() {
    	List<RatioData> selected = getMainApplication().getSelection().getRatioDataListSelection().getSelected();
    	ArrayLongList selectedIDs = new ArrayLongList();
    	for(RatioData data : selected) {
    		selectedIDs.add(data.getId());
    	}
    	// Ascending order makes the result independent of selection order; ids 12, 4, 9 come out
    	// as [4, 9, 12].
    	Collections.sort(selectedIDs);
    	return selectedIDs;    
    }
}
