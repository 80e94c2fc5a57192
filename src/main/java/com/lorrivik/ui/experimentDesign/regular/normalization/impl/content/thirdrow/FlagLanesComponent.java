/*
 * Builds one row with two spinners that set the lower and upper normalization-factor bounds
 * outside which lanes are flagged. During initialize the spinners are filled from saved preference
 * properties, or from the NormalizationParameter when there are none. updateModel writes both
 * values back to that parameter. The spinners are created by createContent, which the constructor
 * calls, so initialize, getMin, getMax and updateModel all depend on construction having finished.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class FlagLanesComponent extends NormalizationCustomComponent {
	private JSpinner spinnerMin;
	private JSpinner spinnerMax;

	public FlagLanesComponent(NormalizationPanelParams panelParams) {
		super(panelParams.getModel(), panelParams.getAnalyteType());
		setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

		add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent() {
		// The spinners start at 0.1 and 10, and their arrows step by 0.01 within 0 to 100.
		spinnerMin = new JSpinner(new SpinnerNumberModel(0.1, 0, 100, 0.01));
		spinnerMin.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);

		spinnerMax = new JSpinner(new SpinnerNumberModel(10, 0, 100, 0.01));
		spinnerMax.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);

		JPanel mainPanel = new JPanel();
		// Horizontal box with a 5-pixel gap between children; every child is added as FIX so the
		// sentence keeps its preferred widths instead of stretching.
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.X_AXIS, 5));
		mainPanel.setOpaque(false);
		mainPanel.add(new JLabel("Flag lanes if normalization factor is outside of the"), JideBoxLayout.FIX);
		mainPanel.add(spinnerMin, JideBoxLayout.FIX);

		mainPanel.add(new JLabel("-"), JideBoxLayout.FIX);
		mainPanel.add(spinnerMax, JideBoxLayout.FIX);
		mainPanel.add(new JLabel("range"), JideBoxLayout.FIX);

		return mainPanel;
	}

	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
		super.initialize(analyteTypeDetails, parameter, properties);

		// Saved properties take priority over the parameter: when they exist, both bounds come
		// from the content-range settings rather than from the parameter's own range.
		if (properties != null) {
			spinnerMin.setValue(properties.getMinContentNormalizationRange());
		} else {
			spinnerMin.setValue(parameter.getNormRangeMin());
		}

		if (properties != null) {
			spinnerMax.setValue(properties.getMaxContentNormalizationRange());
		} else {
			spinnerMax.setValue(parameter.getNormRangeMax());
		}
	}

	public double getMin() {
		// The value is read through Number so it converts to double whatever numeric type the
		// spinner holds.
		return ((Number) spinnerMin.getValue()).doubleValue();
	}

	public double getMax() {
		return ((Number) spinnerMax.getValue()).doubleValue();
	}

	@Override
	public void updateModel() {
		// Copies the current spinner values into the shared parameter that this component was
		// initialized with.
		parameter.setNormRangeMin(((Number) spinnerMin.getValue()).doubleValue());
		parameter.setNormRangeMax(((Number) spinnerMax.getValue()).doubleValue());
	}
}
