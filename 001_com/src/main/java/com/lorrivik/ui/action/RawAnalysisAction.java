/*
 * Analysis action for raw data that is enabled whenever at least one lane is selected and supplies
 * the sample IDs of the selected lanes.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class RawAnalysisAction extends AnalysisAction {

    public static final String ACTION_ID = "actions.rawAnalysis";

    public RawAnalysisAction(final Application application) {
        application.getActionMap().put(ACTION_ID, this);

        application.getSelection().getLanesListSelection().addSelectionListener(new AppListSelectionModel.Listener<Lane>() {
            @Override
            public void selectionChanged(List<Lane> newSelection, int totalCount) {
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
