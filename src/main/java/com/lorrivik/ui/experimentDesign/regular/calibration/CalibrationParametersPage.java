/*
 * Swaps a wizard page between CodeSet calibration and SNV probe calibration, depending on whether
 * the model holds the SNV analyte type, and hosts a calibration parameters panel built by a
 * factory. The panel is rebuilt only when pageOpened sees changed data, and isPageValid and
 * pageClosed both push its values into the model first. The page offers Finish instead of Next
 * when the model has exactly one condition.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.dialog.ButtonEvent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.regular.calibration.impl.AbstractCalibrationParametersPanel;
import com.lorrivik.ui.experimentDesign.regular.calibration.impl.CalibrationParametersPanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CalibrationParametersPage extends ExperimentDesignPage {
    private static final String PROBE_CALIBRATION_TEXT = "Select SNV reference samples to calibrate variant probe counts.\n" +
            "All 10 reference sample lanes from at least one SNV reference run cartridge must be selected.\n" +
            "SNV experiment samples and reference samples  must belong to same Batch ID if Batch ID is entered in the Raw data table.\n" +
            "Review and if desired, adjust fold change and p-value threshold criteria to determine detection of variant probes.";
    private static final String CODESET_CALIBRATION_TEXT = "Select one or more calibration samples to normalize across CodeSets.";

    private JPanel content;

    private AbstractCalibrationParametersPanel parametersPanel;

    public CalibrationParametersPage(ExperimentDesignModel model) {
        // Starts with the CodeSet title and text; pageOpened may switch them to the probe
        // calibration wording.
        super(model, "CodeSet Calibration", CODESET_CALIBRATION_TEXT);
    }

    /**
     * The panel stays empty until pageOpened adds the parameters panel, so this must run before
     * pageOpened.
     */
    public JComponent createWizardContent() {
        content = new JPanel(new BorderLayout());
        return content;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        // Unchanged data keeps the existing panel and any values the user entered in it.
        if (isDataChanged(model)) {
            if (getModel().containsSNVAnalyteType()) {
                setTitle("Probe Calibration and variant detection");
                setDescription(PROBE_CALIBRATION_TEXT);
            } else {
                setTitle("CodeSet Calibration");
                setDescription(CODESET_CALIBRATION_TEXT);
            }
            setLanes(model.getLanes());
            // Removes the previous parameters panel so only the newly built one sits in the
            // centre.
            content.removeAll();
            CalibrationParametersPanelFactory factory = new CalibrationParametersPanelFactory();
            parametersPanel = factory.getCalibrationParametersPanel(model);
            content.add(parametersPanel, BorderLayout.CENTER);
        }
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // Copies the panel's inputs into the model before checking them; needs parametersPanel,
        // which exists only after pageOpened has seen changed data.
        parametersPanel.updateModel();
        return parametersPanel.isPanelValid();
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        parametersPanel.updateModel();
    }

    @Override
    public void setupWizardButtons() {
        if (isFinishPage()) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
        } else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        }
        // BACK is always enabled, whichever branch ran.
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    }

    private boolean isFinishPage() {
        // Exactly one condition makes this the last page; zero, two or more conditions leave Next
        // enabled.
        return getModel().getConditions().size() == 1;
    }
}
