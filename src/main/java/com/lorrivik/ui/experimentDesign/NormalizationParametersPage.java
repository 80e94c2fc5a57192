/*
 * Normalization step of the wizard; it reuses ExperimentParametersPage's behaviour and supplies
 * only its title, its instructions and the panel type it uses for each parameter set.
 */
package com.lorrivik.ui.experimentDesign;

public class NormalizationParametersPage extends ExperimentParametersPage
{
	public NormalizationParametersPage(ExperimentDesignModel model)
	{
		super(model, "Normalization Parameters", "Select Normalization type(s) and specify normalization parameters for your experiment.\n"
				+ "1. Select positive control normalization parameters.\n2. Select codeset content normalization parameters.");
	}

	@Override
	protected ExperimentParameterPanel createPanel(ExperimentDesignModel model, int setIndex)
	{
		// Builds the panel for the parameter set at setIndex, bound to the shared model.
		return new NormalizationParameterPanel(model, setIndex);
	}
}
