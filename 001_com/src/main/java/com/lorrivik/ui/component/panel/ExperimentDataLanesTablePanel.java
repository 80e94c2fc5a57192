/*
 * Shows the lanes of a raw experiment data node in the lanes table inherited from
 * MainViewLanesTablePanel, which is set up for the experiment view area and has a fixed set of
 * raw-data action buttons. The panel listens to the experiment tree selection. For a RAW
 * ExperimentData node it takes the lanes cached on the node, or loads them through the experiment
 * data service and caches them on the node. Those lanes are wrapped in a LanesCollection that
 * becomes the lanes provider. Any other selection clears the table selection and removes the
 * provider.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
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

/**
 * This is a panel which displays experiment data lane tables
 * in the experiment data view.
 */
public class ExperimentDataLanesTablePanel extends MainViewLanesTablePanel {

    /**
     * This creates an instance of the experiment lanes table panel.
     *
     * @param application       the application.
     * @param visibilityIndicator tells whether the panel is currently visible.
     */
    public ExperimentDataLanesTablePanel(final Application application, ComponentVisibilityIndicator visibilityIndicator) {
        // The visibility indicator is handed to the superclass, and the EXPERIMENT area selects
        // how the inherited lanes table is set up.
        super(application, LanesViewArea.EXPERIMENT, visibilityIndicator);
        final AppSelection selection = application.getSelection();
        final AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();
        experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                if (newSelection instanceof ExperimentData && ((ExperimentData) newSelection).getKind() == ExperimentDataKind.RAW) {
                    final ExperimentData experimentData = (ExperimentData) newSelection;
                    List<Lane> experimentLanes = experimentData.getExperimentLanes();
                    // A null list means the lanes have not been loaded yet. Caching the result on
                    // the node lets a later selection of the same node skip the service call, and
                    // an empty list also counts as loaded.
                    if (experimentLanes == null) {
                        final ServiceFactory serviceFactory = getApplication().getServiceFactory();
                        final ExperimentDataService experimentService = serviceFactory.createExperimentDataService();
                        experimentLanes = experimentService.findExperimentLanes(experimentData.getExperiment());
                        experimentData.setExperimentLanes(experimentLanes);
                    }
                    // A new wrapper is built on every selection, and it holds the node's cached
                    // list itself rather than a copy.
                    setLanesProvider(new LanesCollection(experimentLanes));
                    getTable().clearSelection();
                } else {
                    // For any non-raw selection the table selection is cleared first, and then the
                    // provider is removed.
                    getTable().clearSelection();
                    setLanesProvider(null);
                }
            }
        });
    }

    @Override
    protected JPanel createActionsPanel() {
        // The six action ids are fixed and do not depend on which node is selected.
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        addActionButton(buttonPanel, "actions.viewRccRawData");
        addActionButton(buttonPanel, "actions.viewExpressionData");
        addActionButton(buttonPanel, "actions.runQc");
        addActionButton(buttonPanel, "actions.exportLanes");
        addActionButton(buttonPanel, "actions.rawAnalysis");
        addActionButton(buttonPanel, "actions.rawRAnalysis");
        return buttonPanel;
    }

    /**
     * A minimal LanesProvider over a fixed list of lanes, used to feed the inherited table.
     */
    private static class LanesCollection implements LanesProvider {

        private final List<Lane> lanes;

        private LanesCollection(List<Lane> lanes) {
            this.lanes = lanes;
        }

        @Override
        public List<Lane> getLanes() {
            return lanes;
        }

        @Override
        public List<LaneSample> getLaneSamples() {
            // Flattens the samples lane by lane, in list order. For example, two lanes with 3 and
            // 4 samples give a list of 7.
            List<LaneSample> result = new ArrayList<LaneSample>();
            for (Lane lane : lanes) {
                result.addAll(lane.getLaneSamples());
            }
            return result;
        }

        @Override
        public boolean isPlex32() {
            // True as soon as any lane reports plex 32, and false for an empty list.
            boolean result = false;
            for (Lane lane : lanes) {
                if (lane.isPlex32()) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LanesCollection that = (LanesCollection) o;

            // Two collections are equal when both are LanesCollection instances and
            // ObjectUtil.isSame holds for their lane lists.
            return ObjectUtil.isSame(this.lanes, that.lanes);
        }

        @Override
        public int hashCode() {
            return lanes.hashCode();
        }
    }
}
