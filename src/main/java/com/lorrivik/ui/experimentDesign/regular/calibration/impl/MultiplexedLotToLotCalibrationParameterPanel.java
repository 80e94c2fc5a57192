/*
 * Builds the lot-to-lot calibration step for a multiplexed codeset. It shows one outer tab per
 * batch; each holds a right-side tab per set with a lane-selection table and a per-set reference
 * checkbox, plus one batch reference checkbox. createContent indexes the inherited calibration
 * parameters by batch and subcode number, builds the components and records them in
 * batchIdToComponentsMap. isPanelValid and updateModel read that map, so createContent must run
 * first. updateModel writes selected lanes, the enabled state and both baseline flags onto the
 * indexed parameter objects, then hands the list back to the model.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.CalibrationParameter;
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
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

public class MultiplexedLotToLotCalibrationParameterPanel extends AbstractMultiplexedLotToLotCalibrationParametersPanel {
  /**
   * Per-batch widgets; both arrays are indexed by set index and have one slot per set of the
   * codeset.
   */
  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  private class BatchComponents {
    private DualTable[] referenceTables;
    private JCheckBox[] checkboxReferences;
    private JCheckBox batchCheckboxReference;
  }

  /**
   * Keyed by the batch ids returned by LaneUtil.getUniqueBatchIds for the model's lanes; filled
   * only in createContent.
   */
  private Map<String, BatchComponents> batchIdToComponentsMap;

  // ex. Map<BatchId, Map<SubcodeNum, CalibrationParameter>
  private Map<String, Map<Integer,CalibrationParameter>> calibrationParametersMap;

  MultiplexedLotToLotCalibrationParameterPanel(ExperimentDesignModel model) {
    super(model, CalibrationType.LOT_TO_LOT, null);
  }

  @Override
  public JComponent createContent() {
    // Both maps are recreated on every createContent call, so components from an earlier build are
    // dropped.
    batchIdToComponentsMap = new HashMap<>();
    calibrationParametersMap = new HashMap<>();

    // Populate calibration parameters map with parameters stored in model
    for (CalibrationParameter parameter : calibrationParameters) {
      String batchId = parameter.getBatchId();
      // The inner map is created the first time a batch id appears; a second parameter with the
      // same batch and subcode number replaces the first.
      calibrationParametersMap.putIfAbsent(batchId, new HashMap<>());
      // The subcode number becomes the key that updateModel later looks up by set index, so
      // subcode numbers must match 0-based set indices, e.g. tab "Set1" reads key 0.
      calibrationParametersMap.get(batchId).put((int)parameter.getSubcodeNumber(), parameter);
    }

    // adding side tabs for modifying Lot to Lot calibration Parameters
    JPanel panel = new JPanel(new BorderLayout(5, 10));
    JideTabbedPane lotToLotTabbedPane = new TabbedPane();

    List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
    // The set count fixes how many set tabs, tables and checkboxes each batch gets.
    int setCount = getModel().getSingleCodeset().getSetCount();

    // The same array is passed to every batch checkbox listener and filled as the loop runs, so
    // after the loop each listener holds all batch checkboxes.
    JCheckBox[] batchCheckboxReferences = new JCheckBox[batchIds.size()];

    for (int i = 0; i < batchIds.size(); i++) {
      String batchId = batchIds.get(i);
      JideTabbedPane tabbedPane = new TabbedPane();

      tabbedPane.setTabPlacement(SwingConstants.RIGHT);

      Font font = tabbedPane.getFont();
      // Derives a bold copy of the pane's own font, keeping its size and family.
      tabbedPane.setFont(font.deriveFont(Collections
          .singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD)));

      tabbedPane.setTabInsets(new Insets(5, 5, 5, 5));
      tabbedPane.setFocusable(false);
      tabbedPane.setBoldActiveTab(true);

      DualTable[] referenceTables = new DualTable[setCount];
      JCheckBox[] checkboxReferences = new JCheckBox[setCount];
      JCheckBox batchCheckboxReference = new JCheckBox("Use as Reference: Batch " + batchId);

      batchCheckboxReference.addActionListener(new CheckBoxListener(batchCheckboxReferences));
      batchCheckboxReferences[i] = batchCheckboxReference;

      // Stored before the arrays are filled; the loop below fills them through the same
      // references, so the map entry ends up complete.
      batchIdToComponentsMap.put(batchId, new BatchComponents(referenceTables, checkboxReferences, batchCheckboxReference));
      for (int setIndex = 0; setIndex < setCount; setIndex++) {
        String text = "Use as Reference: Set" + (setIndex + 1);
        checkboxReferences[setIndex] = new JCheckBox(text);
        // Each set checkbox listener gets only this batch's array, so set checkboxes are grouped
        // per batch, not across batches.
        checkboxReferences[setIndex].addActionListener(new CheckBoxListener(checkboxReferences));

        JPanel tabContentPanel = new JPanel();

        tabContentPanel.setLayout(new JideBoxLayout(tabContentPanel, JideBoxLayout.Y_AXIS, 10));
        referenceTables[setIndex] = initReferenceTable(getModel(), setIndex, batchId);
        referenceTables[setIndex].setBorder(EMPTY_BORDER);

        // VARY lets the table take the spare height while FIX keeps the checkbox at its preferred
        // size.
        tabContentPanel.add(referenceTables[setIndex], JideBoxLayout.VARY);
        tabContentPanel.add(checkboxReferences[setIndex], JideBoxLayout.FIX);
        tabContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        tabbedPane.addTab("Set" + (setIndex + 1), tabContentPanel);
      }

      Experiment experiment = getModel().getExperiment();

      // This is needed for the edit case where it's possible that the default Set 0 might not actually be the
      // current default flagged. When creating a new Experiment though, we keep it to Set 0
      if (experiment.isPersisted() || !experiment.getCalibrationParameters().isEmpty()) {
        // The base index is computed from the whole parameter list, not this batch's part, so
        // every batch starts with the same set checked; the index must be below setCount.
        checkboxReferences[CalibrationParameterUtil.getBaseSubcodeIndex(calibrationParameters)].setSelected(true);
      } else {
        checkboxReferences[0].setSelected(true);
      }

      JPanel batchCheckboxReferencePanel = new JPanel();
      batchCheckboxReferencePanel.setLayout(new JideBoxLayout(batchCheckboxReferencePanel, JideBoxLayout.X_AXIS, 5));
      batchCheckboxReferencePanel.setBorder(new EmptyBorder(8, 12, 8, 8));
      batchCheckboxReferencePanel.add(batchCheckboxReference, JideBoxLayout.FIX);

      JPanel tabPanel = new JPanel();
      tabPanel.setLayout(new JideBoxLayout(tabPanel, JideBoxLayout.Y_AXIS, 0));
      tabPanel.add(tabbedPane, JideBoxLayout.VARY);
      tabPanel.add(batchCheckboxReferencePanel, JideBoxLayout.FIX);

      lotToLotTabbedPane.addTab(batchId, tabPanel);
    }

    // For a stored experiment, each batch whose parameters carry a batch baseline flag gets its
    // checkbox selected; the inner loop stops at the first flagged parameter. Every batch id in
    // the parameters must also appear among the lanes' batches, or the map lookup returns null.
    if (getModel().getExperiment().isPersisted()) {
      // Get all keys from main map, ex. batchId
      for (String batchId : calibrationParametersMap.keySet()) {
        // Get all keys from sub-map, ex. SubcodeId
        Map<Integer, CalibrationParameter> setIndexToCalibrationParametersMap = calibrationParametersMap.get(batchId);
        for (Integer setIndex : setIndexToCalibrationParametersMap.keySet()) {
          CalibrationParameter calibrationParameter = setIndexToCalibrationParametersMap.get(setIndex);
          if (calibrationParameter.isBatchBaselineFlag()) {
            BatchComponents batchComponents = batchIdToComponentsMap.get(batchId);
            batchComponents.getBatchCheckboxReference().setSelected(true);
            break;
          }
        }
      }
    } else {
      // A new experiment defaults to the first batch as reference, which needs at least one batch
      // id.
      batchIdToComponentsMap.get(batchIds.get(0)).getBatchCheckboxReference().setSelected(true);
    }

    panel.add(lotToLotTabbedPane, BorderLayout.CENTER);
    panel.add(createAlertPanel(), BorderLayout.SOUTH);

    return panel;
  }

  @Override
  public boolean isPanelValid() {
    ExperimentDesignModel model = getModel();
    ExperimentWizard wizard = model.getWizard();

    // Checks run only when calibration is enabled as a whole; otherwise the panel is always valid.
    if (checkBoxEnableAll.isSelected()) {
      List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());

      for (String batchId : batchIds) {
        BatchComponents batchComponents = batchIdToComponentsMap.get(batchId);
        for (DualTable referenceTable : batchComponents.getReferenceTables()) {
          // A single empty set table in any batch is enough to fail validation.
          if (referenceTable.getSelectedIndices().length == 0) {
            wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
            return false;
          }
        }
      }

      if (checkBoxExpressedGeneDialog.isSelected()) {
        // The spinner value is read as a Number and narrowed to float for the threshold.
        ExpressedGenesDialog dialog = new ExpressedGenesDialog(model, ((Number) warningThresholdSpinner.getValue()).floatValue());
        // A false result from the dialog keeps the wizard on this step.
        if (!dialog.showDialog()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void updateModel() {
    // The superclass update runs first, before the per-batch values are written.
    super.updateModel();
    List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());

    // Loop thru all batchIds present
    // For each batchId, get list of all calibrationParameters related to it
    // If calibrationParameter's subCode is selected in tab, set it as BaseLine
    for (String batchId : batchIds) {
      BatchComponents batchComponents = batchIdToComponentsMap.get(batchId);
      DualTable[] referenceTables = batchComponents.getReferenceTables();
      JCheckBox[] checkboxReferences = batchComponents.getCheckboxReferences();
      JCheckBox batchCheckboxReference = batchComponents.getBatchCheckboxReference();

      // Run through all SubCodes related to current batchId
      Map<Integer, CalibrationParameter> setIndexToCalibrationParametersMap = calibrationParametersMap.get(batchId);
      // i is the set index, so each batch needs a parameter stored under every index from 0 to
      // setCount - 1; a missing one makes the lookup below return null.
      for (int i = 0; i < checkboxReferences.length; i++) {
        List<LaneSample> customLanes = new ArrayList<>();
        // Selected rows are LaneRow objects; only their lane samples are kept, in selection order.
        for (Object laneRow : referenceTables[i].getSelectedValues()) {
          customLanes.add(((LaneRow) laneRow).getLaneSample());
        }

        // Getting calibrationParameter related to subcode at index i
        CalibrationParameter calibrationParameter = setIndexToCalibrationParametersMap.get(i);

        calibrationParameter.setLanes(customLanes);
        // A parameter counts as enabled only when the enable-all box is both enabled and selected.
        calibrationParameter.setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());
        // The baseline flag follows the set checkbox, so a flag that was already true is cleared
        // when the user picks another set.
        calibrationParameter.setBaselineFlag(checkboxReferences[i].isSelected());
      }

      // The batch baseline flag likewise follows the batch checkbox, so it is cleared on the
      // parameters of unselected batches.
      // Loop thru all subCodes related to current batchId
      for (Integer setIndex : setIndexToCalibrationParametersMap.keySet()) {
        CalibrationParameter calibrationParameter = setIndexToCalibrationParametersMap.get(setIndex);
        calibrationParameter.setBatchBaselineFlag(batchCheckboxReference.isSelected());
      }
    }
    // The parameter objects were changed in place through the map, so the same list is handed back
    // to the model.
    model.setCalibrationParameters(calibrationParameters);
  }
}
