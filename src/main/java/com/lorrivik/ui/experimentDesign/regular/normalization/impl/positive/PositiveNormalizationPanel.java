/*
 * Wraps one positive-control sub-panel, chosen at construction by the multiplexed32 flag, under a
 * switcher titled as step 1 of normalization. initialize sets the switcher from the analyte type
 * and the parameter, then passes the same inputs to the sub-panel. isPanelValid shows the
 * sub-panel's warning through the wizard and blocks when verification fails. updateModel writes
 * the sub-panel's values into the parameter before saving them as preferences.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.positive;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.BaseNormalizationPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PositiveNormalizationPanel extends BaseNormalizationPanel {
	private AbstractPositiveNormalizationSubPanel subPanel;

	public PositiveNormalizationPanel(ExperimentDesignModel model, AnalyteType analyteType,
									  boolean multiplexed, boolean multiplexed32) {
		super(model, analyteType, multiplexed, multiplexed32, "1. Positive Control Normalization");
		add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel(new BorderLayout());

		// Only multiplexed32 decides the sub-panel here; the multiplexed flag goes to the base
		// class and does not affect this choice.
		if (multiplexed32) {
			subPanel = new Multiplexed32PositiveNormalizationSubPanel(model, analyteType);
		} else {
			subPanel = new SystemPositiveNormalizationSubPanel(model, analyteType);
		}

		mainPanel.add(subPanel, BorderLayout.CENTER);

		return mainPanel;
	}

	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
		super.initialize(analyteTypeDetails, parameter, properties);

		// positive normalization is switched off for SNV
		if (analyteTypeDetails.getAnalyteType() == AnalyteType.SNV) {
			switcher.setSelected(false);
			switcher.setEnabled(false);
		} else {
			// Other analyte types take the switch state from the parameter's enabled flag.
			switcher.setSelected(parameter.isEnabled());
		}

		subPanel.initialize(analyteTypeDetails, parameter, properties);

		// Checked after the sub-panel has been filled: an empty System record list overrides the
		// earlier choice and locks the switcher off, so isActive then returns false.
		List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(NormalizationParameter.HousekeepingGenesOption.System);
		if (allCodesetRecords.isEmpty()) {
			switcher.setSelected(false);
			switcher.setEnabled(false);
		}
	}

	@Override
	public boolean isPanelValid() {
		ExperimentWizard wizard = model.getWizard();

		VerifyingStatus verifyingStatus = subPanel.verify();
		if (!verifyingStatus.isValid()) {
			wizard.showWarning(verifyingStatus.getWarningTitle(), verifyingStatus.getWarningMessage());
			return false;
		}

		return true;
	}

	@Override
	public void updateModel() {
		subPanel.updateModel();
		// Order matters: saveProperties reads from the parameter, so it must run after updateModel
		// to store the new values.
		subPanel.saveProperties(model.getApplication().getPreferences());
	}

	@Override
	public void setupDefaultControlsState() {
		ComponentUtil.enableComponentTree(this, switcher.isSelected(), switcher);
	}

	@Override
	public boolean isActive() {
		// Active means the switcher can be used, not that it is selected; SNV or an empty record
		// list makes this false.
		return switcher.isEnabled();
	}
}
