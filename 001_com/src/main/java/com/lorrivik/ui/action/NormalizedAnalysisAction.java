/*
 * Analysis action for normalized data that is enabled whenever at least one normalized record is
 * selected and hands over the selected IDs sorted ascending.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class NormalizedAnalysisAction extends AnalysisAction {

    public static final String ACTION_ID = "actions.normalizedAnalysis";

    public NormalizedAnalysisAction(final Application application) {
        // Registers under ACTION_ID; the listener below enables the action only for a non-empty
        // normalized-data selection.
        application.getActionMap().put(ACTION_ID, this);

        application.getSelection().getNormalizedDataListSelection().addSelectionListener(new AppListSelectionModel.Listener<NormalizedData>() {
            @Override
            public void selectionChanged(List<NormalizedData> newSelection, int totalCount) {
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
