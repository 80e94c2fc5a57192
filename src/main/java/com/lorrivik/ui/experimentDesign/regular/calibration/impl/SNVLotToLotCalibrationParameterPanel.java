/*
 * Builds the SNV lot-to-lot calibration step of the experiment wizard: one tab per unique batch
 * id, each holding a dual table of reference samples, plus a button that applies SNV call
 * thresholds to every batch. Each batch's table is kept in a map keyed by batch id, and
 * calibration parameters are matched to batches by position in the batch id list. Add and remove
 * buttons change the model's additional samples for a batch, then rebuild that batch's table model
 * and freeze those extra rows. updateModel copies each table's selected samples back into the
 * parameters, and isPanelValid checks the selections when calibration is enabled.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.QCDetailsUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;
import com.lorrivik.ui.experimentDesign.regular.calibration.LanesTableModelAdapter;
import com.lorrivik.ui.experimentDesign.regular.calibration.ReferenceSamplesSelectionDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SNVLotToLotCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

    // Filled by createReferenceCalibrationComponent, one entry per batch tab, and read by every
    // later step that needs a batch's table.
    private Map<String, DualTable> batchIdToReferenceTableMap;
    // Despite its name, each value is the full row list behind the rebuilt table: subcode samples
    // followed by the additional samples. freezeAdditionalSamples uses it to turn samples into row
    // indexes, and it has no entry for a batch until that batch's table has been rebuilt at least
    // once.
    private Map<String, List<LaneSample>> batchIdToAdditionalSamplesMap;

    public SNVLotToLotCalibrationParameterPanel(ExperimentDesignModel model) {
        // This constructor always passes true for the last flag. The other constructor lets the
        // caller choose it.
        super(model, CalibrationType.LOT_TO_LOT, AnalyteType.SNV, true);
    }
    
    public SNVLotToLotCalibrationParameterPanel(ExperimentDesignModel model, boolean disableCheckBox) {
        super(model, CalibrationType.LOT_TO_LOT, AnalyteType.SNV, disableCheckBox);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
        // VARY lets the batch tabs take any spare height, while the threshold row stays at its
        // preferred size under it.
        mainPanel.add(createReferenceCalibrationComponent(), JideBoxLayout.VARY);
        mainPanel.add(createAdjustSNVCallThresholdComponent(), JideBoxLayout.FIX);
        return mainPanel;
    }
    
    // Builds the right-aligned button row shown above a batch's table. The parent argument is used
    // only to size and place the selection dialog, and batchId binds both buttons to one tab.
    private JComponent createAddReferenceSamplesFromDifferentRLFComponent(final JComponent parent, final String batchId) {
        JButton addSamplesButton = new JButton();
        addSamplesButton.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the first codeset's RLF state is checked, so the model must have at least
                // one codeset.
                if (model.getCodesets().get(0).isRlfLoaded()) {
                    ReferenceSamplesSelectionDialog addReferenceSamplesDialog = new ReferenceSamplesSelectionDialog(getModel(), batchId, batchId);
                    Dimension size = parent.getSize();
                    // The dialog is narrower and taller than the parent. For example, a 1200x600
                    // parent gives a 1000x780 dialog.
                    size.setSize(size.getWidth() / 1.2, size.getHeight() * 1.3);
                    addReferenceSamplesDialog.setSize(size);
                    addReferenceSamplesDialog.setLocationRelativeTo(parent);
                    Point location = addReferenceSamplesDialog.getLocation();
                    // After centering on the parent, the dialog is moved 45 pixels up, which keeps
                    // it from hanging too low now that it is taller.
                    location.setLocation(location.getX(), location.getY()-45);
                    addReferenceSamplesDialog.setLocation(location);
                    addReferenceSamplesDialog.setVisible(true);
                    if (addReferenceSamplesDialog.getDialogResult() == JOptionPane.OK_OPTION) {
                        // Only the freshly built model is kept. It is put into the table already
                        // registered for this batch, so the tab shows the same component with the
                        // new rows.
                        DualListModel dualListModel = initReferenceTableWithAdditionalSamples(getModel(), batchId).getModel();
                        DualTable referenceTable = batchIdToReferenceTableMap.get(batchId);
                        referenceTable.setModel(dualListModel);
                        
                        // This runs again after the model swap, so that rows of the new model are
                        // frozen on the table that is shown.
                        freezeAdditionalSamples(batchId);
                    }
                } else {
                    model.getWizard().
                        showWarning("No RLF loaded", "Calibration with additional reference samples requires RLF to be loaded.");
                }
            }
        });
        addSamplesButton.setText("Select RCC files from a different RLF");
        addSamplesButton.setToolTipText("Click to include Reference sample files from a different RLF");
        
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(addSamplesButton);
        
        JButton removeSamplesButton = new JButton("Remove RCC files");
        removeSamplesButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                DualTable referenceTable = batchIdToReferenceTableMap.get(batchId);
                // selectedValues holds the rows in the selected list in model order. selectedRows
                // are view indexes, which the sorted table may have reordered.
                Object[] selectedValues = referenceTable.getSelectedValues();
                int[] selectedRows = referenceTable.getSelectedTable().getSelectedRows();
                if (selectedRows.length == 0) {
                    DialogUtil.showWarning(SNVLotToLotCalibrationParameterPanel.this, 
                            "No RCC files selected", "Select RCC files to remove.\n"
                                    + "Note: only files from a different RLF are available for removing.");
                    return;
                }
                
                List<LaneSample> additionalLaneSamples = model.getAdditionalLaneSamples(batchId);
                boolean filesWasRemoved = false;
                for (int i = 0; i < selectedRows.length; i++) {
                    int selectedRow = selectedRows[i];
                    // Converts each view row into its model row, so that the right LaneRow is
                    // picked even after the user sorts the selected table.
                    int actualRow = TableModelWrapperUtils.getActualRowAt(referenceTable.getSelectedTable().getModel(), selectedRow);
                    LaneRow laneRow = (LaneRow) selectedValues[actualRow];
                    LaneSample selectedLaneSample = laneRow.getLaneSample();
                    // Only samples found in the model's additional list are removed. Subcode
                    // samples from the original RLF are not in that list, so selecting them alone
                    // removes nothing.
                    if (additionalLaneSamples.remove(selectedLaneSample)) {
                       filesWasRemoved = true;
                    }
                }
                // The table is rebuilt only if something actually changed. Otherwise the user is
                // told that original-RLF files cannot be removed.
                if (filesWasRemoved) {
                    DualListModel dualListModel = initReferenceTableWithAdditionalSamples(getModel(), batchId).getModel();
                    referenceTable.setModel(dualListModel);
                    
                    freezeAdditionalSamples(batchId);
                } else {
                    DialogUtil.showWarning(SNVLotToLotCalibrationParameterPanel.this, 
                            "Can't remove files from original RLF", 
                            "Select RCC files to remove.\n" +
                            "Note: only files from a different RLF are available for removing.");
                }
            }
        });
        buttonPanel.addButton(removeSamplesButton);
        return buttonPanel;
    }
    
    // Creates one tab per batch id, in the order returned by getUniqueBatchIds. That same order is
    // used as the index into calibrationParameters by updateModel and by the threshold button.
    private JComponent createReferenceCalibrationComponent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
        
        JideTabbedPane tabbedPane = new TabbedPane();
        List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        for (final String batchId : batchIds) {
            JPanel tabContentPanel = new JPanel();
            tabContentPanel.setLayout(new JideBoxLayout(tabContentPanel, JideBoxLayout.Y_AXIS, 10));
            
            // Starting tables come from the shared initializer, so additional samples appear only
            // after the add or remove buttons rebuild the model.
            DualTable referenceTable = initReferenceTable(getModel(), batchId, true);
            referenceTable.setBorder(EMPTY_BORDER);
            // Both maps are created lazily inside the loop, so they stay null when the lanes yield
            // no batch ids.
            if (batchIdToReferenceTableMap == null) {
                batchIdToReferenceTableMap = new HashMap<String, DualTable>();
            }
            if (batchIdToAdditionalSamplesMap == null) {
                batchIdToAdditionalSamplesMap = new HashMap<String, List<LaneSample>>();
            }
            batchIdToReferenceTableMap.put(batchId, referenceTable);
            // The outer panel is passed as the parent, so the dialog is sized from the whole
            // reference area and not from a single tab.
            tabContentPanel.add(createAddReferenceSamplesFromDifferentRLFComponent(mainPanel, batchId));
            tabContentPanel.add(referenceTable, JideBoxLayout.VARY);
            tabContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            tabbedPane.addTab(batchId, tabContentPanel);
        }
        mainPanel.add(tabbedPane, JideBoxLayout.VARY);
        return mainPanel;
    }
    
    private JComponent createAdjustSNVCallThresholdComponent() {
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        mainPanel.setBorder(new CompoundBorder(ROUND_BORDER, new EmptyBorder(8, 8, 8, 8)));
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        
        JButton adjustSNVCallThresholdButton = new JButton("Adjust SNV Call threshold");
        adjustSNVCallThresholdButton.addActionListener(e -> {
            // The dialog starts from the first calibration parameter's thresholds, even though its
            // result is applied to all batches.
            SNVDetectionCallThresholdDialog dialog = new SNVDetectionCallThresholdDialog(this.model.getWizard().getDialog(), 
                this.model.getApplication(), calibrationParameters.get(0));
            dialog.setVisible(true);
            if (dialog.getDialogResult() == JOptionPane.OK_OPTION) {
                SNVDetectionCallThresholdDialog.Parameters parameters = dialog.getParameters();
                ExperimentDesignModel model = getModel();
                List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
                // Applies the same six values to parameters 0 to n-1, where n is the number of
                // batches. For example, with three batches, parameters 0, 1 and 2 are updated.
                for (int i = 0; i < batchIds.size(); i++) {
                    CalibrationParameter calibrationParameter = calibrationParameters.get(i);
                    calibrationParameter.setDetectedLogThreshold(parameters.detectedLog);
                    calibrationParameter.setDetectedPValueThreshold(parameters.detectedPValue);
                    calibrationParameter.setUndetectedLogThreshold(parameters.undetectedLog);
                    calibrationParameter.setUndetectedPValueThreshold(parameters.undetectedPValue);
                    calibrationParameter.setPerformErrorModelling(parameters.performErrorModelling);
                    calibrationParameter.setPerformDebiasing(parameters.performDebiasing);
                }
            }
        });
        mainPanel.add(adjustSNVCallThresholdButton);
        return mainPanel;
    }
    
    @Override
    public void updateModel() {
        // The superclass update runs first, and the per-batch lanes and enabled flags set below
        // then take priority.
        super.updateModel();
        ExperimentDesignModel model = getModel();
        List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        for (int i = 0; i < batchIds.size(); i++) {
            String batchId = batchIds.get(i);
            DualTable referenceTable = batchIdToReferenceTableMap.get(batchId);
            List<LaneSample> customLanes = new ArrayList<LaneSample>();
            // The lanes become exactly the rows in the selected list, including any additional
            // samples from another RLF that the user kept there.
            for (Object laneRow : referenceTable.getSelectedValues()) {
                customLanes.add(((LaneRow) laneRow).getLaneSample());
            }
            calibrationParameters.get(i).setLanes(customLanes);
            // A batch is enabled only if the master checkbox is both enabled and checked. A
            // disabled checkbox turns off calibration even when it is ticked.
            calibrationParameters.get(i).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());
        }
        // The same list object, with its entries changed, is handed back to the model.
        model.setCalibrationParameters(calibrationParameters);
    }
    
    @Override
    public boolean isPanelValid() {
        ExperimentDesignModel model = getModel();
        ExperimentWizard wizard = model.getWizard();
        // With calibration off, the panel is valid no matter what is selected.
        if (checkBoxEnableAll.isSelected()) {
            for (DualTable referenceTable : batchIdToReferenceTableMap.values()) {
                if (referenceTable.getSelectedIndices().length == 0) {
                    wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
                    return false;
                } 
                // The original list holds the samples that were not picked, so at least one sample
                // must stay unselected.
                if (referenceTable.getOriginalTable().getRowCount() == 0) {
                    wizard.showWarning("All calibration samples selected.", 
                        "Subcode Samples list cannot be empty.\nAt least one subcode Sample should be presented.");
                    return false;
                }
                // Ten is the minimum for detection calls, but the user may go on anyway. For
                // example, with two batches of 7 and 12 selected samples, only the first batch
                // asks for confirmation, and declining stops validation.
                if (referenceTable.getSelectedIndices().length < 10) {
                    boolean confirm = wizard.showContinueConfirmation(
                        "SNV detection call will not be generated",
                        "At least 10 reference samples are required for SNV detection call.\n" +
                        "Detection calls will not be generated for selected SNV data due to insufficient data.");
                    if (!confirm) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    // Builds a new dual table whose rows are the batch's subcode samples followed by the model's
    // additional samples. It selects the saved reference samples and every additional sample, and
    // stores the combined list for row-index lookups. The callers keep only its model.
    private DualTable initReferenceTableWithAdditionalSamples(ExperimentDesignModel model,
        String batchId) {
        List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(model.getLaneSamples(), batchId);
        List<LaneSample> additionalLaneSamples = model.getAdditionalLaneSamples(batchId);
        // Row order matters: every selection and freeze below uses an index into this combined
        // list.
        subcodeSamples.addAll(additionalLaneSamples);
        
        List<Factor> factors = model.getFactors(false);
        List<LaneSampleProperty> properties = LaneSampleProperty.createProperties(null, false, 
            model.getExperiment().isMultiplexed32(), model.containsSNVAnalyteType());
        List<LaneRow> laneRows = new ArrayList<LaneRow>();
        Map<LaneSample, Map<Factor, Object>> factorValues = new HashMap<LaneSample, Map<Factor,Object>>();
        for (Condition condition: model.getConditions()) {
            // All lanes of a condition share this one map, which is filled after they are
            // registered. A lane that belongs to no condition gets null factor values.
            Map<Factor, Object> mapFactor = new HashMap<Factor, Object>();
            for (LaneSample laneSample: condition.getLanes()) {
                factorValues.put(laneSample, mapFactor);
            }
            for (Level level: condition.getLevels()) {
                Factor factor = level.getFactor();
                FactorType factorType = factor.getFactorType();
                // Level names are converted to each factor's type, so that factor columns hold
                // typed values and not just strings.
                mapFactor.put(factor, FactorType.getCastedValue(level.getLevelName(), factorType));
            }
        }
        for (LaneSample laneSample: subcodeSamples) {
            // The SNV-specific QC flag is worked out from each lane's QC details and stored on its
            // row.
            boolean snvSpecificQCFlagged = QCDetailsUtil.isSNVSpecificQCFlagged(LaneUtil.getQCDetailsList(laneSample.getLane()));
            laneRows.add(new LaneRow(laneSample, factors, factorValues.get(laneSample), properties, 
                snvSpecificQCFlagged));
        }
        LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);
        DualTable referenceTable = new CustomDualTable(laneRows, modelAdapter);
        // The reorder buttons are hidden, leaving only the buttons that move rows between the two
        // lists.
        referenceTable.setButtonVisible("moveUp", false);
        referenceTable.setButtonVisible("moveDown", false);
        referenceTable.setButtonVisible("moveToTop", false);
        referenceTable.setButtonVisible("moveToBottom", false);
        referenceTable.setBorder(new EmptyBorder(10, 10, 10, 10));
        Codeset codeset = model.getCodesets().get(0);
        List<LaneSample> referenceSamples = new ArrayList<LaneSample>();
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            // Parameters with a null batch id are skipped. Only the parameters of this batch add
            // saved reference samples.
            if (calibrationParameter.getBatchId() != null && calibrationParameter.getBatchId().equals(batchId)) {
                referenceSamples.addAll(CalibrationParameterUtil.getLaneSamples(calibrationParameter));
            }
        }
        for (LaneSample lane: referenceSamples) {
            int index = subcodeSamples.indexOf(lane);
            // The selection is made by position in the combined row list, so a saved sample's row
            // index must match its place in subcodeSamples.
            referenceTable.getModel().addSelectionInterval(index, index);
        }
        if (!additionalLaneSamples.isEmpty()) {
            for (LaneSample lane: additionalLaneSamples) {
                // Additional samples that are not already saved references are selected too, so
                // newly added RLF files start out in the selected list. This check stops them from
                // being selected twice.
                if (!referenceSamples.contains(lane)) {
                    int index = subcodeSamples.indexOf(lane);
                    referenceTable.getModel().addSelectionInterval(index, index);
                }
            }
        }
        SortableTable originalTable = (SortableTable) referenceTable.getOriginalTable();
        customizeLaneTable(referenceTable, originalTable, factors, properties, getSubcodeTableGroupName(true), codeset);
        
        SortableTable selectedTable = (SortableTable) referenceTable.getSelectedTable();
        customizeLaneTable(referenceTable, selectedTable, factors, properties, getSelectedTableGroupName(true), codeset);
        // The second child component of the dual table gets a 100-pixel top inset.
        JComponent component = (JComponent) referenceTable.getComponent(1);
        component.setBorder(new EmptyBorder(100, 0, 0, 0));
        // The map must be updated before the freeze call below, which reads this list to find the
        // row indexes.
        batchIdToAdditionalSamplesMap.put(batchId, subcodeSamples);
        
        // The freeze works on the table already registered for this batch, not on the one just
        // built. That is why callers freeze again after setting the new model.
        freezeAdditionalSamples(batchId);
    
        return referenceTable;
    }
    
    // Freezes each additional sample's row in the batch's table, finding the row by its position
    // in the stored combined list. It then resets the selected table's default renderer to one
    // created by the dual table itself.
    private void freezeAdditionalSamples(String batchId) {
        DualTable referenceTable = batchIdToReferenceTableMap.get(batchId);
        List<LaneSample> additionalSamples = batchIdToAdditionalSamplesMap.get(batchId);
        for (LaneSample laneSample : getModel().getAdditionalLaneSamples(batchId)) {
            ((CustomDualTable) referenceTable).freezeSelectedRow(additionalSamples.indexOf(laneSample));
        }
        // The renderer is replaced after all freezes, so that the selected table is redrawn with a
        // renderer from the dual table.
        referenceTable.getSelectedTable().setDefaultRenderer(Object.class, ((CustomDualTable) referenceTable).createRenderer());
    }
}
