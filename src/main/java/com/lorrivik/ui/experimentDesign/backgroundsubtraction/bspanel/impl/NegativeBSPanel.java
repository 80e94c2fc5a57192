/*
 * Builds the negative-control background subtraction panel of the experiment wizard, with one
 * record table and one calculation row per interface type in use: both, in Protein and GX tabs,
 * for gene-protein codesets, and one otherwise. The constructor calls createContent, whose helpers
 * fill the per-interface maps of combo boxes, table models, spinners and second-row components
 * that the other methods read. It then sets the selected and enabled state from the built
 * experiment's parameters or from stored preferences. Choosing a calculation type shows that
 * type's second-row components and hides the rest. isPanelValid checks records and method, and
 * updateModel turns each interface's choices into a Negative background parameter and a stored
 * preference.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl;

import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.CustomJPanel;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.tableModel.CodesetRecordSelectionTableModelWithAvgCount;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.InterfaceType;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.BaseBSPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

public class NegativeBSPanel extends BaseBSPanel {

	/**
	 * Calculation-type combo box per interface type, put there by
	 * createNegativeCalculationContainer; an interface without a key has no calculation row in
	 * this panel.
	 */
	private Map<InterfaceType, JComboBox<BackgroundCalculationType>> typeCalculationComboBoxes =
			new HashMap<InterfaceType, JComboBox<BackgroundCalculationType>>();

	/**
	 * Record-selection table model per interface type shown; whether a key exists is how the other
	 * methods tell that an interface is in use.
	 */
	private Map<InterfaceType, CodesetRecordSelectionTableModelWithAvgCount> tableModels;
	/**
	 * For each interface type, maps a calculation type to the second-row components it shows;
	 * REGULAR maps only Mean, while ADVANCED maps Mean, GeometricMean, Median and Max, all to one
	 * shared list.
	 */
	private Map<InterfaceType, Map<BackgroundCalculationType, List<JComponent>>> secondLineMap;

	/**
	 * Holds a standard-deviation spinner for REGULAR only.
	 */
	private Map<InterfaceType, JSpinner> stDevSpinners = new HashMap<InterfaceType, JSpinner>();
	/**
	 * The per-interface panels built by createContent, which isAvailable and setupEnabledState ask
	 * whether their table has rows.
	 */
	private List<CustomJPanel> panels;

	/**
	 * Multiplier spinner of the ADVANCED row; it stays null when no ADVANCED row is built, and
	 * updateModel copies its value into the parameter of every interface in use.
	 */
	private JSpinner multiplierSpinner;

	public NegativeBSPanel(ExperimentDesignModel model, List<BackgroundParameter> parameters, PreferenceBackgroundProperties bgProperty) {
		super(model, parameters, bgProperty, "Negative control subtraction", false);
		// These maps must exist before createContent runs, because it and its helpers fill them;
		// the combo box and spinner maps are already set by their field initializers.
		tableModels = new HashMap<InterfaceType, CodesetRecordSelectionTableModelWithAvgCount>();
		secondLineMap = new HashMap<InterfaceType, Map<BackgroundCalculationType, List<JComponent>>>();
		panels = new ArrayList<CustomJPanel>();
		final JComponent content = createContent();
		add(content, BorderLayout.CENTER);
		final Experiment experiment = model.getExperiment();
		// For a built experiment the panel is selected as soon as any Negative parameter is
		// enabled; the loop stops at the first such parameter.
		if (experiment.isBuild()) {
			for (BackgroundParameter bgParam : parameters) {
				if (bgParam.getType() == BackgroundType.Negative && bgParam.isEnabled()) {
					setSelected(true);
					switchPanels(true);
					break;
				}
			}
		} else {
			// For an unbuilt experiment everything starts disabled, and it is enabled and selected
			// again only if the stored preference is of Negative type and the experiment is not
			// 32-plex.
			setupEnabledState(this, false);
			if (bgProperty != null && bgProperty.getType() == BackgroundType.Negative && !experiment.isMultiplexed32()) {
				setupEnabledState(this, true);
				setSelected(true);
				// use calculation type from preferences rather than from parameters
				for (InterfaceType interfaceType : InterfaceType.values()) {
					JComboBox<BackgroundCalculationType> typeCalculationComboBox = typeCalculationComboBoxes.get(interfaceType);
					if (typeCalculationComboBox != null) {
						typeCalculationComboBox.setSelectedItem(bgProperty.getCalculationType());
					}
				}
			}			
		}
		
		// An item listener does not run when a combo box is set to the item it already shows, so
		// the second row is brought in line with each combo box's current selection here: hidden
		// for None, otherwise the list mapped to that type is shown.
		final JComboBox<BackgroundCalculationType> typeCalculationComboBox = typeCalculationComboBoxes.get(InterfaceType.REGULAR);
		if (typeCalculationComboBox != null) {
			BackgroundCalculationType value = (BackgroundCalculationType) typeCalculationComboBox.getSelectedItem();
			hideSecondLineComponents(InterfaceType.REGULAR);
			if (value != BackgroundCalculationType.None) {
				List<JComponent> component = secondLineMap.get(InterfaceType.REGULAR).get(value);
				ComponentUtil.showComponents(component, true);
			}
		}
		final JComboBox<BackgroundCalculationType> advancedTypeCalculationComboBox = typeCalculationComboBoxes.get(InterfaceType.ADVANCED);
		if (advancedTypeCalculationComboBox != null) {
			BackgroundCalculationType value = (BackgroundCalculationType) advancedTypeCalculationComboBox.getSelectedItem();
			hideSecondLineComponents(InterfaceType.ADVANCED);
			if (value != BackgroundCalculationType.None) {
				List<JComponent> component = secondLineMap.get(InterfaceType.ADVANCED).get(value);
				ComponentUtil.showComponents(component, true);
			}
		}		
	}

	/**
	 * Hides every component list mapped for this interface; since all entries share one list, this
	 * hides the whole second row. It needs an interface whose calculation row was built, since
	 * otherwise the map lookup yields null.
	 */
	private void hideSecondLineComponents(InterfaceType interfaceType) {
		for (List<JComponent> components : secondLineMap.get(interfaceType).values()) {
			ComponentUtil.showComponents(components, false);
		}
	}

	@Override
	public JComponent createContent() {

		final JPanel panel = new JPanel(new BorderLayout());

		// Cleared so that a repeated call lists only the panels it builds now; the helpers
		// overwrite the maps key by key.
		panels.clear();

		CodesetType codesetType = model.getExperiment().getCodesetType();

		// Gene-protein codesets get two tabs, Protein for ADVANCED first and GX for REGULAR
		// second; each table model is attached only after its container helper has put it in the
		// map.
		if (codesetType == CodesetType.GeneProtein) {
			JTabbedPane tabbedPane = new TabbedPane();
			
			CustomJPanelWithTable proteinPanel = new CustomJPanelWithTable(new BorderLayout());
			proteinPanel.add(createNegativeTableContainer(InterfaceType.ADVANCED), BorderLayout.CENTER);
			proteinPanel.add(createNegativeCalculationContainer(InterfaceType.ADVANCED), BorderLayout.SOUTH);
			tabbedPane.addTab("Protein", proteinPanel);
			proteinPanel.setTableModel(tableModels.get(InterfaceType.ADVANCED));
			panels.add(proteinPanel);
			
			CustomJPanelWithTable gxPanel = new CustomJPanelWithTable(new BorderLayout());
			gxPanel.add(createNegativeTableContainer(InterfaceType.REGULAR), BorderLayout.CENTER);
			gxPanel.add(createNegativeCalculationContainer(InterfaceType.REGULAR), BorderLayout.SOUTH);
			tabbedPane.add("GX", gxPanel);
			gxPanel.setTableModel(tableModels.get(InterfaceType.REGULAR));
			panels.add(gxPanel);
			
			panel.add(tabbedPane, BorderLayout.CENTER);
		} else {
			// Protein codesets use ADVANCED, and every other codeset type uses REGULAR.
			InterfaceType interfaceType = (codesetType == CodesetType.Protein ? InterfaceType.ADVANCED : InterfaceType.REGULAR);
			CustomJPanelWithTable customPanel = new CustomJPanelWithTable(new BorderLayout());
			customPanel.add(createNegativeTableContainer(interfaceType), BorderLayout.CENTER);
			customPanel.add(createNegativeCalculationContainer(interfaceType), BorderLayout.SOUTH);
			customPanel.setTableModel(tableModels.get(interfaceType));
			panels.add(customPanel);
			
			panel.add(customPanel, BorderLayout.CENTER);			
		}

		// Both control lists are fetched even when only one table exists; each is used only for an
		// interface that has a table.
		final List<CodesetRecord> regularNegativeControls = model.getNegativeControls(0);
		final List<CodesetRecord> advancedNegativeControls = model.getProteinNegativeControls(0);

		// With more than one parameter, parameters are paired with interfaces by position in
		// getRevertedValues, so the list must hold at least as many entries as that array.
		for (int i = 0; i < InterfaceType.getRevertedValues().length; i++) {
			InterfaceType interfaceType = InterfaceType.getRevertedValues()[i];
			
			// a single parameter is shared by every interface type
			BackgroundParameter parameter;
			if (parameters.size() == 1) {
				parameter = parameters.get(InterfaceType.REGULAR.ordinal());
			} else {
				parameter = parameters.get(i);
			}
			
			JComboBox<BackgroundCalculationType> typeCalculationComboBox = typeCalculationComboBoxes.get(interfaceType);
			if (typeCalculationComboBox != null) {
				// Setting a different item here fires the combo box's item listener, which on its
				// first run drops the first item and then shows the matching second row.
				typeCalculationComboBox.setSelectedItem(parameter.getCalculationType());
			}

			final CodesetRecordSelectionTableModelWithAvgCount tableModel = tableModels.get(interfaceType);
			if (tableModel != null) {
				List<CodesetRecord> list = (interfaceType == InterfaceType.REGULAR ? regularNegativeControls : advancedNegativeControls);
				// Saved records become the checked ones; with none saved every control is checked,
				// so three controls and an empty saved list give three checked rows.
				if (parameter.getCodesetRecords().size() != 0) {
					tableModel.setData(list, parameter.getCodesetRecords());
				} else {
					// default behavior: check all records
					tableModel.setData(list, list);
				}
			}
			
			JSpinner stDevSpinner = stDevSpinners.get(interfaceType);
			if (stDevSpinner != null) {
				// Only REGULAR has a standard-deviation spinner, and only the ADVANCED parameter
				// supplies the multiplier below.
				stDevSpinner.setValue(parameter.getUserDefinedStdv());
			}

			if (interfaceType == InterfaceType.ADVANCED && multiplierSpinner != null) {
				multiplierSpinner.setValue(parameter.getUserDefinableMultiplier());
			}

		}

		// handle the case with no negative controls
		if ((!tableModels.containsKey(InterfaceType.REGULAR) || regularNegativeControls.isEmpty())
				&& (!tableModels.containsKey(InterfaceType.ADVANCED) || advancedNegativeControls.isEmpty())) {
			// An interface without a table counts as having no controls, so the panel is
			// unselected and disabled when every interface in use has an empty control list.
			setSelected(false);
			setEnabled(false);
		}

		return panel;
	}

	/**
	 * For each interface with a table, in getRevertedValues order, a fresh Negative parameter is
	 * built from the checked records, the combo box and the spinners and appended to parameters;
	 * nothing is appended when the panel is not selected, and earlier entries stay in place.
	 */
	@Override
	public void updateModel(boolean isEnabledAll) {
		if (isSelected()) {
			for (InterfaceType interfaceType : InterfaceType.getRevertedValues()) {
				BackgroundParameter backgroundParameter = new BackgroundParameter();

				CodesetRecordSelectionTableModelWithAvgCount tableModel = tableModels.get(interfaceType);
				if (tableModel != null) {
					backgroundParameter.setCodesetRecords(tableModel.getSelectedRecords());

					JComboBox<BackgroundCalculationType> typeCalculationComboBox = typeCalculationComboBoxes.get(interfaceType);
					if (typeCalculationComboBox != null) {
						backgroundParameter.setCalculationType((BackgroundCalculationType) typeCalculationComboBox.getSelectedItem());
					}

					JSpinner stDevSpinner = stDevSpinners.get(interfaceType);
					if (stDevSpinner != null) {
						// Spinner values are converted through their string form, so a standard
						// deviation of 2 becomes 2.0f.
						backgroundParameter.setUserDefinedStdv(Float.parseFloat(stDevSpinner.getValue().toString()));
					}
					
					if (multiplierSpinner != null) {
						// The single multiplier spinner is copied into every interface's
						// parameter, REGULAR included, whenever an ADVANCED row exists.
						backgroundParameter.setUserDefinableMultiplier(Float.parseFloat(multiplierSpinner.getValue().toString()));
					}

					backgroundParameter.setEnabled(isEnabledAll);
					backgroundParameter.setType(BackgroundType.Negative);
					PreferenceBackgroundProperties property = new PreferenceBackgroundProperties(backgroundParameter.getType(), backgroundParameter.isEnabled());
					property.setCalculationType(backgroundParameter.getCalculationType());

					// The same preference key is written once per interface in use, each time with
					// this parameter's type, enabled flag and calculation type.
					PreferencesUtil.put(model.getApplication().getPreferences(), "BackgroundSubtractionProperties", property);

					parameters.add(backgroundParameter);
				}
			}
		}
	}

	@Override
	public boolean isPanelValid() {
		// Only a selected panel is checked: first, any table with rows but no checked record
		// fails; then any enabled combo box still on None fails. A table with no rows passes the
		// first check.
		if (isSelected()) {

			ExperimentWizard wizard = model.getWizard();

			for (InterfaceType interfaceType : InterfaceType.values()) {
				final CodesetRecordSelectionTableModelWithAvgCount tableModel = tableModels.get(interfaceType);
				if (tableModel != null &&
						tableModel.getRowCount() > 0 && tableModel.getSelectedRecords().size() == 0) {
					wizard.showWarning("No Negative Records selected", "");
					return false;
				}
			}

			for (InterfaceType interfaceType : InterfaceType.values()) {
				JComboBox<BackgroundCalculationType> typeCalculationComboBox = typeCalculationComboBoxes.get(interfaceType);
				if (typeCalculationComboBox != null && typeCalculationComboBox.isEnabled() &&
						typeCalculationComboBox.getSelectedItem() == BackgroundCalculationType.None) {
					wizard.showWarning("Select method",
							"Select method to calculate representative background from Negative controls");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isAvailable() {
		// no background subtraction for 32-plex
		if (model.getExperiment().isMultiplexed32()) {
			return false;
		}
		// Otherwise the panel is available as soon as one per-interface panel has a set table
		// model with at least one row; with no panels built the result is false.
		for (final CustomJPanel panel : panels) {
			if (panel.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void setupEnabledState(JComponent panel, Boolean enabledState) {
		// Enables the given component first, then sets each per-interface panel by its own
		// availability, so a tab whose table is empty ends up disabled.
		if (isAvailable() && enabledState) {
			super.setupEnabledState(panel, true);
			for (CustomJPanel p : panels) {
				if (p.isAvailable()) {
					super.setupEnabledState(p, true);
				} else {
					super.setupEnabledState(p, false);
				}
			}
		}
		else {
			// A request to enable while no panel is available disables the given component, just
			// as a request to disable does.
			super.setupEnabledState(panel, false);
		}
	}	

	/**
	 * Lays out row 0 as "Subtract", the combo box across two columns and "of Negative Controls",
	 * and row 1 as either the REGULAR standard-deviation controls or the ADVANCED multiplier; it
	 * registers the combo box, spinner and second-row list in the maps under this interface.
	 */
	private JPanel createNegativeCalculationContainer(final InterfaceType interfaceType) {
		final JPanel panel = new JPanel();
		panel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		panel.setBackground(UIConstants.PANEL_LIGHT_BACKGROUND_COLOR);
		panel.setOpaque(true);
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(2, 2, 2, 2);
		panel.add(new JLabel("Subtract"), c);
		
		c.gridx = 1;
		c.gridwidth = 2;
		final BackgroundCalculationType[] calculationTypes = BackgroundCalculationType.values();
		final JComboBox<BackgroundCalculationType> backgroundCalculationTypeComboBox = new JComboBox<BackgroundCalculationType>(calculationTypes);
		typeCalculationComboBoxes.put(interfaceType, backgroundCalculationTypeComboBox);
		panel.add(backgroundCalculationTypeComboBox, c);
				
		final List<JComponent> secondLineNegativeMeanCalculationContainer = new LinkedList<JComponent>();
		
		c.gridx = 3;
		c.gridwidth = 1;
		panel.add(new JLabel("of Negative Controls"), c);

		c.gridx = 0;
		c.gridy = 1;
		// This anchor also applies to the first label of row 1, right-aligning it, and is switched
		// to LINE_START for the spinner.
		c.anchor = GridBagConstraints.LINE_END;
		if (interfaceType == InterfaceType.REGULAR) {
			final JLabel labelPlusMinus = new JLabel("+");
			secondLineNegativeMeanCalculationContainer.add(labelPlusMinus);
			panel.add(labelPlusMinus, c);
			
			// Whole numbers from 0 to 100 in steps of 1, starting at 0.
			final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0, 0, 100, 1);
			final JSpinner stDevSpinner = new JSpinner(spinnerModel);
			stDevSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
			stDevSpinners.put(interfaceType, stDevSpinner);
			c.gridx = 1;
			c.anchor = GridBagConstraints.LINE_START;
			secondLineNegativeMeanCalculationContainer.add(stDevSpinner);
			panel.add(stDevSpinner, c);
			
			c.gridx = 2;
			c.gridwidth = 2;
			JLabel labelStandardDeviation = new JLabel("standard deviations");
			labelStandardDeviation.setToolTipText("standard deviations for the background level calculation");
			secondLineNegativeMeanCalculationContainer.add(labelStandardDeviation);
			panel.add(labelStandardDeviation, c);
		}
		else {
			final JLabel labelPlusMinus = new JLabel("Multiply by");
			secondLineNegativeMeanCalculationContainer.add(labelPlusMinus);
			panel.add(labelPlusMinus, c);

			// Starts at 1.0 and steps by 0.1; the lower bound of 0.00001 keeps the multiplier
			// above zero.
			final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1.0, 0.00001, Float.MAX_VALUE, 0.1);
			multiplierSpinner = new JSpinner(spinnerModel);
			multiplierSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
			c.gridx = 1;
			c.anchor = GridBagConstraints.LINE_START;
			secondLineNegativeMeanCalculationContainer.add(multiplierSpinner);
			panel.add(multiplierSpinner, c);
		}
		
		final Map<BackgroundCalculationType, List<JComponent>> typeListMap = new HashMap<BackgroundCalculationType, List<JComponent>>();
		
		/*
		 * Each combobox item shares the same secondLineNegativeMeanCalculationContainer.
		 */
		typeListMap.put(BackgroundCalculationType.Mean, secondLineNegativeMeanCalculationContainer);
		// REGULAR shows its second row only for Mean, while ADVANCED shows it for all four listed
		// types.
		if (interfaceType == InterfaceType.ADVANCED) {
			typeListMap.put(BackgroundCalculationType.GeometricMean, secondLineNegativeMeanCalculationContainer);
			typeListMap.put(BackgroundCalculationType.Median, secondLineNegativeMeanCalculationContainer);
			typeListMap.put(BackgroundCalculationType.Max, secondLineNegativeMeanCalculationContainer);
		}
		
		secondLineMap.put(interfaceType, typeListMap);

		backgroundCalculationTypeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// On the first selection change, while the box still holds every enum constant,
				// the first constant is removed, so it cannot be picked again.
				if (backgroundCalculationTypeComboBox.getItemCount() == calculationTypes.length) {
					backgroundCalculationTypeComboBox.removeItemAt(0);
				}
				// The listener runs for both the deselected and the selected item without checking
				// the state change; Swing reports the selected item last, so its row is the one
				// left shown.
				final BackgroundCalculationType value = (BackgroundCalculationType)e.getItem();
				hideSecondLineComponents(interfaceType);
				if (value != BackgroundCalculationType.None) {
					List<JComponent> components = secondLineMap.get(interfaceType).get(value);
					ComponentUtil.showComponents(components, true);
				}
			}
		});

		return panel;
	}


	private JPanel createNegativeTableContainer(InterfaceType interfaceType) {
		// Registers the table model under its interface before the table is built, so
		// createContent can attach it to the panel right after.
		CodesetRecordSelectionTableModelWithAvgCount recordSelectionTable = new CodesetRecordSelectionTableModelWithAvgCount();
		tableModels.put(interfaceType, recordSelectionTable);
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(recordSelectionTable.createTable(), BorderLayout.CENTER);
		return panel;
	}


}
