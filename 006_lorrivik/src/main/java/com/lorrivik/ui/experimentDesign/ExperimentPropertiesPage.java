/*
 * First page of the experiment wizard: it builds a properties editor, loads the model's experiment
 * into it when the page opens, writes the edited values back when it closes, and refuses to let
 * the user leave until the experiment name passes the editor's check. createWizardContent must run
 * before the open, close and validity hooks, because it is the only place that assigns the editor
 * they all use.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.ui.component.panel.ExperimentPropertiesEditor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ExperimentPropertiesPage extends ExperimentDesignPage
{
	private ExperimentPropertiesEditor experimentPropertiesEditor;

	public ExperimentPropertiesPage(ExperimentDesignModel model)
	{
		super(model, "Experiment Properties", "This wizard guides you through the steps necessary to define your experiment, normalize your data, and create fold change estimates.\nSpecify experiment information below.");
	}

	public JComponent createWizardContent()
	{
		experimentPropertiesEditor = new ExperimentPropertiesEditor(getModel().getApplication());
		experimentPropertiesEditor.setBorder(BorderFactory.createEmptyBorder(50, 100, 100, 150));
		return experimentPropertiesEditor;
	}

	@Override
	public void setupWizardButtons()
	{
		fireButtonEvent(3302, "FINISH");
		fireButtonEvent(3302, "BACK");
		fireButtonEvent(3301, "NEXT");
	}

	@Override
	protected void pageOpened(ExperimentDesignModel model)
	{
		experimentPropertiesEditor.setExperiment(model.getExperiment());
	}

	@Override
	protected void pageClosed(ExperimentDesignModel model)
	{
		experimentPropertiesEditor.applyNewExperimentValues();
	}

	@Override
	protected boolean isPageValid(ExperimentDesignModel model)
	{
		// On an invalid name the editor's own error text becomes the warning title and focus
		// returns to the name field; returning false makes the wizard's Next and Finish actions do
		// nothing.
		boolean result = experimentPropertiesEditor.isExperimentNameValid();
		if (!result)
		{
			String title = experimentPropertiesEditor.getExperimentNameValidationError();
			model.getWizard().showWarning(title, "Please specify unique experiment name.");
			experimentPropertiesEditor.focusNameField();
		}
		return result;
	}

	public int getLeftPaneItems()
	{
		return 2;
	}
}
