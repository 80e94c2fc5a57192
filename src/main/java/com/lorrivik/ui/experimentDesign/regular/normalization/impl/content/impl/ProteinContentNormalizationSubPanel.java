/*
 * Lets the user choose between two protein content normalization modes, standard and input
 * calibration, and passes each lifecycle call to the matching sub-panel. createContent stacks a
 * two-option selector above a CardLayout panel that holds one sub-panel per mode, and the
 * selector's listeners switch the visible card. initialize must run after createContent, because
 * it uses the selector and sub-panels built there. It initializes both sub-panels, then picks the
 * starting mode from the saved parameter or from the preferences. verify and updateModel then act
 * on whichever mode the selector reports as chosen.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.InterfaceType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.ContentNormalizationPanelSelector;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProteinContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {

    /**
     * Holds both sub-panels as cards keyed by ViewId names; only one is visible at a time.
     */
    private JPanel contentPanel;

    private ContentNormalizationPanelSelector panelSelector;


    private ProteinStandardContentNormalizationSubPanel standardContentNormalizationSubPanel;

    private ProteinInputCalibrationContentNormalizationSubPanel inputCalibrationContentNormalizationSubPanel;


    public ProteinContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

        // The first listener belongs to the "Standard" option and the second to "Input
        // Calibration"; each shows the card for its mode.
        panelSelector = new ContentNormalizationPanelSelector(model,analyteType, "Standard", "Input Calibration",
                e -> activateView(ViewId.STANDARD),
                e -> activateView(ViewId.INPUT_CALIBRATION));
        // "fix" keeps the selector at its preferred height, while the card panel added with "vary"
        // takes the remaining space.
        mainPanel.add(panelSelector, "fix");


        contentPanel = new JPanel();
        contentPanel.setLayout(new CardLayout());

        standardContentNormalizationSubPanel = new ProteinStandardContentNormalizationSubPanel(getPanelParams());
        contentPanel.add(standardContentNormalizationSubPanel, ViewId.STANDARD.name());

        inputCalibrationContentNormalizationSubPanel = new ProteinInputCalibrationContentNormalizationSubPanel(getPanelParams());
        contentPanel.add(inputCalibrationContentNormalizationSubPanel, ViewId.INPUT_CALIBRATION.name());

        mainPanel.add(contentPanel, "vary");

        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);
        standardContentNormalizationSubPanel.initialize(analyteTypeDetails, parameter, properties);
        inputCalibrationContentNormalizationSubPanel.initialize(analyteTypeDetails, parameter, properties);

        // Saved data wins over preferences: non-empty user-defined factors choose the advanced
        // (input calibration) option, otherwise non-empty codeset records choose standard. Only
        // when both are empty does the preference decide, and null properties fall back to
        // standard.
        if (!parameter.getUserDefinedFactors().isEmpty()) {
            panelSelector.selectAdvanced();
        } else if (!parameter.getCodesetRecords().isEmpty()) {
            panelSelector.selectStandard();
        } else {
            if (properties != null) {
                if (properties.getContentNormalizationType() == InterfaceType.ADVANCED) {
                    panelSelector.selectAdvanced();
                } else {
                    panelSelector.selectStandard();
                }
            } else {
                panelSelector.selectStandard();
            }
        }

    }


    @Override
    public void switchOffOnStartUp() {
        standardContentNormalizationSubPanel.switchOffOnStartUp();
        inputCalibrationContentNormalizationSubPanel.switchOffOnStartUp();
    }

    @Override
    public VerifyingStatus verify() {
        if (panelSelector.isStandardSelected()) {
            return standardContentNormalizationSubPanel.verify();
        } else if (panelSelector.isAdvancedSelected()) {
            return inputCalibrationContentNormalizationSubPanel.verify();
        }
        // If the selector reports neither option, nothing is checked and the panel passes.
        return new VerifyingStatus(true);
    }

    @Override
    public void updateModel() {
        // The unselected mode's sub-panel is reset before the chosen one writes back. Because
        // initialize picks the mode from whichever saved collection is non-empty, data left over
        // from the other mode would steer that choice; for example, the standard panel's reset
        // clears the codeset records.
        if (panelSelector.isStandardSelected()) {
            inputCalibrationContentNormalizationSubPanel.resetModel();
            standardContentNormalizationSubPanel.updateModel();
        } else if (panelSelector.isAdvancedSelected()) {
            standardContentNormalizationSubPanel.resetModel();
            inputCalibrationContentNormalizationSubPanel.updateModel();
        }
    }



    /**
     * The card names used here must match the keys used when the sub-panels were added in
     * createContent.
     */
    private void activateView(ViewId viewId) {
        ((CardLayout) contentPanel.getLayout()).show(contentPanel, viewId.name());
    }


    private enum ViewId {
        STANDARD,
        INPUT_CALIBRATION,
    }
}
