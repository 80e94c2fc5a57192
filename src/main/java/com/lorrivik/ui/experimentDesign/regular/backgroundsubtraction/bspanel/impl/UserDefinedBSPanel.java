/*
 * Offers a background-subtraction option that subtracts one non-negative number, entered in a
 * spinner. The constructor builds the spinner through createContent and preloads it from the first
 * entry of the shared parameter list when that entry already has the user-definable type, so the
 * list must hold at least one entry. Later, updateModel reads the spinner back, stores preference
 * properties and appends one new parameter to the same shared list, but only while the panel is
 * selected.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl;

import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.BaseBSPanel;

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

public class UserDefinedBSPanel extends BaseBSPanel
{
	/**
	 * Created by createContent during construction and read again by updateModel.
	 */
	private JSpinner userDefinedValueSpinner;

	public UserDefinedBSPanel(ExperimentDesignModel model, List<BackgroundParameter> parameters,
			PreferenceBackgroundProperties preferenceBackgroundProperties)
	{
		super(model, parameters, preferenceBackgroundProperties, "Subtract user-definable value", false);
		// createContent runs after super returns, so the parameter list it reads has already been
		// passed in.
		add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent()
	{
		// When preloading, the stored float is converted through its decimal text, so 0.1f becomes
		// the double 0.1 rather than the widened 0.10000000149011612.
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel subtractedValueLabel = new JLabel("Subtract this value: ");
		// Starts at 0.0, steps by 1.0 and has no practical upper bound, so the spinner only ever
		// holds non-negative Double values.
		SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 1.0);
		userDefinedValueSpinner = new JSpinner(spinnerModel);
		userDefinedValueSpinner.setPreferredSize(new Dimension(50, 20));

		mainPanel.add(subtractedValueLabel);
		mainPanel.add(userDefinedValueSpinner);

		// in case panel is opened in edit mode we have to initialize values
		if (parameters.get(0).getType() == BackgroundType.UserDefinableValue)
			userDefinedValueSpinner.setValue(Double.valueOf(String.valueOf(parameters.get(0).getUserDefinableValue())));
		
		return mainPanel;
	}

	@Override
	public void initialize()
	{
		enableRightComponent(BackgroundType.UserDefinableValue);		
	}
	
	@Override
	public void updateModel()
	{
		// only a selected panel contributes a parameter
		if (isSelected())
		{
			BackgroundParameter backgroundParameter = new BackgroundParameter();
			backgroundParameter.setEnabled(this.isEnabled());
			backgroundParameter.setType(BackgroundType.UserDefinableValue);
			// The spinner's Double is parsed back to a float from its text, for example 2.5
			// becomes 2.5f; any value above Float.MAX_VALUE parses to float infinity.
			backgroundParameter.setUserDefinableValue(Float.valueOf(userDefinedValueSpinner.getValue().toString()));

			// The properties carry the parameter's type and calculation type and are stored under
			// the same key that the threshold and blank-lane panels use.
			PreferenceBackgroundProperties properties = new PreferenceBackgroundProperties(backgroundParameter.getType());
			properties.setCalculationType(backgroundParameter.getCalculationType());
			PreferencesUtil.put(model.getApplication().getPreferences(), "BackgroundSubtractionProperties", properties);

			// Appending to the list given at construction is how this choice reaches the code that
			// owns that list.
			parameters.add(backgroundParameter);
		}
	}
}
