/*
 * Shows the lot-to-lot calibration step as one tab per distinct batch id among the model's lanes.
 * Each tab has a reference-sample dual table and a checkbox that marks its batch as the reference.
 * createContent builds them and preselects a reference, and isPanelValid requires a selection in
 * every table while calibration is enabled. updateModel writes each table's lanes, the enable
 * state and the reference flag into the calibration parameter at the same index. Both later
 * methods read the arrays createContent fills, so it has to run first.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.LaneUtil;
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

public class LotToLotCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

    /**
     * Indexed by the batch's position in the unique batch id list, filled in createContent.
     */
    private DualTable[] referenceTables;
    private JCheckBox[] checkboxReferences;

    public LotToLotCalibrationParameterPanel(ExperimentDesignModel model) {
        super(model, CalibrationType.LOT_TO_LOT, null);
    }

    /**
     * Same as the one-argument constructor, but forwards disableCheckBox to the superclass.
     */
    public LotToLotCalibrationParameterPanel(ExperimentDesignModel model, boolean disableCheckBox) {
        super(model, CalibrationType.LOT_TO_LOT, null, disableCheckBox);
    }

    @Override
    public JComponent createContent() {
        JPanel mainContentPanel = new JPanel(new BorderLayout(5, 10));

        JideTabbedPane tabbedPane = new TabbedPane();

        List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        int setCount = batchIds.size();
        checkboxReferences = new JCheckBox[setCount];
        referenceTables = new DualTable[setCount];
        int index = 0;

        // index advances once per batch id, keeping the checkbox, table and tab of one batch at
        // the same position.
        for (String batchId : batchIds) {
            String batchIdCheckboxString = "Use as Reference Batch " + batchId;
            checkboxReferences[index] = new JCheckBox(batchIdCheckboxString);
            checkboxReferences[index].addActionListener(new CheckBoxListener(checkboxReferences));

            JPanel tabPanel = new JPanel();
            tabPanel.setLayout(new JideBoxLayout(tabPanel, JideBoxLayout.Y_AXIS, 10));
            // Unlike the cross-RLF panel, the table is chosen by batch id rather than by codeset
            // id.
            referenceTables[index] = initReferenceTable(getModel(), batchId, false);
            referenceTables[index].setBorder(EMPTY_BORDER);
            tabPanel.add(referenceTables[index], JideBoxLayout.VARY);
            tabPanel.add(checkboxReferences[index], JideBoxLayout.FIX);
            tabPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

            tabbedPane.addTab(batchId, tabPanel);
            index++;
        }

        // if editing existing experiment mark as reference the one related to the experiment
        // latest mark as baseFlag in list of parameters
        Experiment experiment = getModel().getExperiment();
        // For a saved experiment, the index of the baseline-flagged parameter picks the reference
        // checkbox, and -1 falls back to the first batch. New experiments start with the first
        // batch, so the lanes must yield at least one batch id.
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

    @Override
    public boolean isPanelValid() {

        ExperimentDesignModel model = getModel();
        ExperimentWizard wizard = model.getWizard();

        // Apart from the warning text, this matches the cross-RLF check: nothing is checked while
        // calibration is disabled, the first empty table fails, then the optional expressed-genes
        // dialog must be accepted.
        if (checkBoxEnableAll.isSelected()) {
            for (DualTable referenceTable : referenceTables) {
                if (referenceTable.getSelectedIndices().length == 0) {
                    wizard.showWarning("No Lot To Lot calibration sample selected.",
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
        ExperimentDesignModel model = getModel();

        // Batch ids are recomputed from the model's lanes instead of reusing the array lengths.
        // The loop relies on this list matching, in size and order, the one used in createContent,
        // since tables and parameters are read by the same index i.
        List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        for (int i = 0; i < batchIds.size(); i++) {
            List<LaneSample> lanes = new ArrayList<>();

            for (Object obj : referenceTables[i].getSelectedValues()) {
                LaneRow laneRow = (LaneRow) obj;
                lanes.add(laneRow.getLaneSample());
            }

            // Parameter i must belong to batch i, and the list needs at least as many entries as
            // there are batches.
            calibrationParameters.get(i).setLanes(lanes);
            // A ticked but disabled enable-all checkbox writes false here.
            calibrationParameters.get(i).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());

            // The baseline flag follows the reference checkbox, so only the selected batch keeps
            // it.
            calibrationParameters.get(i).setBaselineFlag(checkboxReferences[i].isSelected());
        }

        // Stores the updated list on the model after every batch has been written.
        model.setCalibrationParameters(calibrationParameters);
    }
}
