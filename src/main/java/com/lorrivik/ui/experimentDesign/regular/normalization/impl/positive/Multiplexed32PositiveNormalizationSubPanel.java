/*
 * Positive-control sub-panel where the choice of control counts is a pair of radio buttons, Top 3
 * or All, rather than a record table. initialize reads the cached System codeset records for the
 * analyte and disables Top 3 when fewer than three positive records exist. It then fills the mean
 * type and range from the parameter or from the saved properties. updateModel writes back the
 * radio choice, mean type and range and empties the parameter's codeset record list; verify only
 * checks that the lower bound does not exceed the upper one.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.positive;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class Multiplexed32PositiveNormalizationSubPanel extends AbstractPositiveNormalizationSubPanel {
	/**
	 * Both buttons are created in createCustomPosSelectorPanel during construction and put in one
	 * ButtonGroup, so at most one can be selected.
	 */
	private JRadioButton radioButtonTop3;
	private JRadioButton radioButtonAllPos;

	public Multiplexed32PositiveNormalizationSubPanel(ExperimentDesignModel model, AnalyteType analyteType) {
		super(model, analyteType);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		// narrower preferred width on Windows
		mainPanel.setPreferredSize(new Dimension(SystemInfo.isWindowsOS() ? 245 : 320, 100));
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

		mainPanel.add(createPositiveCustomSelectorAndSavePanel(mainPanel), JideBoxLayout.FIX);

		// An empty label added as VARY takes the spare height, which pushes the mean and range
		// rows to the bottom.
		mainPanel.add(new JLabel(), JideBoxLayout.VARY);
		mainPanel.add(createPositiveComputingMeanPanel(), JideBoxLayout.FIX);
		mainPanel.add(createPositiveRemovePanel(), JideBoxLayout.FIX);

		return mainPanel;
	}

	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
		super.initialize(analyteTypeDetails, parameter, properties);

		// Positive records are picked out of the cached System records for this analyte type; only
		// their count is used here.
		List<CodesetRecord> positiveCodesetRecords = AnalyteTypeDetailsUtil.getPositiveCodesetRecords(analyteTypeDetails.getAnalyteType(),
				codesetRecordsCache.get(analyteTypeDetails).get(NormalizationParameter.HousekeepingGenesOption.System));

		// With fewer than three positive records Top 3 cannot apply, so All is forced and Top 3 is
		// greyed out. For example, two records always end up as All, whatever option was saved.
		if (positiveCodesetRecords.size() < 3) {
			radioButtonAllPos.setSelected(true);
			radioButtonTop3.setEnabled(false);
			radioButtonTop3.setForeground(Color.gray);
		} else {
			// Any option other than Top3 or All, for example System, falls back to Top 3.
			switch (parameter.getHousekeepingGenesOption()) {
				case Top3: {
					radioButtonTop3.setSelected(true);
					break;
				}
				case All: {
					radioButtonAllPos.setSelected(true);
					break;
				}
				default: {
					radioButtonTop3.setSelected(true);
					break;
				}
			}
		}

		// With properties present, a persisted parameter shows its own values, and a new one takes
		// the mean type from properties when it is set, otherwise from the parameter.
		if (properties != null) {
			// A persisted parameter keeps its own saved range and mean type.
			if (parameter.isPersisted()) {
				comboBoxMean.setSelectedItem(parameter.getMeanType());
				spinnerMin.setValue(parameter.getNormRangeMin());
				spinnerMax.setValue(parameter.getNormRangeMax());
			} else {
				MeanType meanType = properties.getPositiveNormalizationMeanType();
				if (meanType != null) {
					comboBoxMean.setSelectedItem(meanType);
				} else {
					comboBoxMean.setSelectedItem(parameter.getMeanType());
				}
			}
		} else {
			comboBoxMean.setSelectedItem(parameter.getMeanType());
			spinnerMin.setValue(parameter.getNormRangeMin());
			spinnerMax.setValue(parameter.getNormRangeMax());
		}
	}

	@Override
	public void updateModel() {
		// The null checks cover buttons that were never built. If neither button is selected, the
		// stored housekeeping option is left unchanged.
		if (radioButtonTop3 != null && radioButtonTop3.isSelected()) {
			parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Top3);
		} else if (radioButtonAllPos != null && radioButtonAllPos.isSelected()) {
			parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.All);
		}

		// This variant has no record table, so the parameter's record list is emptied rather than
		// refilled.
		parameter.getCodesetRecords().clear();
		parameter.setMeanType((MeanType) comboBoxMean.getSelectedItem());
		parameter.setNormRangeMin(((Number) spinnerMin.getValue()).doubleValue());
		parameter.setNormRangeMax(((Number) spinnerMax.getValue()).doubleValue());
		parameter.setEnabled(isEnabled());
	}

	@Override
	public VerifyingStatus verify() {
		// Equal bounds pass; only a minimum strictly above the maximum fails, for example 3
		// against 0.3.
		if (((Number) spinnerMin.getValue()).doubleValue() > ((Number) spinnerMax.getValue()).doubleValue()) {
			return new VerifyingStatus(false, "Wrong Factor Range", "Maximum factor value must exceed the minimum factor value.");
		}

		return new VerifyingStatus(true);
	}

	private JPanel createPositiveCustomSelectorAndSavePanel(JPanel headPanel) {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

		JPanel customSelectorPanel = createCustomPosSelectorPanel(headPanel);
		JButton saveAsDefaultButton = new JButton("Save as default");
		saveAsDefaultButton.addActionListener(e -> {
			// TODO: implement me!!!
		});
		JPanel saveAsDefaultPanel = new JPanel();
		JLabel saveAsDefaultLabel = new JLabel(" for experiments.");

		saveAsDefaultPanel.setLayout(new BorderLayout());
		saveAsDefaultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		saveAsDefaultPanel.add(saveAsDefaultButton, BorderLayout.WEST);
		saveAsDefaultPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);

		mainPanel.add(customSelectorPanel, BorderLayout.CENTER);

		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		wrapper.add(saveAsDefaultPanel, BorderLayout.WEST);
		mainPanel.add(wrapper, BorderLayout.SOUTH);

		return mainPanel;
	}

	private JPanel createCustomPosSelectorPanel(JPanel headPanel) {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

		// Text width is the head panel's preferred width minus 95, for example 320 minus 95 gives
		// 225; the HTML body width makes each label wrap at that size.
		int radioButtonTextWidth = (int) (headPanel.getPreferredSize().getWidth() - 95);
		radioButtonAllPos = new JRadioButton("<html><body style='width: " + radioButtonTextWidth + "px;'>" +
				"<b>All</b> to use all measured counts for POS control ERCC normalization</body></html>\"");
		radioButtonTop3 = new JRadioButton("<html><body style='width: " + radioButtonTextWidth + "px;'>" +
				"<b>Top 3</b> to use the 3 highest counts for POS control ERCC normalization</body></html>\"");

		// The group makes the two buttons mutually exclusive, so selecting one clears the other.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioButtonTop3);
		buttonGroup.add(radioButtonAllPos);

		// Zero insets remove the default button padding on both radio buttons.
		Insets radioInsets = new Insets(0, 0, 0, 0);
		radioButtonTop3.setMargin(radioInsets);
		radioButtonTop3.setOpaque(false);

		radioButtonAllPos.setMargin(radioInsets);
		radioButtonAllPos.setOpaque(false);

		mainPanel.add(new JLabel("Select"), JideBoxLayout.FIX);
		mainPanel.add(radioButtonTop3, JideBoxLayout.FIX);
		mainPanel.add(Box.createVerticalStrut(3));
		mainPanel.add(radioButtonAllPos, JideBoxLayout.FIX);
		mainPanel.add(Box.createVerticalStrut(5));

		return mainPanel;
	}
}
