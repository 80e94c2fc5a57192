/*
 * Shows one tab per set of the model's single codeset for sample-reference calibration, each with
 * its own lane table and a check box that marks that set as the reference. The arrays of tables
 * and check boxes are indexed by set. updateModel pairs index i with the i-th calibration
 * parameter, so the parameter list needs at least as many entries as there are sets. createContent
 * must run before isPanelValid or updateModel, because both arrays are created there.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CalibrationType;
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

public class MultiplexedCalibrationParameterPanel extends AbstractCalibrationParametersPanel {
    /**
     * Both arrays have one entry per set, with index 0 for the first set.
     */
    private DualTable[] referenceTables;
    private JCheckBox[] checkboxReferences;

    public MultiplexedCalibrationParameterPanel(ExperimentDesignModel model) {
        super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, null);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel(new BorderLayout(5, 10));

        JideTabbedPane tabbedPane = new TabbedPane();
        final int setCount = getModel().getSingleCodeset().getSetCount();

        checkboxReferences = new JCheckBox[setCount];
        referenceTables = new DualTable[setCount];

        for (int i = 0; i < setCount; i++) {
            // Labels count from one: with three sets the tabs read Set1 to Set3 and the boxes Use
            // as Reference: Set1 to Set3, while the array indices run from 0 to 2.
            String text = "Use as Reference: Set" + (i + 1);
            checkboxReferences[i] = new JCheckBox(text);
            // Every listener gets the same array, which is filled as the loop runs and is complete
            // when the loop ends.
            checkboxReferences[i].addActionListener(new CheckBoxListener(checkboxReferences));

            JPanel tabContentPanel = new JPanel();
            tabContentPanel.setLayout(new JideBoxLayout(tabContentPanel, JideBoxLayout.Y_AXIS, 10));

            // The set index i is passed, so table i belongs to set i.
            referenceTables[i] = initReferenceTable(getModel(), i, false);
            referenceTables[i].setBorder(EMPTY_BORDER);

            tabContentPanel.add(referenceTables[i], JideBoxLayout.VARY);
            tabContentPanel.add(checkboxReferences[i], JideBoxLayout.FIX);
            tabContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

            tabbedPane.addTab("Set" + (i + 1), tabContentPanel);
        }

        final Experiment experiment = getModel().getExperiment();
        // A persisted experiment, or one that already holds calibration parameters, restores the
        // reference from the index CalibrationParameterUtil computes from the parameters; that
        // index must lie between 0 and setCount - 1. A new experiment defaults to the first set,
        // which needs a set count of at least one.
        if (experiment.isPersisted() || !experiment.getCalibrationParameters().isEmpty()) {
            checkboxReferences[CalibrationParameterUtil.getBaseSubcodeIndex(calibrationParameters)].setSelected(true);
        } else {
            checkboxReferences[0].setSelected(true);
        }

        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(createAlertPanel(), BorderLayout.SOUTH);

        return mainPanel;
    }

    @Override
    public boolean isPanelValid() {
        final ExperimentDesignModel model = getModel();
        final ExperimentWizard wizard = model.getWizard();

        if (checkBoxEnableAll.isSelected()) {
            // Every set needs a selected lane; the first empty table shows the warning and returns
            // false without checking the rest.
            for (DualTable referenceTable : referenceTables) {
                if (referenceTable.getSelectedIndices().length == 0) {
                    wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
                    return false;
                }
            }

            if (checkBoxExpressedGeneDialog.isSelected()) {
                // The dialog runs only after all tables pass, and a false result from showDialog
                // blocks the step.
                final ExpressedGenesDialog dialog = new ExpressedGenesDialog(model, ((Number) warningThresholdSpinner.getValue()).floatValue());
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
        // The loop is bounded by the number of sets, not by the parameter list's size, so any
        // parameters beyond setCount are not touched here.
        for (int i = 0; i < checkboxReferences.length; i++) {
            final List<LaneSample> customLanes = new ArrayList<>();

            for (Object laneRow : referenceTables[i].getSelectedValues()) {
                customLanes.add(((LaneRow) laneRow).getLaneSample());
            }

            calibrationParameters.get(i).setLanes(customLanes);
            // Enabled only when the enable-all box is both enabled and selected, and each set's
            // parameter gets the same value.
            calibrationParameters.get(i).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());

            // The baseline flag follows the set checkbox, so it is cleared for sets that are no
            // longer selected.
            calibrationParameters.get(i).setBaselineFlag(checkboxReferences[i].isSelected());

        }
        model.setCalibrationParameters(calibrationParameters);
    }
}
