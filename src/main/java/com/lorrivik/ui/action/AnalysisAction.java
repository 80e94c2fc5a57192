/*
 * Shared flow of the analysis actions. execute takes the selected experiment and builds a wizard
 * through the overridable createWizard. When the wizard reports success, it schedules a data
 * reload that then posts a status message. Subclasses supply the data kind and the selected IDs,
 * which are read at the moment the wizard is built.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.wizzard.AnalysisWizard;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Base of the analysis actions: opens the analysis wizard on the selected experiment for the data
 * that the subclass reads from the selection. Disabled until its selection says otherwise.
 */
public abstract class AnalysisAction extends AppAction {

	private static final String ACTION_NAME = "Create Analysis";

	protected AnalysisAction() {
		this(ACTION_NAME);
	}

	protected AnalysisAction(String name) {
		super(name);
		putValue(SHORT_DESCRIPTION, name);
		putValue("ShortName", "Analysis");
		// Starts disabled, and nothing in this class enables it, so turning it on is left to
		// subclasses.
		setEnabled(false);
	}

	protected abstract ExperimentDataKind getDataKind();

	protected abstract ArrayLongList getSelectedIDs();

	protected AnalysisWizard createWizard(JFrame parent, Application application, Experiment experiment) {
		return new AnalysisWizard(parent, application, experiment, getDataKind(), getSelectedIDs(), ACTION_NAME);
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		Experiment experiment = application.getSelection().getExperiment()
				.orElseThrow(() -> new IllegalStateException("No experiment is selected."));
		AnalysisWizard wizard = createWizard((JFrame) application.getFrame(), application, experiment);
		// A false result leaves the data untouched and posts no status message.
		if (wizard.execute()) {
			application.getDataModel().scheduleReload(() -> application.setStatusMessage("Analysis created"));
		}
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_CREATE_ANALYSIS_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_CREATE_ANALYSIS_LARGE;
	}
}
