/*
 * Advanced-analysis action for raw data. It is enabled while lanes are selected and the selected
 * experiment exists and is not multiplexed, and the IDs it supplies are those of the selected
 * lanes' samples.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class RawAdvancedAnalysisAction extends AdvancedAnalysisAction {

    public static final String ACTION_ID = "actions.rawRAnalysis";

    public RawAdvancedAnalysisAction(final Application application) {
        application.getActionMap().put(ACTION_ID, this);

        // Listens to the lane selection and reads the current experiment at that moment. No lanes,
        // no experiment or a multiplexed experiment disables the action.
        application.getSelection().getLanesListSelection().addSelectionListener(new AppListSelectionModel.Listener<Lane>() {
            @Override
            public void selectionChanged(List<Lane> newSelection, int totalCount) {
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
        return ExperimentDataKind.RAW;
    }

    @Override
    protected ArrayLongList getSelectedIDs() {
        final List<Lane> selected = getMainApplication().getSelection().getLanesListSelection().getSelected();

        ArrayLongList selectedIDs = new ArrayLongList();
        for (Lane lane : selected)
            for (LaneSample laneSample : lane.getLaneSamples())
                if (!selectedIDs.contains(laneSample.getId()))
                    selectedIDs.add(laneSample.getId());
        Collections.sort(selectedIDs);
        return selectedIDs;
    }
}
