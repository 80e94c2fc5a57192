/*
 * Builds the SNV step of the calibration wizard: a dual list where the user moves reference
 * samples from the subcode list into the selected list, buttons to add or remove reference samples
 * from a different RLF, and a button to tune the SNV call thresholds. The cross-RLF samples live
 * in the model, keyed by the single codeset's id as a string. createContent seeds that list from a
 * saved parameter before the table is built, and each add or remove rebuilds the dual list from it
 * and swaps the new list model into the shown table. updateModel writes the selection and enabled
 * state into the first calibration parameter, and isPanelValid checks the selection first.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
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
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;
import com.lorrivik.ui.experimentDesign.regular.calibration.LanesTableModelAdapter;
import com.lorrivik.ui.experimentDesign.regular.calibration.ReferenceSamplesSelectionDialog;

import java.awt.BorderLayout;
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

/**
 * Calibration parameters panel for SNV. Besides the samples of the current codeset, reference samples
 * from a different RLF can be added to the reference set.
 */
public class SNVCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

    /**
     * Full row list of the last rebuilt table: subcode samples followed by the additional samples.
     * freezeAdditionalSamples looks up row positions here, so it must be set before each freeze.
     */
    private List<LaneSample> additionalSamples;

    /**
     * The dual list shown on screen. Add and remove keep this instance and replace only its list
     * model, so listeners and layout set up once stay in place.
     */
    private DualTable referenceTable;

    public SNVCalibrationParameterPanel(
        final ExperimentDesignModel model
    ) {
        // The trailing true is also passed by createReferenceCalibrationComponent to
        // initReferenceTable when there are no additional samples.
        super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, AnalyteType.SNV, true);
    }

    @Override
    public JComponent createContent() {
        // The codeset id, as an int, picks the subcode samples and matches parameters by subcode
        // number. As a string, it keys the model's additional-sample list.
        final int setIndex = (int) model.getSingleCodeset().getId();
        // Runs only when exactly one parameter exists. It must run before
        // createReferenceCalibrationComponent below, which chooses the table variant by whether
        // this list is empty.
        if (calibrationParameters.size() == 1) {
            // Initialize additional reference samples for Wizard from existing parameters
            List<LaneSample> additionalReferenceSamples = new ArrayList<LaneSample>();
            List<LaneSample> referenceLaneSamples =
                CalibrationParameterUtil.getLaneSamples(calibrationParameters.get(0));
            for (LaneSample referenceLaneSample : referenceLaneSamples) {
                // Any saved reference sample whose lane belongs to a codeset other than the first
                // one counts as coming from a different RLF.
                if (!referenceLaneSample.getLane().getCodeset().equals(model.getCodesets().get(0))) {
                    additionalReferenceSamples.add(referenceLaneSample);
                }
            }
            // This replaces any list already stored for this key with the one rebuilt from the
            // saved parameter.
            model.setAdditionalLaneSamples(additionalReferenceSamples, Integer.toString(setIndex));
        }

        final JPanel mainPanel = new JPanel();

        final JButton addSamplesButton = new JButton();
        addSamplesButton.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {

                // Show warning in case RLF isn't loaded
                if (model.getCodesets().get(0).isRlfLoaded()) {
                    // Passes the same string key as the rest of the panel. Its OK result is
                    // followed by a rebuild that reads the additional samples back from the model
                    // under that key.
                    final ReferenceSamplesSelectionDialog addReferenceSamplesDialog =
                        new ReferenceSamplesSelectionDialog(getModel(), null, Integer.toString(setIndex));

                    final Dimension size = mainPanel.getSize();
                    size.setSize(size.getWidth() / 1.2, size.getHeight() * 1.3);
                    addReferenceSamplesDialog.setSize(size);
                    addReferenceSamplesDialog.setLocationRelativeTo(mainPanel);

                    // move a reference samples dialog up
                    final Point location = addReferenceSamplesDialog.getLocation();
                    // For example, a 1000x600 panel gives a dialog of about 833x780, centred on
                    // the panel and then shifted 45 pixels up.
                    location.setLocation(location.getX(), location.getY() - 45);
                    addReferenceSamplesDialog.setLocation(location);

                    addReferenceSamplesDialog.setVisible(true);

                    if (addReferenceSamplesDialog.getDialogResult() == JOptionPane.OK_OPTION) {
                        // Only the new table's list model is kept. That call also resets
                        // additionalSamples to the new row order, which the freeze on the shown
                        // table then uses.
                        final DualListModel dualListModel = (initReferenceTableWithAdditionalSamples(getModel(), setIndex)).getModel();
                        referenceTable.setModel(dualListModel);
                        freezeAdditionalSamples(referenceTable);
                    }
                } else {
                    model.getWizard().showWarning(
                        "No RLF loaded",
                        "Calibration with additional reference samples requires RLF to be loaded."
                    );
                }

            }
        });
        addSamplesButton.setText("Select RCC files from a different RLF");
        addSamplesButton.setToolTipText("Click to include Reference sample files from a different RLF");

        final ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(addSamplesButton);

        final JButton removeSamplesButton = new JButton("Remove RCC files");
        // Only samples held in the model's additional list can be removed. Rows from the original
        // RLF are skipped, and a warning is shown only if nothing at all was removed.
        removeSamplesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final Object[] selectedValues = referenceTable.getSelectedValues();
                // These are view indices of the selected-side table, which may be sorted, so each
                // one is mapped back before indexing selectedValues.
                final int[] selectedRows = referenceTable.getSelectedTable().getSelectedRows();
                if (selectedRows.length == 0) {
                    DialogUtil.showWarning(
                        SNVCalibrationParameterPanel.this,
                        "No RCC files selected",
                        "Select RCC files to remove.\nNote: only files from a different RLF are available for removing."
                    );
                    return;
                }

                final List<LaneSample> additionalLaneSamples =
                    model.getAdditionalLaneSamples(Integer.toString(setIndex));
                boolean filesWasRemoved = false;
                for (final int selectedRow : selectedRows) {
                    // Converts a sorted view row to the underlying model row. For example, view
                    // row 0 showing model row 3 reads selectedValues[3].
                    final int actualRow = TableModelWrapperUtils.getActualRowAt(referenceTable.getSelectedTable().getModel(), selectedRow);
                    final LaneRow laneRow = (LaneRow) selectedValues[actualRow];

                    final LaneSample selectedLaneSample = laneRow.getLaneSample();
                    // remove returns false for samples not in the additional list, so a mix of
                    // original and cross-RLF rows removes only the latter.
                    if (additionalLaneSamples.remove(selectedLaneSample)) {
                        filesWasRemoved = true;
                    }
                }
                // The rebuild here follows the same path as after adding samples, so selection and
                // freezing stay consistent with the model's list.
                if (filesWasRemoved) {
                    final DualListModel dualListModel =
                        (initReferenceTableWithAdditionalSamples(getModel(), setIndex)).getModel();
                    referenceTable.setModel(dualListModel);
                    freezeAdditionalSamples(referenceTable);
                } else {
                    DialogUtil.showWarning(
                        SNVCalibrationParameterPanel.this,
                        "Can't remove files from original RLF",
                        "Select RCC files to remove.\nNote: only files from a different RLF are available for removing."
                    );
                }
            }
        });
        buttonPanel.addButton(removeSamplesButton);

        // Vertical box with a 10-pixel gap. The table area takes the spare height and the
        // threshold strip keeps its preferred size.
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        mainPanel.add(createReferenceCalibrationComponent(), JideBoxLayout.VARY);
        mainPanel.add(createAdjustSNVCallThresholdComponent(), JideBoxLayout.FIX);
        return mainPanel;
    }

    // Freezes the rows of additional samples in the selected table
    private void freezeAdditionalSamples(final DualTable referenceTable) {
        final int setIndex = (int) model.getSingleCodeset().getId();
        // Positions come from additionalSamples, which puts additional samples after the subcode
        // samples. So with 5 subcode samples, the first additional one is frozen at index 5.
        for (final LaneSample laneSample : getModel().getAdditionalLaneSamples(Integer.toString(setIndex))) {
            ((CustomDualTable) referenceTable).freezeSelectedRow(additionalSamples.indexOf(laneSample));
        }
        // The renderer is reinstalled after freezing so the selected table draws rows with the
        // CustomDualTable's renderer.
        referenceTable.getSelectedTable().setDefaultRenderer(Object.class, ((CustomDualTable) referenceTable).createRenderer());
    }

    /**
     * Builds the initial table. The variant with additional samples is used only when the model
     * already holds some for this set, for example ones seeded in createContent.
     */
    private JComponent createReferenceCalibrationComponent() {
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
        final int setIndex = (int) model.getSingleCodeset().getId();

        if (!model.getAdditionalLaneSamples(Integer.toString(setIndex)).isEmpty()) {
            referenceTable = initReferenceTableWithAdditionalSamples(getModel(), setIndex);
        } else {
            referenceTable = initReferenceTable(getModel(), setIndex, true);
        }

        referenceTable.setBorder(AbstractCalibrationParametersPanel.EMPTY_BORDER);
        mainPanel.add(referenceTable, JideBoxLayout.VARY);
        return mainPanel;
    }

    private JComponent createAdjustSNVCallThresholdComponent() {
        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        mainPanel.setBorder(new CompoundBorder(AbstractCalibrationParametersPanel.ROUND_BORDER, new EmptyBorder(8, 8, 8, 8)));
        mainPanel.setBackground(AbstractCalibrationParametersPanel.PANEL_LIGHT_BACKGROUND_COLOR);

        final JButton adjustSNVCallThresholdButton = new JButton("Adjust SNV Call threshold");
        // The dialog is handed the first calibration parameter. On OK, its six returned values are
        // written back into that same parameter, and on cancel nothing changes.
        adjustSNVCallThresholdButton.addActionListener(e -> {
            SNVDetectionCallThresholdDialog dialog = new SNVDetectionCallThresholdDialog(model.getWizard().getDialog(), model.getApplication(), calibrationParameters.get(0));
            dialog.setVisible(true);
            if (dialog.getDialogResult() == JOptionPane.OK_OPTION) {
                SNVDetectionCallThresholdDialog.Parameters parameters = dialog.getParameters();
                CalibrationParameter calibrationParameter = calibrationParameters.get(0);
                calibrationParameter.setDetectedLogThreshold(parameters.detectedLog);
                calibrationParameter.setDetectedPValueThreshold(parameters.detectedPValue);
                calibrationParameter.setUndetectedLogThreshold(parameters.undetectedLog);
                calibrationParameter.setUndetectedPValueThreshold(parameters.undetectedPValue);
                calibrationParameter.setPerformErrorModelling(parameters.performErrorModelling);
                calibrationParameter.setPerformDebiasing(parameters.performDebiasing);
            }
        });
        mainPanel.add(adjustSNVCallThresholdButton);
        return mainPanel;
    }

    /**
     * Rebuilds the lane list from scratch on each call, so it reflects the current selected side,
     * additional samples included, in display order.
     */
    @Override
    public void updateModel() {
        super.updateModel();
        final List<LaneSample> customLanes = new ArrayList<LaneSample>();
        for (final Object selectedRow : referenceTable.getSelectedValues()) {
            customLanes.add(((LaneRow) selectedRow).getLaneSample());
        }
        calibrationParameters.get(0).setSubcodeNumber((int) model.getSingleCodeset().getId());
        calibrationParameters.get(0).setLanes(customLanes);
        // The parameter is enabled only when the checkbox is both selected and itself enabled.
        calibrationParameters.get(0).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());
        model.setCalibrationParameters(calibrationParameters);
    }

    /**
     * Checks run only while the enable checkbox is selected. Otherwise, the panel is valid without
     * looking at the table.
     */
    @Override
    public boolean isPanelValid() {
        final ExperimentDesignModel model = getModel();
        final ExperimentWizard wizard = model.getWizard();
        if (checkBoxEnableAll.isSelected()) {
            if (referenceTable.getSelectedIndices().length == 0) {
                wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
                return false;
            }
            // An empty original table means every sample was moved to the selected side, which is
            // rejected.
            if (referenceTable.getOriginalTable().getRowCount() == 0) {
                wizard.showWarning("All calibration samples selected.", "Subcode Samples list cannot be empty.\nAt least one subcode Sample should be presented.");
                return false;
            }

            // Fewer than 10 selections only asks for confirmation. For example, 9 selected returns
            // false only if the user declines.
            if (referenceTable.getSelectedIndices().length < 10) {
                final boolean confirm = wizard.showContinueConfirmation(
                    "SNV detection call will not be generated",
                    "At least 10 reference samples are required for SNV detection call.\n" +
                    "Detection calls will not be generated for selected SNV data due to insufficient data."
                );
                if (!confirm) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a fresh dual table over subcode plus additional samples, preselects the saved and
     * additional ones, and freezes the additional rows.
     */
    private DualTable initReferenceTableWithAdditionalSamples(final ExperimentDesignModel model, final int setIndex) {
        final List<LaneSample> subcodeSamples =
            LaneSampleUtil.getSubcodeSamples(model.getLaneSamples(), model.getExperiment().isMultiplexed(), setIndex);

        final List<LaneSample> additionalLaneSamples = model.getAdditionalLaneSamples(Integer.toString(setIndex));
        // Additional samples are appended after the subcode samples, which fixes the index order
        // used when selecting and freezing.
        subcodeSamples.addAll(additionalLaneSamples);

        final List<Factor> factors = model.getFactors(false);
        final List<LaneSampleProperty> properties = LaneSampleProperty.createProperties(
            null,
            false,
            model.getExperiment().isMultiplexed32(),
            model.containsSNVAnalyteType()
        );

        final List<LaneRow> laneRows = new ArrayList<LaneRow>();
        // Each condition gets one map shared by all its lanes, filled after they are registered. A
        // lane in no condition, such as a cross-RLF sample, gets null.
        final Map<LaneSample, Map<Factor, Object>> factorValues = new HashMap<LaneSample, Map<Factor, Object>>();

        for (final Condition condition : model.getConditions()) {
            final Map<Factor, Object> mapFactor = new HashMap<Factor, Object>();
            for (final LaneSample laneSample : condition.getLanes()) {
                factorValues.put(laneSample, mapFactor);
            }
            for (final Level level : condition.getLevels()) {
                final Factor factor = level.getFactor();
                final FactorType factorType = factor.getFactorType();
                mapFactor.put(factor, FactorType.getCastedValue(level.getLevelName(), factorType));
            }
        }

        // Each row carries whether its lane's QC details include an SNV-specific flag.
        for (final LaneSample laneSample : subcodeSamples) {
            final boolean snvSpecificQCFlagged =
                QCDetailsUtil.isSNVSpecificQCFlagged(LaneUtil.getQCDetailsList(laneSample.getLane()));
            laneRows.add(new LaneRow(laneSample, factors, factorValues.get(laneSample), properties, snvSpecificQCFlagged));
        }

        final LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);

        final DualTable referenceTable = new CustomDualTable(laneRows, modelAdapter);

        // The move buttons are hidden, so row order is fixed by the list built above.
        referenceTable.setButtonVisible("moveUp", false);
        referenceTable.setButtonVisible("moveDown", false);
        referenceTable.setButtonVisible("moveToTop", false);
        referenceTable.setButtonVisible("moveToBottom", false);

        referenceTable.setBorder(new EmptyBorder(10, 10, 10, 10));

        final Codeset codeset = model.getCodesets().get(0);

        final List<LaneSample> referenceSamples = new ArrayList<LaneSample>();
        // Collects lane samples from every parameter for this subcode number and preselects them
        // by their position in the combined list.
        for (final CalibrationParameter calibrationParameter : calibrationParameters) {
            if (calibrationParameter.getSubcodeNumber() == setIndex) {
                referenceSamples.addAll(CalibrationParameterUtil.getLaneSamples(calibrationParameter));
            }
        }

        if (referenceSamples != null) {
            for (final LaneSample lane : referenceSamples) {
                final int index = subcodeSamples.indexOf(lane);
                referenceTable.getModel().addSelectionInterval(index, index);
            }
        }

        // Additional samples not already saved as references are preselected too, so newly added
        // cross-RLF files start on the selected side.
        if (additionalLaneSamples != null && !additionalLaneSamples.isEmpty()) {
            for (final LaneSample lane : additionalLaneSamples) {
                if (!referenceSamples.contains(lane)) {
                    final int index = subcodeSamples.indexOf(lane);
                    referenceTable.getModel().addSelectionInterval(index, index);
                }
            }
        }

        // Both sides get the same factor and property columns, differing only in their group
        // titles.
        final SortableTable originalTable = (SortableTable) referenceTable.getOriginalTable();
        customizeLaneTable(referenceTable, originalTable, factors, properties, getSubcodeTableGroupName(true), codeset);

        final SortableTable selectedTable = (SortableTable) referenceTable.getSelectedTable();
        customizeLaneTable(referenceTable, selectedTable, factors, properties, getSelectedTableGroupName(true), codeset);

        // Gives the dual table's second child component a 100-pixel top inset.
        final JComponent component = (JComponent) referenceTable.getComponent(1);
        component.setBorder(new EmptyBorder(100, 0, 0, 0));

        // Copies the combined list before freezing, because freezeAdditionalSamples reads row
        // positions from this field.
        additionalSamples = new ArrayList<LaneSample>(subcodeSamples);
        freezeAdditionalSamples(referenceTable);

        return referenceTable;
    }

}
