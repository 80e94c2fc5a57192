/*
 * Combines two lot-to-lot calibration sub-panels as two tabs on the right side: one for the
 * model's analytes other than SYSTEM and SNV, and one for SNV. Validation consults the sub-panels
 * only while the inherited enable-all check box is selected. updateModel has each sub-panel update
 * the model in turn and collects what the model holds after each call into one list, so
 * createContent must run before either method.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel where the user defines the lot-to-lot calibration options, with one tab
 * for the non-SNV analytes and one tab for the SNV analytes.
 */
public class MixedLotToLotCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

	/**
	 * Both sub-panels are created in createContent and later read by isPanelValid and updateModel,
	 * so they are null until createContent has run.
	 */
	private LotToLotCalibrationParameterPanel lotToLotCalibrationParameterPanel;
	private SNVLotToLotCalibrationParameterPanel snvLotToLotCalibrationParameterPanel;


	public MixedLotToLotCalibrationParameterPanel(ExperimentDesignModel model) {
		super(model);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel(new BorderLayout(5, 10));

		lotToLotCalibrationParameterPanel = new LotToLotCalibrationParameterPanel(this.model,true);
		lotToLotCalibrationParameterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		snvLotToLotCalibrationParameterPanel = new SNVLotToLotCalibrationParameterPanel(this.model,true);
		snvLotToLotCalibrationParameterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		JideTabbedPane tabbedPane = new TabbedPane();
		tabbedPane.setTabPlacement(JideTabbedPane.RIGHT);
		List<AnalyteType> analyteTypes = model.getAnalyteTypes();
		// The first tab's title comes from the model's analyte types, with SYSTEM and SNV passed
		// as the types to leave out. The second tab always uses the SNV label, whatever analytes
		// the model holds.
		tabbedPane.addTab(AnalyteTypeUtil.getPanelNameExceptAnalyteTypes(analyteTypes, AnalyteType.SYSTEM, AnalyteType.SNV), lotToLotCalibrationParameterPanel);
        tabbedPane.addTab(AnalyteType.SNV.getLabel(), snvLotToLotCalibrationParameterPanel);


        Font font = tabbedPane.getFont();
        // Derives a bold copy of the pane's current font by overriding only the weight attribute,
        // which keeps its family and size.
        tabbedPane.setFont(font.deriveFont(Collections.<TextAttribute, Object>singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD)));
        tabbedPane.setTabInsets(new Insets(5, 5, 5, 5));
        tabbedPane.setFocusable(false);
        tabbedPane.setBoldActiveTab(true);



        mainPanel.add(tabbedPane, BorderLayout.CENTER);

		return mainPanel;
	}

	@Override
	public boolean isPanelValid() {
		boolean valid = true;
		
		// With enable-all cleared, the panel is valid without asking either sub-panel. With it
		// selected, the && means the SNV sub-panel is not checked once the first sub-panel fails.
		if (checkBoxEnableAll.isSelected()) {
			valid = lotToLotCalibrationParameterPanel.isPanelValid();
			valid = valid && snvLotToLotCalibrationParameterPanel.isPanelValid();
		}
		return valid;
	}

	@Override
	public void updateModel() {
		List<CalibrationParameter> calibrationParameters = new ArrayList<>();
		// Order matters: each sub-panel's updateModel is followed at once by a copy of the model's
		// current list, so the first sub-panel's parameters are captured before the second one
		// writes. The combined list, with non-SNV entries first, then replaces whatever the second
		// sub-panel left in the model.
		lotToLotCalibrationParameterPanel.updateModel();
		calibrationParameters.addAll(model.getCalibrationParameters());
		snvLotToLotCalibrationParameterPanel.updateModel();
		calibrationParameters.addAll(model.getCalibrationParameters());
		model.setCalibrationParameters(calibrationParameters);
	}
}
