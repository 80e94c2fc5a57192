/*
 * Builds the wizard panel that subtracts one user-entered value and writes it back as a
 * UserDefinableValue background parameter. The constructor builds the spinner through
 * createContent, which loads the value of the first matching parameter. It then selects the panel
 * if a built experiment has that parameter enabled, or, for an unbuilt experiment, if the stored
 * preference is of this type. updateModel appends a new parameter and stores a preference only
 * while the panel is selected.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl;

import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.BaseBSPanel;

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

/**
 * Background subtraction panel: "Subtract user-definable value".
 * This panel has two parameters: check box and spinner component.
 * 
 */
public class UserDefinedBSPanel extends BaseBSPanel {

	/**
	 * Created by createContent and read by updateModel, so createContent must run first.
	 */
	private JSpinner userDefinedValueSpinner;

	public UserDefinedBSPanel(ExperimentDesignModel model, List<BackgroundParameter> parameters,
			PreferenceBackgroundProperties bgProperty) {
		super(model, parameters, bgProperty, "Subtract user-definable value", false);
		add(createContent(), BorderLayout.CENTER);

		// setup initial state: enabled/disabled
		final Experiment experiment = model.getExperiment();
		if (experiment.isBuild()) {
			for (BackgroundParameter bgParam : parameters) {
				if (bgParam.getType() == BackgroundType.UserDefinableValue && bgParam.isEnabled()) {
					setSelected(true);
					switchPanels(true);
					break;
				}
			}
		} else {

			// Unlike the negative-control panel, no 32-plex check applies here.
			setupEnabledState(this, false);
			if (bgProperty != null && bgProperty.getType() == BackgroundType.UserDefinableValue) {
				setupEnabledState(this, true);
				setSelected(true);
			}
		}
	}

	@Override
	public JComponent createContent() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		final JLabel subtractedValueLabel = new JLabel("Subtract this value: ");

		// Non-negative double values, starting at 0.0 and stepping by 1.0.
		final SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 1.0);
		userDefinedValueSpinner = new JSpinner(spinnerModel);
		userDefinedValueSpinner.setPreferredSize(new Dimension(50, 20));

		panel.add(subtractedValueLabel);
		panel.add(userDefinedValueSpinner);

		// Reads the user-defined parameter, if the list holds one.
		for (BackgroundParameter bgParam : parameters) {
			// Null entries are skipped, and only the first matching parameter's value is loaded.
			if (bgParam != null && bgParam.getType() == BackgroundType.UserDefinableValue) {
				userDefinedValueSpinner.setValue(bgParam.getUserDefinableValue());
				break;
			}
		}

		return panel;

	}

	@Override
	public void updateModel(boolean isEnabledAll) {
		if (isSelected()) {
			final BackgroundParameter backgroundParameter = new BackgroundParameter();

			backgroundParameter.setEnabled(isEnabledAll);
			backgroundParameter.setType(BackgroundType.UserDefinableValue);
			// The spinner's double is converted through its string form; a value beyond the float
			// range, such as 1.0E300, becomes infinity.
			backgroundParameter.setUserDefinableValue(Float.valueOf(userDefinedValueSpinner.getValue().toString()));

			PreferenceBackgroundProperties property = new PreferenceBackgroundProperties(backgroundParameter.getType(),
					backgroundParameter.isEnabled());
			// No calculation type is set on this parameter, so the preference gets whatever the
			// parameter holds by default.
			property.setCalculationType(backgroundParameter.getCalculationType());
			PreferencesUtil
					.put(model.getApplication().getPreferences(), "BackgroundSubtractionProperties", property);

			// Appended without removing earlier entries from the list.
			parameters.add(backgroundParameter);
		}
	}

}
