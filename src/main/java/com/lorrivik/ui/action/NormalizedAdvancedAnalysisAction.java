/*
 * Advanced analysis action for normalized data that registers itself in the action map and enables
 * itself while normalized items are selected and an experiment is present. It reports the
 * normalized data kind and gives the base analysis action the selected items' IDs in ascending
 * order.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.joda.primitives.list.impl.ArrayLongList;

public class NormalizedAdvancedAnalysisAction extends AdvancedAnalysisAction {
    public static final String ACTION_ID = "actions.normalizedRAnalysis";

    public NormalizedAdvancedAnalysisAction(Application application) {
        application.getActionMap().put(ACTION_ID, this);

        application.getSelection().getNormalizedDataListSelection().addSelectionListener((newSelection, totalCount) -> {
            Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();
            // The experiment is checked only inside this listener, so it is re-evaluated only when
            // the normalized selection changes.
            boolean enabled = newSelection.size() > 0 && selectedExperiment.isPresent();
            setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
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
        List<NormalizedData> selected = getMainApplication().getSelection().getNormalizedDataListSelection().getSelected();
        ArrayLongList selectedIDs = new ArrayLongList();

        for (final NormalizedData normalizedData : selected) {
            selectedIDs.add(normalizedData.getId());
        }

        // Sorting is ascending and keeps duplicates, so selected IDs 7, 3, 5 become 3, 5, 7, and
        // an empty selection gives an empty list.
        Collections.sort(selectedIDs);
        return selectedIDs;
    }
}
