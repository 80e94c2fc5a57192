/*
 * Offers a threshold option in which a whole count between 0 and 100 is chosen in a spinner. The
 * constructor builds the spinner through createContent and preloads it from the first entry of the
 * shared parameter list when that entry has the threshold type, so that list must not be empty.
 * updateModel then turns the spinner value into a float parameter, stores preference properties
 * and appends the parameter to the shared list, but only while the panel is selected.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl;

import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.BaseBTPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class UserDefinedBTPanel extends BaseBTPanel
{
	/**
	 * Set by createContent in the constructor; updateModel depends on it being there.
	 */
	private JSpinner userDefinedValueSpinner;

	public UserDefinedBTPanel(ExperimentDesignModel model, List<BackgroundParameter> parameters,
			PreferenceBackgroundProperties preferenceBackgroundProperties)
	{
		super(model, parameters, preferenceBackgroundProperties, "Threshold count value", false);
		add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent()
	{
		// When preloading, the stored float is rounded by Math.round to an int, for example 37.6f
		// becomes 38, which boxes to the Integer type this spinner model uses.
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel subtractedValueLabel = new JLabel("Threshold count value: ");
		// An Integer model that starts at 20, stays within 0 to 100 and steps by 1.
		SpinnerModel spinnerModel = new SpinnerNumberModel(20, 0, 100, 1);
		userDefinedValueSpinner = new JSpinner(spinnerModel);
		userDefinedValueSpinner.setPreferredSize(new Dimension(50, 20));

		mainPanel.add(subtractedValueLabel);
		mainPanel.add(userDefinedValueSpinner);

		// in case panel is opened in edit mode we have to initialize values
		if (parameters.get(0).getType() == BackgroundType.ThresholdCountValue)
			userDefinedValueSpinner.setValue(Math.round(parameters.get(0).getUserDefinableValue()));
		
		return mainPanel;
	}

	@Override
	public void initialize()
	{
		enableRightComponent(BackgroundType.ThresholdCountValue);		
	}
	
	@Override
	public void updateModel()
	{
		// only a selected panel contributes a parameter
		if (isSelected())
		{
			BackgroundParameter backgroundParameter = new BackgroundParameter();
			backgroundParameter.setEnabled(this.isEnabled());
			backgroundParameter.setType(BackgroundType.ThresholdCountValue);
			// The spinner's Integer is turned into a float through its text, so 38 is stored as
			// 38.0f.
			backgroundParameter.setUserDefinableValue(Float.valueOf(userDefinedValueSpinner.getValue().toString()));

			// Uses the same preference key as the other background panels, with this parameter's
			// type and calculation type.
			PreferenceBackgroundProperties properties = new PreferenceBackgroundProperties(backgroundParameter.getType());
			properties.setCalculationType(backgroundParameter.getCalculationType());
			PreferencesUtil.put(model.getApplication().getPreferences(), "BackgroundSubtractionProperties", properties);

			// Appending to the list passed at construction hands the result back to the list's
			// owner.
			parameters.add(backgroundParameter);
		}
	}
}
