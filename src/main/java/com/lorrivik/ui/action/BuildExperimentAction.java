/*
 * Rebuilds the data of one experiment on a background thread while a progress dialog is shown. Two
 * selection listeners keep the action enabled only for an experiment in the tree or exactly one
 * listed experiment, and execute picks its target by the same rule. The worker waits until the
 * monitor allows starting, runs the design service's build, keeps any exception and always hides
 * the dialog. Once showProgress returns, the first failure is reported and a reload is scheduled
 * whose status message says whether the build completed.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Re-builds the chosen experiment's data levels (normalized, group, ratio) from its stored
 * design, for example after a database migration.
 */
public class BuildExperimentAction extends AppAction {

	public static final String ACTION_ID = "actions.buildExperiment";
	private static final String ACTION_NAME = "Re-Build Experiment";

	public BuildExperimentAction(Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Re-Build");
		application.getActionMap().put(ACTION_ID, this);

		AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
		AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();

		// As for editing: an experiment in the tree, or else exactly one listed experiment.
		listSelection.addSelectionListener((List<Experiment> newSelection, int totalCount) -> setEnabled(
				!PropertiesUtil.isActionDisabled(getName())
						&& (treeSelection.getSelected() instanceof Experiment || newSelection.size() == 1)));
		// The tree listener looks only at the tree node, so picking a node that is not an
		// experiment disables the action even if one experiment is listed.
		treeSelection.addSelectionListener(newSelection -> setEnabled(
				!PropertiesUtil.isActionDisabled(getName()) && (newSelection instanceof Experiment)));

		// Stays disabled until the first selection event arrives.
		setEnabled(false);
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		List<Experiment> listed = application.getSelection().getExperimentsListSelection().getSelected();
		// A single listed experiment is rebuilt; otherwise (none or several) the tree experiment.
		Experiment experiment = listed.size() != 1
				? ExperimentData.getRawExperiment((Experiment) application.getSelection().getExperimentTreeSelection().getSelected())
				: listed.get(0);

		Window parent = getParentWindow(e, application);
		DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_BUILD_EXPERIMENT_LARGE));
		// Filled by the worker thread and read here only after showProgress returns.
		List<Exception> failures = new ArrayList<>();
		// A new single-thread executor is created on each run, so the build runs off the event
		// thread.
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				// Waits until the progress dialog is up, so that hiding it cannot come first.
				while (!monitor.isCanStart()) {
					Thread.sleep(100);
				}
				application.getServiceFactory().createExperimentDesignService(experiment).build(monitor);
			} catch (Exception ex) {
				failures.add(ex);
			} finally {
				// Runs on success, failure and interruption alike, so the progress dialog is
				// always taken down.
				monitor.getDialog().setVisible(false);
			}
		});
		DialogUtil.showProgress(parent, "Building Experiment", monitor);

		if (!failures.isEmpty()) {
			// Only the first exception is shown; the worker's single try adds at most one per run.
			DialogUtil.showError(parent, "Experiment Build Failed", "Experiment build is unexpectedly failed.", failures.get(0));
		}
		// The reload is scheduled whether or not the build succeeded; a failure or a cancel
		// through the monitor gives the "not completed" message.
		application.getDataModel().scheduleReload(() -> application.setStatusMessage(
				failures.isEmpty() && !monitor.isCancelled() ? "Experiment built" : "Experiment build not completed"));
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_BUILD_EXPERIMENT_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_BUILD_EXPERIMENT_LARGE;
	}
}
