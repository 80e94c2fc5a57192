/*
 * Builds the protein editor for negative-control background thresholding. It has a row that picks
 * a BackgroundCalculationType, a second row with a multiplier spinner, and a table of negative
 * codeset records held in the inherited tableModel. initialize loads an existing
 * BackgroundParameter into the table, combo box and spinner. getParameter reads those same
 * controls back into a new BackgroundParameter of type NegativeControlCount. Both methods
 * dereference the controls that createCalculationSelectorContainer creates, so that method must
 * run before either of them.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class BTProteinSubPanel extends AbstractSubPanel {

	/**
	 * Holds the factor applied to the chosen statistic. createCalculationSelectorContainer creates
	 * it, initialize writes it and getParameter reads it.
	 */
	private JSpinner multiplierSpinner;
	
	public BTProteinSubPanel(AnalyteType analyteType) {
		super(analyteType);
		// Passes false to the inherited setupEnabledState as soon as the base class is built, so
		// the sub-panel starts in that state until its owner changes it.
		setupEnabledState(this, false);
	}

	@Override
	public JPanel createCalculationSelectorContainer() {
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		mainPanel.setBackground(UIConstants.PANEL_LIGHT_BACKGROUND_COLOR);
		mainPanel.setOpaque(true);
		
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(2,2,2,2);
		mainPanel.add(new JLabel("Threshold to"), c);
		
		c.gridx = 1;
		c.gridwidth = 2;
		BackgroundCalculationType[] calculationTypes = BackgroundCalculationType.values();
		// The combo box starts with every enum constant. The listener below drops the constant at
		// index 0 the first time a selection event arrives.
		calculationTypeComboBox = new JComboBox<>(calculationTypes);
		mainPanel.add(calculationTypeComboBox, c);
		
		// Collects the second-row controls so the listener can show or hide them as one group.
		List<JComponent> secondLineComponents = new LinkedList<JComponent>();
		
		c.gridx = 3;
		c.gridwidth = 1;
		mainPanel.add(new JLabel("of Negative Controls"), c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_END;
		JLabel labelPlusMinus = new JLabel("Multiply by"); 
		secondLineComponents.add(labelPlusMinus);
		mainPanel.add(labelPlusMinus, c);

		// Uses a Double model that starts at 1.0 with a step of 0.1, so the arrows and editor stay
		// at or above 0.00001. The upper bound is the largest float, which keeps the value within
		// the type that getParameter stores.
		multiplierSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.00001, Float.MAX_VALUE, 0.1));
		multiplierSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		secondLineComponents.add(multiplierSpinner);
		mainPanel.add(multiplierSpinner, c);
		
		// Runs for both the deselect event and the select event of each change, and JComboBox
		// sends the select event last, so the final visibility follows the new item. On the first
		// event the box still holds all constants and loses the one at index 0. After that the
		// count no longer matches, so nothing more is removed.
		calculationTypeComboBox.addItemListener(e -> {
			if(calculationTypeComboBox.getItemCount() == calculationTypes.length) {
				calculationTypeComboBox.removeItemAt(0);
			}
			
			BackgroundCalculationType calculationType = (BackgroundCalculationType) e.getItem();	
			
			// For these four types the hide call is followed by the show call below, because none
			// of them is None. Any type other than None therefore ends with the second row shown,
			// while None leaves the row as it was.
			if(calculationType == BackgroundCalculationType.Mean 
				|| calculationType == BackgroundCalculationType.GeometricMean
				|| calculationType == BackgroundCalculationType.Median
				|| calculationType == BackgroundCalculationType.Max) {
				hideSecondLineComponents(secondLineComponents);
			}

			if(calculationType != BackgroundCalculationType.None) {
				ComponentUtil.showComponents(secondLineComponents, true);
			}
		});
		
		// Runs once while the panel is built, before any selection event, on the same second-row
		// list the listener toggles.
		hideSecondLineComponents(secondLineComponents);
		
		return mainPanel;
	}
	
	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, BackgroundParameter parameter, List<Lane> lanes) {
		this.analyteTypeDetails = analyteTypeDetails;
		this.parameter = parameter;

		// Fills statistics from the lanes into the negative records before the table receives
		// them.
		List<CodesetRecord> negativeCodesetRecords = AnalyteTypeDetailsUtil.getNegativeCodesetRecords(analyteTypeDetails);
		CodesetRecordUtil.populateCodesetRecordsWithStatistic(lanes, negativeCodesetRecords);
		
		// Table Initialization
		if (parameter.isPersisted() && parameter.getType() == BackgroundType.NegativeControlCount) {
			tableModel.setData(negativeCodesetRecords, parameter.getCodesetRecords());
		} 
		else {
			tableModel.setData(negativeCodesetRecords, negativeCodesetRecords);
		}
		
		// If this item differs from the current one, the listener above fires, which may drop
		// index 0 and updates the second row.
		calculationTypeComboBox.setSelectedItem(parameter.getCalculationType());
		// Widens the float multiplier to double so it matches the Double values the spinner model
		// was built with.
		multiplierSpinner.setValue((double) parameter.getUserDefinableMultiplier());
	}

	@Override
	public BackgroundParameter getParameter() {
		// Replaces the stored parameter with a new object on every call, so fields of the object
		// passed to initialize are not copied; every value comes from the current controls.
		parameter = new BackgroundParameter();
		
		parameter.setCodesetRecords(tableModel.getSelectedRecords());
		parameter.setCalculationType((BackgroundCalculationType)calculationTypeComboBox.getSelectedItem());
		// Converts the spinner's Double through its string form into a float, so for example 1.5
		// becomes 1.5f.
		parameter.setUserDefinableMultiplier(Float.parseFloat(multiplierSpinner.getValue().toString()));

		// Dereferences getParent(), so this panel must sit inside a container when this runs; the
		// enabled flag copies that container's state.
		parameter.setEnabled(getParent().isEnabled());
		parameter.setAnalyteType(analyteType);
		// Marks the parameter as belonging to this analyte type alone and gives it the
		// NegativeControlCount type that initialize checks before reusing saved records.
		parameter.setSharedBetweenSomeAnalyteTypes(false);
		parameter.setType(BackgroundType.NegativeControlCount);
		
		return parameter;
	}
}
