/*
 * Advanced-analysis action for normalized data. It is enabled while normalized data is selected
 * and the selected experiment exists and is not multiplexed, and it supplies the selected records'
 * IDs in ascending order.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class NormalizedAdvancedAnalysisAction extends AdvancedAnalysisAction {

    public static final String ACTION_ID = "actions.normalizedRAnalysis";

    public NormalizedAdvancedAnalysisAction(final Application application) {
        application.getActionMap().put(ACTION_ID, this);

        // The experiment is read when the normalized-data selection changes. An empty selection,
        // no experiment or a multiplexed experiment disables the action.
        application.getSelection().getNormalizedDataListSelection().addSelectionListener(new AppListSelectionModel.Listener<NormalizedData>() {
            @Override
            public void selectionChanged(List<NormalizedData> newSelection, int totalCount) {
                final Experiment experiment = application.getSelection().getExperiment();
                setEnabled(newSelection.size() > 0 &&
                        experiment != null && !experiment.isMultiplexed());
            }
        });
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
        final List<NormalizedData> selected = getMainApplication().getSelection().getNormalizedDataListSelection().getSelected();

        ArrayLongList selectedIDs = new ArrayLongList();
        for (NormalizedData normalizedData : selected)
            selectedIDs.add(normalizedData.getId());

        Collections.sort(selectedIDs);
        return selectedIDs;
    }
}
