/*
 * Parameters page whose per-set panels are background subtraction panels, titled and described for
 * that step of the wizard.
 */
package com.lorrivik.ui.experimentDesign;

public class BackgroundParametersPage extends ExperimentParametersPage {

	public BackgroundParametersPage(ExperimentDesignModel model) {
		super(model, "Background Subtraction Parameters", 
				"Specify parameters for the background subtraction.");
	}
	
	@Override
	public int getLeftPaneItems() {
		return 2;
	}
	
	@Override
	protected ExperimentParameterPanel createPanel(ExperimentDesignModel model, int index) {
		return new BackgroundParameterPanel(model, index);
	}
}
