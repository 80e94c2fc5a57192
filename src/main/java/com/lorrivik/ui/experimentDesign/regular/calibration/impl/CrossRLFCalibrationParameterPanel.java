/*
 * Shows the cross-RLF sample reference calibration step as one tab per codeset, each holding a
 * reference-sample dual table and a checkbox that names that codeset as the reference.
 * createContent builds the tables and checkboxes and preselects one reference checkbox.
 * isPanelValid checks the selections. updateModel then copies each tab's chosen lanes, the enable
 * state and the reference flag into the calibration parameter at the same position. createContent
 * must run before the other two, since they read the arrays it fills.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.calibration.CheckBoxListener;
import com.lorrivik.ui.experimentDesign.regular.calibration.ExpressedGenesDialog;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CrossRLFCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

    /**
     * Parallel arrays indexed by codeset position in the model, sized in createContent and null
     * until then.
     */
    private DualTable[] referenceTables;
    private JCheckBox[] checkboxReferences;

    public CrossRLFCalibrationParameterPanel(ExperimentDesignModel model) {
        super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, null);
    }

    /**
     * Forwards the flag to the superclass; the mixed cross-RLF panel builds this panel with true.
     */
    public CrossRLFCalibrationParameterPanel(ExperimentDesignModel model, boolean disableCheckBox) {
        super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, null, disableCheckBox);
    }

    @Override
    public JComponent createContent() {
        JPanel mainContentPanel = new JPanel(new BorderLayout(5, 10));

        JideTabbedPane tabbedPane = new TabbedPane();

        int setCount = getModel().getCodesets().size();
        checkboxReferences = new JCheckBox[setCount];
        referenceTables = new DualTable[setCount];

        for (int i = 0; i < setCount; i++) {
            Codeset codeset = getModel().getCodesets().get(i);
            String codesetName = codeset.getCodesetName();

            String codesetCheckboxString = "Use as Reference Codeset " + codesetName;
            checkboxReferences[i] = new JCheckBox(codesetCheckboxString);
            // Every listener is handed the whole checkbox array, not only its own checkbox.
            checkboxReferences[i].addActionListener(new CheckBoxListener(checkboxReferences));

            JPanel tabPanel = new JPanel();
            tabPanel.setLayout(new JideBoxLayout(tabPanel, JideBoxLayout.Y_AXIS, 10));
            // The table is keyed by the codeset's id cast to int, not by its position i in the
            // list.
            referenceTables[i] = initReferenceTable(getModel(), (int) codeset.getId(), false);
            referenceTables[i].setBorder(EMPTY_BORDER);
            tabPanel.add(referenceTables[i], JideBoxLayout.VARY);
            tabPanel.add(checkboxReferences[i], JideBoxLayout.FIX);
            tabPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

            tabbedPane.addTab(codesetName, tabPanel);
        }

        // if editing existing experiment mark as reference the one related to the experiment
        // latest mark as baseFlag in list of parameters
        Experiment experiment = getModel().getExperiment();
        // For a saved experiment, the checkbox at the index of the baseline-flagged parameter is
        // selected, and -1 means none has the flag. New experiments, and saved ones without a
        // baseline, default to the first codeset, which needs at least one codeset to exist.
        if (experiment.isPersisted()) {
            int baseSubcode = CalibrationParameterUtil.getBaseSubcodeIndex(calibrationParameters);
            if (baseSubcode != -1) {
                checkboxReferences[baseSubcode].setSelected(true);
            } else {
                // no baseline found, mark first one
                checkboxReferences[0].setSelected(true);
            }
        } else {
            checkboxReferences[0].setSelected(true);
        }

        mainContentPanel.add(tabbedPane, BorderLayout.CENTER);
        mainContentPanel.add(createAlertPanel(), BorderLayout.SOUTH);

        return mainContentPanel;
    }

    /**
     * Validation applies only while calibration is enabled. Each codeset table then needs at least
     * one selected sample, and the first empty table stops the check after one warning. If the
     * expressed-genes option is on, the dialog opens with the spinner's threshold, and declining
     * it fails validation.
     */
    @Override
    public boolean isPanelValid() {

        ExperimentDesignModel model = getModel();
        ExperimentWizard wizard = model.getWizard();

        if (checkBoxEnableAll.isSelected()) {
            for (DualTable referenceTable : referenceTables) {
                if (referenceTable.getSelectedIndices().length == 0) {
                    wizard.showWarning("No CodeSet calibration sample selected.",
                            "Selected Samples list cannot be empty.");
                    return false;
                }
            }

            if (checkBoxExpressedGeneDialog.isSelected()) {
                float warningValue = ((Number) warningThresholdSpinner.getValue()).floatValue();
                ExpressedGenesDialog dialog = new ExpressedGenesDialog(model, warningValue);
                if (!dialog.showDialog()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void updateModel() {
        super.updateModel();

        // Table i is paired with calibrationParameters.get(i) by position, so the parameter list
        // must hold at least one entry per codeset, in tab order.
        for (int i = 0; i < checkboxReferences.length; i++) {
            List<LaneSample> lanes = new ArrayList<>();

            // Selected rows are unwrapped back to their lane samples, replacing whatever lanes the
            // parameter held.
            for (Object obj : referenceTables[i].getSelectedValues()) {
                LaneRow laneRow = (LaneRow) obj;
                lanes.add(laneRow.getLaneSample());
            }

            calibrationParameters.get(i).setLanes(lanes);
            // Enabled needs the enable-all checkbox to be both enabled and ticked, so a ticked but
            // disabled checkbox writes false.
            calibrationParameters.get(i).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());

            // The baseline flag follows the reference checkbox, so only the selected codeset keeps
            // it.
            calibrationParameters.get(i).setBaselineFlag(checkboxReferences[i].isSelected());
        }

        // Writes the edited list back to the model once every codeset has been updated.
        model.setCalibrationParameters(calibrationParameters);
    }
}
