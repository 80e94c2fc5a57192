/*
 * Builds one tab per batch found in the model's lanes for lot-to-lot calibration. Each tab holds a
 * lane table, a reference-set selector and a check box that marks that batch as the reference
 * batch. Calibration parameters are looked up by batch id, and each batch's widgets are kept in a
 * second map with the same keys, which isPanelValid and updateModel walk again using the lanes'
 * unique batch ids. createContent must run before validation or update, because both maps are
 * created there.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.calibration.CheckBoxListener;
import com.lorrivik.ui.experimentDesign.regular.calibration.ExpressedGenesDialog;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

public class Multiplexed32LotToLotCalibrationParametersPanel extends AbstractMultiplexedLotToLotCalibrationParametersPanel {
    /**
     * Keyed by batch id and filled in createContent with one entry per unique lane batch id.
     */
    private Map<String, BatchComponents> batchIdToComponentsMap;
    /**
     * Holds the same CalibrationParameter objects as the inherited list, so a value set through
     * this map changes the list that updateModel hands to the model. If two parameters share a
     * batch id, the later one in the list replaces the earlier.
     */
    private Map<String, CalibrationParameter> calibrationParametersMap;


    Multiplexed32LotToLotCalibrationParametersPanel(ExperimentDesignModel model) {
        super(model, CalibrationType.LOT_TO_LOT, null);
    }

    @Override
    public JComponent createContent() {
        batchIdToComponentsMap = new HashMap<>();
        calibrationParametersMap = new HashMap<>();
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            final String batchId = calibrationParameter.getBatchId();
            calibrationParametersMap.put(batchId, calibrationParameter);
        }

        JPanel mainPanel = new JPanel(new BorderLayout(5, 10));

        JideTabbedPane lotToLotTabbedPane = new TabbedPane();
        // Tabs appear in the order of this list, and the same list decides which batch is the
        // default reference further down.
        List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        final int setCount = getModel().getSingleCodeset().getSetCount();

        JCheckBox[] batchCheckboxReferences = new JCheckBox[batchIds.size()];
        for (int i = 0; i < batchIds.size(); i++) {
            String batchId = batchIds.get(i);
            // Every batch id from the lanes needs a matching parameter: a missing one gives null
            // here, and getBaselineNumber below would then throw a NullPointerException.
            CalibrationParameter calibrationParameter = calibrationParametersMap.get(batchId);
            JideTabbedPane tabbedPane = new TabbedPane();
            tabbedPane.setTabPlacement(JideTabbedPane.RIGHT);

            Font font = tabbedPane.getFont();
            // The weight is raised to bold and every other font attribute is kept.
            tabbedPane.setFont(font.deriveFont(Collections.<TextAttribute, Object>singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD)));
            tabbedPane.setTabInsets(new Insets(5, 5, 5, 5));
            tabbedPane.setFocusable(false);
            tabbedPane.setBoldActiveTab(true);

            String[] setOptions = new String[setCount];

            for (int setIndex = 0; setIndex < setCount; setIndex++) {
                setOptions[setIndex] = NameUtil.getSampleColumnName(setCount, setIndex, false);
            }

            JComboBox referenceSetSelector = new JComboBox(setOptions);
            // The baseline number doubles as the combo index, so it must lie between -1 and
            // setCount - 1.
            referenceSetSelector.setSelectedIndex((int) calibrationParameter.getBaselineNumber());

            JPanel referenceSetSelectorPanel = new JPanel();
            referenceSetSelectorPanel.setLayout(new JideBoxLayout(referenceSetSelectorPanel, JideBoxLayout.X_AXIS, 5));
            referenceSetSelectorPanel.add(new JLabel("Use as Reference:"), JideBoxLayout.FIX);
            referenceSetSelectorPanel.add(referenceSetSelector, JideBoxLayout.FIX);

            JPanel tabContentPanel = new JPanel();
            tabContentPanel.setLayout(new JideBoxLayout(tabContentPanel, JideBoxLayout.Y_AXIS, 10));

            // Each batch gets its own table, created with index 0 and this batch's id, and stored
            // in the batch's components so validation can check its selection.
            DualTable referenceTable = initReferenceTable(getModel(), 0, batchId);
            referenceTable.setBorder(EMPTY_BORDER);

            tabContentPanel.add(referenceTable, JideBoxLayout.VARY);

            tabContentPanel.add(referenceSetSelectorPanel, JideBoxLayout.FIX);
            tabContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

            tabbedPane.addTab("All Sets", tabContentPanel);

            JCheckBox batchCheckboxReference = new JCheckBox("Use as Reference: Batch " + batchId);
            // Every listener receives the same array, which is still being filled while the loop
            // runs. It is complete once the loop ends, before the panel is returned.
            batchCheckboxReference.addActionListener(new CheckBoxListener(batchCheckboxReferences));
            batchCheckboxReferences[i] = batchCheckboxReference;

            // Groups this batch's table, selector and check box under its id; isPanelValid and
            // updateModel reach the widgets only through this map.
            batchIdToComponentsMap.put(batchId, new BatchComponents(referenceTable, referenceSetSelector, batchCheckboxReference));

            final JPanel batchCheckboxReferencePanel = new JPanel();
            batchCheckboxReferencePanel.setLayout(new JideBoxLayout(batchCheckboxReferencePanel, JideBoxLayout.X_AXIS, 5));
            batchCheckboxReferencePanel.setBorder(new EmptyBorder(8, 8, 8, 8));
            batchCheckboxReferencePanel.add(batchCheckboxReference, JideBoxLayout.FIX);

            final JPanel tabPanel = new JPanel();
            tabPanel.setLayout(new JideBoxLayout(tabPanel, JideBoxLayout.Y_AXIS, 0));
            tabPanel.add(tabbedPane, JideBoxLayout.VARY);
            tabPanel.add(batchCheckboxReferencePanel, JideBoxLayout.FIX);

            lotToLotTabbedPane.addTab(batchId, tabPanel);
        }

        final Experiment experiment = getModel().getExperiment();
        // An experiment that is persisted or already has calibration parameters restores the
        // reference batch from the first parameter found with the batch baseline flag set. HashMap
        // iteration order is unspecified, so if several parameters are flagged, which one wins is
        // not fixed; if none is flagged, no box is checked. Otherwise the first batch id is
        // chosen, which requires at least one batch.
        if (experiment.isPersisted() || !experiment.getCalibrationParameters().isEmpty()) {
            for (String batchId : calibrationParametersMap.keySet()) {
                final CalibrationParameter calibrationParameter = calibrationParametersMap.get(batchId);

                if (calibrationParameter.isBatchBaselineFlag()) {
                    final BatchComponents batchComponents = batchIdToComponentsMap.get(batchId);
                    // setSelected fires no ActionEvent, so the CheckBoxListener does not run for
                    // this programmatic selection.
                    batchComponents.getBatchCheckboxReference().setSelected(true);
                    break;
                }
            }
        } else {
            batchIdToComponentsMap.get(batchIds.get(0)).getBatchCheckboxReference().setSelected(true);
        }

        mainPanel.add(lotToLotTabbedPane, BorderLayout.CENTER);
        mainPanel.add(createAlertPanel(), BorderLayout.SOUTH);

        return mainPanel;
    }

    @Override
    public boolean isPanelValid() {
        final ExperimentDesignModel model = getModel();
        final ExperimentWizard wizard = model.getWizard();

        if (checkBoxEnableAll.isSelected()) {
            final List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
            for (String batchId : batchIds) {
                BatchComponents batchComponents = batchIdToComponentsMap.get(batchId);

                // Every batch must have at least one selected lane; the first empty batch shows
                // the warning and ends the check.
                if (batchComponents.getReferenceTable().getSelectedIndices().length == 0) {
                    wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
                    return false;
                }
            }

            if (checkBoxExpressedGeneDialog.isSelected()) {
                // The dialog is shown once for all batches, after every batch has passed, and a
                // false result from showDialog blocks the step.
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
        // The superclass update runs first, and each batch's parameter is then set from its own
        // widgets.
        super.updateModel();

        final List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        for (String batchId : batchIds) {
            final BatchComponents batchComponents = batchIdToComponentsMap.get(batchId);
            final JCheckBox batchCheckboxReference = batchComponents.getBatchCheckboxReference();
            final CalibrationParameter calibrationParameter = calibrationParametersMap.get(batchId);
            final List<LaneSample> customLanes = new ArrayList<>();

            // The selected rows are LaneRow objects, and their lane samples become the parameter's
            // lane list; no selection gives an empty list.
            for (Object laneRow : batchComponents.getReferenceTable().getSelectedValues()) {
                customLanes.add(((LaneRow) laneRow).getLaneSample());
            }

            calibrationParameter.setLanes(customLanes);
            // Enabled only when the enable-all box is both enabled and selected, and every batch
            // gets the same value.
            calibrationParameter.setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());
            calibrationParameter.setBaselineNumber(batchComponents.getReferenceSetSelector().getSelectedIndex());

            // The flag follows the check box, so only the batch currently picked stays flagged.
            calibrationParameter.setBatchBaselineFlag(batchCheckboxReference.isSelected());

        }

        // The inherited list is passed rather than the map; the per-batch changes appear in it
        // because both hold the same parameter objects.
        model.setCalibrationParameters(calibrationParameters);
    }

    /**
     * Holds the three widgets built for one batch, with Lombok generating the constructor, getters
     * and setters. As an inner class, each instance keeps a reference to the enclosing panel.
     */
    @AllArgsConstructor
    @Getter
    @Setter
    @NoArgsConstructor
    private class BatchComponents {
        private DualTable referenceTable;
        private JComboBox referenceSetSelector;
        private JCheckBox batchCheckboxReference;
    }
}
