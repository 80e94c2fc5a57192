/*
 * Shows the lanes of an experiment's raw data in the experiment lanes table, with buttons for the
 * raw-data actions. The constructor listens to the experiment tree selection. When a RAW
 * ExperimentData node is selected, its lanes are fetched through ExperimentUtil on first use and
 * cached on the node. They are then wrapped in a LanesCollection, set as the lanes provider, and
 * the table selection is cleared. Any other selection leaves the table showing what it had.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ExperimentDataLanesTablePanel extends MainViewLanesTablePanel
{
    public ExperimentDataLanesTablePanel(Application application,
        ComponentVisibilityIndicator visibilityIndicator)
    {
        super(application, LanesViewArea.EXPERIMENT, visibilityIndicator);

        AppSelection selection = application.getSelection();
        AppSingleSelectionModel<Entity> experimentTreeSelection =
                selection.getExperimentTreeSelection();

        experimentTreeSelection.addSelectionListener(newSelection -> {
            // Nodes that are not ExperimentData, and data kinds other than RAW, fall through
            // without touching the provider.
            if (newSelection instanceof ExperimentData) {
                ExperimentData experimentData = (ExperimentData) newSelection;
                if (experimentData.getKind() == ExperimentDataKind.RAW) {
                    List<Lane> experimentLanes = experimentData.getExperimentLanes();
                    // Null means the lanes were never loaded for this node. The result is stored
                    // back on the node, so reselecting it skips the ExperimentUtil lookup. A
                    // loaded empty list is not null, so it is cached too.
                    if (experimentLanes == null) {
                        experimentLanes = ExperimentUtil.getLanes(experimentData.getExperiment());
                        experimentData.setExperimentLanes(experimentLanes);
                    }

                    setLanesProvider(new LanesCollection(experimentLanes));
                    // The selection is cleared after the provider swap so that no row index picked
                    // in the previous lane list stays selected over the new rows.
                    getTable().clearSelection();
                }
            }
        });
    }

    @Override
    protected JPanel createActionsPanel()
    {
        final ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(1);

        addActionButton(buttonPanel, "actions.viewRccRawData");
        addActionButton(buttonPanel, "actions.viewExpressionData");
        addActionButton(buttonPanel, "actions.runQc");
        addActionButton(buttonPanel, "actions.exportLanes");
        addActionButton(buttonPanel, "actions.rawAnalysis");
        addActionButton(buttonPanel, "actions.rawRAnalysis");

        return buttonPanel;
    }

    /**
     * Adapts a fixed lane list to LanesProvider. The list is kept as passed in, and each query
     * walks it again.
     */
    private static class LanesCollection implements LanesProvider
    {
        private final List<Lane> lanes;

        private LanesCollection(List<Lane> lanes)
        {
            this.lanes = lanes;
        }

        @Override
        public List<Lane> getLanes()
        {
            return lanes;
        }

        @Override
        public List<LaneSample> getLaneSamples()
        {
            // Flattens the samples of all lanes in lane order. For example, lanes with 3 and 2
            // samples give one list of 5. An empty lane list gives an empty list.
            List<LaneSample> result = new ArrayList<>();
            for (Lane lane : lanes) {
                result.addAll(lane.getLaneSamples());
            }
            return result;
        }

        @Override
        public boolean isPlex32()
        {
            // True if at least one lane is plex32. For lanes [false, true, false] the result is
            // true, and an empty list gives false. The loop does not stop early, but the answer is
            // the same.
            boolean result = false;
            for (Lane lane : lanes) {
                if (lane.isPlex32()) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            // The exact class check means a LanesCollection never equals a different LanesProvider
            // implementation, even one holding the same lanes.
            if (o == null || getClass() != o.getClass()) return false;

            LanesCollection that = (LanesCollection) o;

            return ObjectUtil.isSame(lanes, that.lanes);
        }

        @Override
        public int hashCode()
        {
            // The hash comes from the lane list alone, as equals looks only at the lanes.
            return lanes.hashCode();
        }
    }
}
