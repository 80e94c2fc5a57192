/*
 * Saves the experiment selected in the experiment tree. It is enabled only when the tree selection
 * is an Experiment whose name is non-blank. On execution it persists an experiment through the
 * experiment data service and schedules a data model reload.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.event.ActionEvent;

public class SaveExperimentAction extends AppAction {
	public static final String ACTION_ID = "actions.saveExperiment";
	private static final String ACTION_NAME = "Save";
	
	public SaveExperimentAction(final Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, "Save");
		application.getActionMap().put(ACTION_ID, this);
		setEnabled(false);

		AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
		experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
			@Override
			public void selectionChanged(Entity newSelection) {
				boolean isExperiment = newSelection instanceof Experiment;
				if (isExperiment) {
					Experiment experiment = (Experiment) newSelection;
					String experimentName = experiment.getName();
					// A null name, an empty name or a whitespace-only name such as "  " keeps the
					// action disabled.
					setEnabled((experimentName != null) && (experimentName.trim().length() > 0));
				} else {
					// Any non-Experiment selection, including null, disables the action, because
					// instanceof is false for null.
					setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void execute(ActionEvent e) {
		final Application application = getMainApplication();
		Experiment experiment = application.getSelection().getExperiment();
		// The object saved is the first entry of the selected experiment's getExperiments list,
		// cast to Experiment, not the selected object itself.
		experiment = (Experiment) experiment.getExperiments().get(0);
		ExperimentDataService experimentDataService =
				application.getServiceFactory().createExperimentDataService();
		experimentDataService.updateExperiment(experiment);
		// The reload is scheduled without a completion callback, so no status message is set.
		application.getDataModel().scheduleReload();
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
}
