/*
 * Analysis action for ratio data that is enabled whenever at least one ratio record is selected
 * and supplies the selected IDs in ascending order.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class RatioAnalysisAction extends AnalysisAction {

    public static final String ACTION_ID = "actions.ratioAnalysis";

    public RatioAnalysisAction(final Application application) {
        application.getActionMap().put(ACTION_ID, this);

        // Tracks the ratio-data selection; an empty selection disables the action.
        application.getSelection().getRatioDataListSelection().addSelectionListener(new AppListSelectionModel.Listener<RatioData>() {
            @Override
            public void selectionChanged(List<RatioData> newSelection, int totalCount) {
                setEnabled(newSelection.size() > 0);
            }
        });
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
        final List<RatioData> selected = getMainApplication().getSelection().getRatioDataListSelection().getSelected();

        ArrayLongList selectedIDs = new ArrayLongList();
        for (RatioData ratioData : selected)
            selectedIDs.add(ratioData.getId());

        Collections.sort(selectedIDs);
        return selectedIDs;
    }
}
