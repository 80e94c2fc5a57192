/*
 * Builds the wizard panel that sets up SNV sample-reference calibration, with one tab per codeset
 * where reference samples are moved into a selected list, plus a button that applies SNV call
 * thresholds to the calibration parameters. The per-tab DualTable is stored in a map keyed by the
 * codeset id, and the add, remove and validation code reach it through that key. Reference samples
 * from a different RLF are appended to the table rows, preselected and frozen; adding or removing
 * them rebuilds the table model and freezes again. updateModel copies each table's selection back
 * into the calibration parameters.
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

public class SNVCrossRLFCalibrationParameterPanel extends AbstractCalibrationParametersPanel {

	/**
	 * Keyed by the codeset id cast to int; filled while the tabs are built, so it is null until
	 * createContent has run.
	 */
	private Map<Integer, DualTable> setIndexToReferenceTableMap;
	/**
	 * Holds, per codeset id, the full row list (subcode samples followed by additional samples)
	 * whose positions match the table rows; freezeAdditionalSamples looks up row indices in it.
	 */
	private Map<Integer, List<LaneSample>> setIndexToAdditionalSamplesMap;

	public SNVCrossRLFCalibrationParameterPanel(ExperimentDesignModel model) {
		super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, AnalyteType.SNV, true);
	}

	public SNVCrossRLFCalibrationParameterPanel(
			ExperimentDesignModel model, boolean disableCheckBox) {
		super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, AnalyteType.SNV, disableCheckBox);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));

		mainPanel.add(createReferenceCalibrationComponent(), JideBoxLayout.VARY);
		mainPanel.add(createAdjustSNVCallThresholdComponent(), JideBoxLayout.FIX);

		return mainPanel;
	}

	/**
	 * Builds the button bar for one codeset tab; parent is used only to size and place the
	 * selection dialog, and setIndex is turned into the string key that the model uses for
	 * additional samples.
	 */
	private JComponent createAddReferenceSamplesFromDifferentRLFComponent(JComponent parent, int setIndex) {
		JButton addSamplesButton = new JButton();
		AbstractAction abstractAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the first codeset's RLF flag is checked, whichever tab the button is on.
				boolean rlfLoaded =
						model.getCodesets().get(0).isRlfLoaded();
				if (rlfLoaded) {
					final ReferenceSamplesSelectionDialog addReferenceSamplesDialog =
							new ReferenceSamplesSelectionDialog(getModel(), null, Integer.toString(setIndex));
					Dimension size = parent.getSize();
					// The dialog is narrower and taller than the panel, for example a 1200x600
					// parent gives a 1000x780 dialog.
					size.setSize(size.getWidth() / 1.2, size.getHeight() * 1.3);
					addReferenceSamplesDialog.setSize(size);
					addReferenceSamplesDialog.setLocationRelativeTo(parent);
					Point location = addReferenceSamplesDialog.getLocation();
					// Centering first and then moving up by 45 pixels keeps the taller dialog from
					// hanging as far below the parent.
					location.setLocation(location.getX(), location.getY() - 45);
					addReferenceSamplesDialog.setLocation(location);
					addReferenceSamplesDialog.setVisible(true);
					if (addReferenceSamplesDialog.getDialogResult() == JOptionPane.OK_OPTION) {
						// The table is rebuilt from the model's current additional samples; only
						// its model is put into the stored table, so the tab keeps the same
						// component.
						DualListModel dualListModel =
								initReferenceTableWithAdditionalSamples(getModel(), setIndex).getModel();
						DualTable referenceTable = setIndexToReferenceTableMap.get(setIndex);
						referenceTable.setModel(dualListModel);
						// Freezing runs again after setModel so that it acts on the rows of the
						// model just installed.
						freezeAdditionalSamples(setIndex);
					}
				} else {
					model.getWizard().showWarning("No RLF loaded",
							"Calibration with additional reference samples requires RLF to be loaded.");
				}
			}
		};
		addSamplesButton.setAction(abstractAction);
		addSamplesButton.setText("Select RCC files from a different RLF");
		addSamplesButton.setToolTipText("Click to include Reference sample files from a different RLF");

		ButtonPanel p = new ButtonPanel();
		p.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		p.add(addSamplesButton);

		JButton removeSamplesButton = new JButton("Remove RCC files");
		removeSamplesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DualTable referenceTable = setIndexToReferenceTableMap.get(setIndex);
				// Selected values are in model order, while selected rows are view indices in the
				// sortable selected table.
				Object[] selectedValues = referenceTable.getSelectedValues();
				int[] selectedRows = referenceTable.getSelectedTable().getSelectedRows();
				if (selectedRows.length == 0) {
					DialogUtil.showWarning(SNVCrossRLFCalibrationParameterPanel.this,
							"No RCC files selected",
							"Select RCC files to remove.\nNote: only files from a different RLF are available for removing.");
					return;
				}
				List<LaneSample> additionalLaneSamples =
						model.getAdditionalLaneSamples(Integer.toString(setIndex));
				boolean filesWasRemoved = false;
				for (int selectedRow : selectedRows) {
					// Maps a view row back to the underlying row, so a sorted table still indexes
					// selectedValues correctly.
					int actualRow = TableModelWrapperUtils
							.getActualRowAt(referenceTable.getSelectedTable().getModel(), selectedRow);
					LaneRow laneRow = (LaneRow) selectedValues[actualRow];
					LaneSample selectedLaneSample = laneRow.getLaneSample();
					// remove returns false for samples from the original RLF, since only the
					// additional list is edited; those rows are left as they are.
					if (additionalLaneSamples.remove(selectedLaneSample)) {
						filesWasRemoved = true;
					}
				}
				// The table is only rebuilt when at least one additional sample was removed; if
				// every selected row came from the original RLF, a warning is shown instead.
				if (filesWasRemoved) {
					DualListModel dualListModel =
							initReferenceTableWithAdditionalSamples(getModel(), setIndex).getModel();
					referenceTable.setModel(dualListModel);
					freezeAdditionalSamples(setIndex);
				} else {
					DialogUtil.showWarning(SNVCrossRLFCalibrationParameterPanel.this,
							"Can't remove files from original RLF",
							"Select RCC files to remove.\nNote: only files from a different RLF are available for removing.");
				}
			}
		});
		p.addButton(removeSamplesButton);
		return p;
	}

	private JComponent createReferenceCalibrationComponent() {

		JPanel mainPanel = new JPanel();
		//Panel layout
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
		JideTabbedPane tabbedPane = new TabbedPane();
		List<Codeset> codesets = model.getCodesets();
		int setCount = codesets.size();
		for (int i = 0; i < setCount; i++) {
			final JPanel tabContentPanel = new JPanel();
			tabContentPanel.setLayout(new JideBoxLayout(tabContentPanel, JideBoxLayout.Y_AXIS, 10));

			// The codeset id, not the loop position, identifies the set everywhere in this panel.
			final int setIndex = (int) codesets.get(i).getId();
			// Create CodeSet selection table
			DualTable referenceTable = initReferenceTable(getModel(), setIndex, true);
			referenceTable.setBorder(EMPTY_BORDER);
			// The maps are created lazily on the first pass, so later tabs reuse the same
			// instances.
			if (setIndexToReferenceTableMap == null) {
				setIndexToReferenceTableMap = new HashMap<>();
			}
			if (setIndexToAdditionalSamplesMap == null) {
				setIndexToAdditionalSamplesMap = new HashMap<>();
			}
			setIndexToReferenceTableMap.put(setIndex, referenceTable);
			// The button bar gets mainPanel, the panel that holds all tabs, as its sizing parent.
			tabContentPanel.add(createAddReferenceSamplesFromDifferentRLFComponent(mainPanel, setIndex));
			tabContentPanel.add(referenceTable, JideBoxLayout.VARY);
			tabContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			tabbedPane.addTab(codesets.get(i).getCodesetName(), tabContentPanel);
		}

		mainPanel.add(tabbedPane, JideBoxLayout.VARY);

		return mainPanel;
	}

	private JComponent createAdjustSNVCallThresholdComponent() {
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		//Add components
		mainPanel.setBorder(new CompoundBorder(ROUND_BORDER, new EmptyBorder(8, 8, 8, 8)));
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		JButton adjustSNVCallThresholdButton = new JButton("Adjust SNV Call threshold");
		adjustSNVCallThresholdButton.addActionListener(e -> {
			// The dialog is seeded from the first calibration parameter only.
			SNVDetectionCallThresholdDialog dialog =
					new SNVDetectionCallThresholdDialog(model.getWizard().getDialog(), model.getApplication(),
							calibrationParameters.get(0));
			dialog.setVisible(true);
			if (dialog.getDialogResult() == JOptionPane.OK_OPTION) {
				SNVDetectionCallThresholdDialog.Parameters parameters = dialog.getParameters();
				ExperimentDesignModel model = getModel();
				//Update all batches
				List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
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
		// The superclass update runs first, and the lane lists set below are written after it.
		super.updateModel();
		ExperimentDesignModel model = getModel();
		// Update CodeSet reference table
		List<Codeset> codesets = model.getCodesets();
		int setCount = codesets.size();
		for (int i = 0; i < setCount; i++) {
			// Tables are looked up by codeset id, while calibrationParameters is indexed by the
			// codeset's position, so the two lists are expected to share order.
			final int setIndex = (int) codesets.get(i).getId();
			DualTable referenceTable = setIndexToReferenceTableMap.get(setIndex);
			final List<LaneSample> customLanes = new ArrayList<>();
			// Each row in the selected list becomes one reference lane sample for that codeset.
			for (Object laneRow : referenceTable.getSelectedValues()) {
				customLanes.add(((LaneRow) laneRow).getLaneSample());
			}
			calibrationParameters.get(i).setLanes(customLanes);
			// Calibration counts as enabled only when the checkbox is both enabled and ticked.
			calibrationParameters.get(i).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());
		}

		model.setCalibrationParameters(calibrationParameters);
	}

	@Override
	public boolean isPanelValid() {

		ExperimentDesignModel model = getModel();
		ExperimentWizard wizard = model.getWizard();
		// With calibration switched off, no table is checked and the panel is valid.
		if (checkBoxEnableAll.isSelected()) {
			// Check selection in reference table
			for (DualTable referenceTable : setIndexToReferenceTableMap.values()) {
				// Each codeset must have at least one selected reference sample.
				if (referenceTable.getSelectedIndices().length == 0) {
					wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
					return false;
				}

				// At least one sample must stay in the unselected list, so selecting every row is
				// rejected.
				if ((referenceTable.getOriginalTable()).getRowCount() == 0) {
					wizard.showWarning("All calibration samples selected.", "Subcode Samples list cannot be empty.\n" +
							"At least one subcode Sample should be presented.");
					return false;
				}
				// Fewer than 10 selected samples, for example 7, asks the user to continue anyway;
				// declining keeps the wizard on this panel, and the question is asked per table.
				if (referenceTable.getSelectedIndices().length < 10) {
					boolean confirm = wizard.showContinueConfirmation("SNV detection call will not be generated",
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

	/**
	 * Builds a fresh DualTable whose rows are this codeset's subcode samples followed by the
	 * additional samples stored under the same id. Earlier reference selections are restored and
	 * additional samples are selected, then frozen.
	 */
	private DualTable initReferenceTableWithAdditionalSamples(final ExperimentDesignModel model, final int setIndex) {

		List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(model.getLaneSamples(), false, setIndex);
		List<LaneSample> additionalLaneSamples = model.getAdditionalLaneSamples(Integer.toString(setIndex));
		// Appending keeps additional samples after the subcode samples, so their row indices are
		// fixed by this list order.
		subcodeSamples.addAll(additionalLaneSamples);

		// Create WITHOUT BIO-REPS columns
		List<Factor> factors = model.getFactors(false);
		List<LaneSampleProperty> properties = LaneSampleProperty
				.createProperties(null, false, model.getExperiment().isMultiplexed32(), model.containsSNVAnalyteType());

		List<LaneRow> laneRows = new ArrayList<>();
		Map<LaneSample, Map<Factor, Object>> factorValues = new HashMap<>();
		for (Condition condition : model.getConditions()) {
			// All lanes of one condition share this map, so filling it with levels after the put
			// still reaches every lane; a lane in no condition gets null factor values.
			Map<Factor, Object> mapFactor = new HashMap<>();
			for (LaneSample laneSample : condition.getLanes()) {
				factorValues.put(laneSample, mapFactor);
			}
			for (Level level : condition.getLevels()) {
				Factor factor = level.getFactor();
				FactorType factorType = factor.getFactorType();
				// Level names are converted to the factor's type, for example numeric factors, so
				// that columns sort by value.
				mapFactor.put(factor, FactorType.getCastedValue(level.getLevelName(), factorType));
			}
		}
		for (LaneSample laneSample : subcodeSamples) {
			boolean snvSpecificQCFlagged = QCDetailsUtil.isSNVSpecificQCFlagged(LaneUtil.getQCDetailsList(laneSample.getLane()));
			laneRows.add(new LaneRow(laneSample, factors, factorValues.get(laneSample), properties, snvSpecificQCFlagged));
		}

		LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);
		DualTable referenceTable = new CustomDualTable(laneRows, modelAdapter);
		// Row reordering buttons are hidden because the order of the selected list is not used.
		referenceTable.setButtonVisible("moveUp", false);
		referenceTable.setButtonVisible("moveDown", false);
		referenceTable.setButtonVisible("moveToTop", false);
		referenceTable.setButtonVisible("moveToBottom", false);

		referenceTable.setBorder(new EmptyBorder(10, 10, 10, 10));
		Codeset codeset = model.getCodesets().get(0);

		//Restore previous selection of reference samples
		List<LaneSample> referenceSamples = new ArrayList<>();
		for (CalibrationParameter calibrationParameter : calibrationParameters) {
			// Reference samples saved for this codeset are gathered from the calibration
			// parameters whose subcode number equals setIndex.
			if (calibrationParameter.getSubcodeNumber() == setIndex) {
				referenceSamples.addAll(CalibrationParameterUtil.getLaneSamples(calibrationParameter));
			}
		}
		for (LaneSample lane : referenceSamples) {
			int index = subcodeSamples.indexOf(lane);
			referenceTable.getModel().addSelectionInterval(index, index);
		}
		if (!additionalLaneSamples.isEmpty()) {
			for (LaneSample lane : additionalLaneSamples) {
				// Additional samples already restored above are skipped, so each is selected once.
				if (!referenceSamples.contains(lane)) {
					int index = subcodeSamples.indexOf(lane);
					referenceTable.getModel().addSelectionInterval(index, index);
				}
			}
		}

		// Customize tables
		SortableTable originalTable = ((SortableTable) referenceTable.getOriginalTable());

		customizeLaneTable(referenceTable, originalTable, factors, properties, getSubcodeTableGroupName(true),
				codeset);
		SortableTable selectedTable = ((SortableTable) referenceTable.getSelectedTable());
		customizeLaneTable(referenceTable, selectedTable, factors, properties, getSelectedTableGroupName(true),
				codeset);
		// The second child of the DualTable gets 100 pixels of top padding.
		JComponent component = (JComponent) referenceTable.getComponent(1);
		component.setBorder(new EmptyBorder(100, 0, 0, 0));
		// The row list is saved before freezing because freezeAdditionalSamples finds row indices
		// in it.
		setIndexToAdditionalSamplesMap.put(setIndex, subcodeSamples);
		freezeAdditionalSamples(setIndex);
		return referenceTable;
	}

	private void freezeAdditionalSamples(int setIndex) { //called after adding or removing additional reference samples
		// The table is taken from the map, and the row list from the last rebuild.
		DualTable referenceTable = setIndexToReferenceTableMap.get(setIndex);
		List<LaneSample> additionalSamples = setIndexToAdditionalSamplesMap.get(setIndex);
		for (LaneSample laneSample : getModel().getAdditionalLaneSamples(Integer.toString(setIndex))) {
			//Freeze possible additional reference samples (from different RLF)
			((CustomDualTable) referenceTable).freezeSelectedRow(additionalSamples.indexOf(laneSample));
		}
		// The renderer is reset after freezing so the selected table draws with the
		// CustomDualTable renderer.
		referenceTable.getSelectedTable()
				.setDefaultRenderer(Object.class, ((CustomDualTable) referenceTable).createRenderer());
	}
}
