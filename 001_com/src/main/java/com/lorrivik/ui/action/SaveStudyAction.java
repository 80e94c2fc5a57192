/*
 * Saves the study selected in the experiment tree. It is enabled only when the tree selection is a
 * Study with a non-blank study name. On execution it updates the study through the experiment data
 * service, then schedules a reload that sets a status message once it runs.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.event.ActionEvent;

public class SaveStudyAction extends AppAction {
	public static final String ACTION_ID = "actions.saveStudy";
	private static final String ACTION_NAME = "Save";
		
	public SaveStudyAction(final Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, "Save");
		application.getActionMap().put(ACTION_ID, this);
		setEnabled(false);

		AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
		experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
			@Override
			public void selectionChanged(Entity newSelection) {
				boolean isStudy = newSelection instanceof Study;
				if (isStudy) {
					Study study = (Study) newSelection;
					String studyName = study.getStudyName();
					// A null, empty or whitespace-only study name keeps the action disabled.
					setEnabled((studyName != null) && (studyName.trim().length() > 0));
				} else {
					// Any other entity type, or no selection at all, disables the action.
					setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void execute(ActionEvent e) {
		final Application application = getMainApplication();
		// This cast relies on the enable rule above, which allows execution only while a Study is
		// selected.
		Study study = (Study) application.getSelection().getExperimentTreeSelection().getSelected();
		ExperimentDataService experimentDataService =
				application.getServiceFactory().createExperimentDataService();
		experimentDataService.updateStudy(study);

		// The status message is passed as a callback, so it is shown only when the scheduled
		// reload runs.
		application.getDataModel().scheduleReload(new Runnable() {
			@Override
			public void run() {
				application.setStatusMessage("Study properties are updated");
			}
		});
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
}
