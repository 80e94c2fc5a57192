/*
 * Saves the study selected in the experiment tree through ExperimentDataService, then schedules a
 * reload that reports the update in the status bar. The action is enabled only while the tree
 * selection is a Study with a non-blank name and the action is not turned off by name in
 * PropertiesUtil.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class SaveStudyAction extends AppAction {
    public static final String ACTION_ID = "actions.saveStudy";

    public SaveStudyAction(Application mainApplication) {
        super(ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        
        mainApplication.getActionMap().put(ACTION_ID, this);

        AppSingleSelectionModel<Entity> experimentTreeSelection = mainApplication.getSelection().getExperimentTreeSelection();
        // A study whose name is null or only whitespace, such as "  ", disables the action, as
        // does any node that is not a Study.
        experimentTreeSelection.addSelectionListener(newSelection -> {
            boolean isStudy = newSelection instanceof Study;
            if(isStudy) {
                Study study = (Study) newSelection;
                String studyName = study.getStudyName();
                this.setEnabled(!PropertiesUtil.isActionDisabled(getName())
                		&& studyName != null && studyName.trim().length() > 0);
            } else {
                this.setEnabled(false);
            }
        });

        // Starts disabled until a tree selection event arrives.
        setEnabled(false);
    }

    @Override
    protected void execute(ActionEvent e) {
        Application mainApplication = getMainApplication();
        // The cast depends on the enabling rule: execute is reachable only while the tree
        // selection is a Study.
        Study study = (Study) mainApplication.getSelection().getExperimentTreeSelection().getSelected();

        ExperimentDataService experimentDataService = mainApplication.getServiceFactory().createExperimentDataService();
        experimentDataService.updateStudy(study);
        // The status message "Study properties are updated" is set by the reload's callback.
        mainApplication.getDataModel().scheduleReload(() -> mainApplication.setStatusMessage("Study properties are updated"));
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_SAVE_STUDY_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_SAVE_STUDY_LARGE;
    }

    private static final String ACTION_NAME = "Save";
}
