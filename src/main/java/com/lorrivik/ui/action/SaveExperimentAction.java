/*
 * Saves the currently selected experiment through ExperimentDataService and then schedules a data
 * reload. Enablement follows the experiment tree selection: only an Experiment with a non-blank
 * name qualifies. When run, the action takes the experiment from the application's current
 * experiment selection rather than from the tree node it tested.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.Action;

public class SaveExperimentAction extends AppAction {
    public static final String ACTION_ID = "actions.saveExperiment";

    public SaveExperimentAction(Application mainApplication) {
        super(ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        
        mainApplication.getActionMap().put(ACTION_ID, this);

        AppSingleSelectionModel<Entity> experimentTreeSelection = mainApplication.getSelection().getExperimentTreeSelection();
        // A name of null, "" or "   " (blank after trimming) disables the action, and so does any
        // selected node that is not an Experiment.
        experimentTreeSelection.addSelectionListener(newSelection -> {
            boolean isExperiment = newSelection instanceof Experiment;
            if(isExperiment) {
                Experiment experiment = (Experiment) newSelection;
                String experimentName = experiment.getName();
                this.setEnabled(!PropertiesUtil.isActionDisabled(getName())
                        && experimentName != null && experimentName.trim().length() > 0);
            } else {
                this.setEnabled(false);
            }
        });

        // Disabled until the tree reports a selection.
        setEnabled(false);
    }

    @Override
    protected void execute(ActionEvent e) {
        Application mainApplication = getMainApplication();
        Optional<Experiment> selectedExperiment = mainApplication.getSelection().getExperiment();
        // With no current experiment, execute does nothing: nothing is saved and no reload is
        // scheduled.
        if(selectedExperiment.isPresent()) {
            Experiment experiment = selectedExperiment.get();

            // This service comes from ServiceFactory.getInstance(), not from the application's own
            // factory.
            ExperimentDataService experimentDataService = ServiceFactory.getInstance().createExperimentDataService();
            experimentDataService.updateExperiment(experiment);
            // The reload follows the update, so views reflect the saved experiment.
            mainApplication.getDataModel().scheduleReload();
        }
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_SAVE_EXPERIMENT_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_SAVE_EXPERIMENT_LARGE;
    }

    private static final String ACTION_NAME = "Save";
}
