/*
 * Combines the cross-RLF panel for non-SNV analytes and the SNV cross-RLF panel as two tabs on the
 * right of one panel. Validation and model updates are delegated to the two child panels in turn.
 * The calibration parameters each child writes to the model are concatenated into one list.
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

public class MixedCrossRLFCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

    /**
     * Both children are created in createContent, so isPanelValid and updateModel need it to have
     * run first.
     */
    private CrossRLFCalibrationParameterPanel crossRLFCalibrationParameterPanel;
    private SNVCrossRLFCalibrationParameterPanel snvCrossRLFCalibrationParameterPanel;

    public MixedCrossRLFCalibrationParameterPanel(ExperimentDesignModel model) {
        super(model);
    }

    @Override
    public JComponent createContent() {
        JPanel mainContentPanel = new JPanel(new BorderLayout(5, 10));

        // Each child is built with true for the checkbox flag its superclass receives.
        crossRLFCalibrationParameterPanel = new CrossRLFCalibrationParameterPanel(model, true);
        crossRLFCalibrationParameterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        snvCrossRLFCalibrationParameterPanel = new SNVCrossRLFCalibrationParameterPanel(model, true);
        snvCrossRLFCalibrationParameterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JideTabbedPane tabbedPane = new TabbedPane();
        tabbedPane.setTabPlacement(JideTabbedPane.RIGHT);
        List<AnalyteType> analyteTypes = model.getAnalyteTypes();
        // The first tab is named from the model's analyte types leaving out SYSTEM and SNV; the
        // second uses the SNV label.
        tabbedPane.addTab(AnalyteTypeUtil.getPanelNameExceptAnalyteTypes(analyteTypes, AnalyteType.SYSTEM, AnalyteType.SNV), crossRLFCalibrationParameterPanel);
        tabbedPane.addTab(AnalyteType.SNV.getLabel(), snvCrossRLFCalibrationParameterPanel);
        Font defaultFont = tabbedPane.getFont();
        // Derives a bold copy of the pane's default font instead of naming a font.
        tabbedPane.setFont(defaultFont.deriveFont(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD)));
        tabbedPane.setTabInsets(new Insets(5, 5, 5, 5));
        tabbedPane.setFocusable(false);
        tabbedPane.setBoldActiveTab(true);

        mainContentPanel.add(tabbedPane, BorderLayout.CENTER);

        return mainContentPanel;
    }

    @Override
    public boolean isPanelValid() {
        boolean panelValid = true;
        // A failing cross-RLF child stops the check before the SNV child shows any warning or
        // dialog.
        if (checkBoxEnableAll.isSelected()) {
            panelValid = crossRLFCalibrationParameterPanel.isPanelValid()
                    && snvCrossRLFCalibrationParameterPanel.isPanelValid();
        }
        return panelValid;
    }

    @Override
    public void updateModel() {
        // The cross-RLF child ends by setting the model's parameter list, so that list is copied
        // right after its call, and the same is done after the SNV child. The result holds the
        // cross-RLF parameters first, then the SNV ones.
        List<CalibrationParameter> calibrationParameters = new ArrayList<>();

        crossRLFCalibrationParameterPanel.updateModel();
        calibrationParameters.addAll(model.getCalibrationParameters());

        snvCrossRLFCalibrationParameterPanel.updateModel();
        calibrationParameters.addAll(model.getCalibrationParameters());

        model.setCalibrationParameters(calibrationParameters);
    }
}
