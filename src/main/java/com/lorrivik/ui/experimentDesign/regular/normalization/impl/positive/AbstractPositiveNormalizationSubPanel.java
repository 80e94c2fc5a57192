/*
 * Shared base for the positive-control sub-panels. It supplies builders for the mean-type selector
 * row and for the flag-range spinner rows, and it stores the parameter's mean type, range and
 * housekeeping option as preferences. The constructor calls createContent, which subclasses
 * implement; that method is expected to call both builders so that comboBoxMean, spinnerMin and
 * spinnerMax exist before initialize or updateModel runs. saveProperties reads from the parameter,
 * not from the widgets, so it must follow updateModel to store what the user chose.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.positive;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;

import java.awt.BorderLayout;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class AbstractPositiveNormalizationSubPanel extends NormalizationCustomComponent {
	/**
	 * Set by createPositiveComputingMeanPanel and createPositiveRemovePanel, and null until a
	 * subclass's createContent calls those builders.
	 */
	protected JComboBox<MeanType> comboBoxMean;
	protected JSpinner spinnerMin;
	protected JSpinner spinnerMax;

	public AbstractPositiveNormalizationSubPanel(ExperimentDesignModel model, AnalyteType analyteType) {
		super(model, analyteType);
		// Runs while the subclass is still being constructed, before its field initializers.
		// Fields that a subclass assigns in createContent must have no initializer, or the
		// initializer would reset them afterwards.
		add(createContent(), BorderLayout.CENTER);
	}

	public void saveProperties(Preferences preferences) {
		// Creates a fresh properties object when none was loaded, so the first save for an analyte
		// type still stores a full record.
		if (properties == null) {
			properties = new PreferenceNormalizationProperties();
		}

		properties.setPositiveNormalizationMeanType(parameter.getMeanType());
		properties.setMaxPositiveNormalizationRange(parameter.getNormRangeMax());
		properties.setMinPositiveNormalizationRange(parameter.getNormRangeMin());
		properties.setHousekeepingGenesOption(parameter.getHousekeepingGenesOption());

		// Stored under a key built from the analyte type and POSITIVE, so each analyte type keeps
		// its own positive-normalization defaults.
		PreferencesUtil.put(preferences, PreferenceNormalizationProperties.getKey(analyteType, NormalizationType.POSITIVE), properties);
	}

	protected JPanel createPositiveComputingMeanPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout(4, 4));
		mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

		JPanel factorPanelFirstLine = new JPanel();
		factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS, 5));
		factorPanelFirstLine.setOpaque(false);
		factorPanelFirstLine.add(new JLabel("Use"), JideBoxLayout.FIX);
		// Lists every MeanType constant in declaration order; the first one stays selected until
		// initialize picks another.
		comboBoxMean = new JComboBox<>(MeanType.values());
		factorPanelFirstLine.add(comboBoxMean, JideBoxLayout.FIX);
		factorPanelFirstLine.add(new JLabel("to compute"), JideBoxLayout.FIX);
		mainPanel.add(factorPanelFirstLine, BorderLayout.NORTH);
		mainPanel.add(new JLabel("normalization factor"), BorderLayout.SOUTH);
		return mainPanel;
	}

	protected JPanel createPositiveRemovePanel() {
		// The positive-control flag range defaults to 0.3 to 3, stepping by 0.01 between 0 and
		// 100.
		spinnerMin = new JSpinner(new SpinnerNumberModel(0.3, 0, 100, 0.01));
		spinnerMin.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);

		spinnerMax = new JSpinner(new SpinnerNumberModel(3, 0, 100, 0.01));
		spinnerMax.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);

		// The sentence is split across a NORTH line and a CENTER line, and only the CENTER line
		// holds the two spinners.
		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

		JPanel factorPanelFirstLine = new JPanel();
		factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS, 5));
		factorPanelFirstLine.setOpaque(false);
		factorPanelFirstLine.add(new JLabel("Flag lanes if normalization factor is outside"), JideBoxLayout.FIX);
		mainPanel.add(factorPanelFirstLine, BorderLayout.NORTH);

		JPanel factorPanelSecondLine = new JPanel();
		factorPanelSecondLine.setLayout(new JideBoxLayout(factorPanelSecondLine, JideBoxLayout.X_AXIS, 5));
		factorPanelSecondLine.setOpaque(false);
		factorPanelSecondLine.add(new JLabel("of the"), JideBoxLayout.FIX);
		factorPanelSecondLine.add(spinnerMin, JideBoxLayout.FIX);
		factorPanelSecondLine.add(new JLabel("-"), JideBoxLayout.FIX);
		factorPanelSecondLine.add(spinnerMax, JideBoxLayout.FIX);
		factorPanelSecondLine.add(new JLabel("range"), JideBoxLayout.FIX);
		mainPanel.add(factorPanelSecondLine, BorderLayout.CENTER);
		return mainPanel;
	}
}
