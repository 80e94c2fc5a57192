/*
 * Builds the SNV editor for negative-control background thresholding. It has a row that picks a
 * BackgroundCalculationType, a second row that adds a whole number of standard deviations, and a
 * table of negative codeset records in the inherited tableModel. initialize loads a
 * BackgroundParameter into these controls, and getParameter builds a new NegativeControlCount
 * parameter from them. Both methods depend on createCalculationSelectorContainer having created
 * the combo box and spinner first. isAvailable reports false for this panel whatever it holds.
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

public class BTSNVSubPanel extends AbstractSubPanel {

	/**
	 * Holds a whole-number count of standard deviations. initialize fills it from the parameter's
	 * float value and getParameter reads it back.
	 */
	private JSpinner stDevSpinner;
	
	public BTSNVSubPanel(AnalyteType analyteType) {
		super(analyteType);
		setupEnabledState(this, false);
	}

	/**
	 * Returns false unconditionally, without looking at the parameter or the controls.
	 */
	@Override
	public boolean isAvailable() {
		return false;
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
		// The box starts with every enum constant. The listener removes the constant at index 0 on
		// the first selection event.
		calculationTypeComboBox = new JComboBox<>(calculationTypes);
		mainPanel.add(calculationTypeComboBox, c);
		
		List<JComponent> secondLineComponents = new LinkedList<JComponent>();
		
		c.gridx = 3;
		c.gridwidth = 1;
		mainPanel.add(new JLabel("of Negative Controls"), c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_END;
		JLabel labelPlusMinus = new JLabel("+"); 
		secondLineComponents.add(labelPlusMinus);
		mainPanel.add(labelPlusMinus, c);
		
		// Uses an Integer model from 0 to 100 in steps of 1, which is why initialize hands it a
		// rounded whole number.
		stDevSpinner = new JSpinner(new SpinnerNumberModel(0,0,100,1));
		stDevSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		secondLineComponents.add(stDevSpinner);
		mainPanel.add(stDevSpinner, c);
		
		c.gridx = 2;
		// The caption spans columns 2 and 3, so it ends under the trailing label of the first row.
		c.gridwidth = 2;
		JLabel labelStandardDeviation = new JLabel("standard deviations");
		labelStandardDeviation.setToolTipText("standard deviations for the background level calculation");
		secondLineComponents.add(labelStandardDeviation);
		mainPanel.add(labelStandardDeviation, c);

		// Each change fires a deselect event and then a select event, and the last one decides
		// visibility. Only Mean shows the second row; every other type hides it. The first event
		// also removes the item at index 0, and this happens once, because afterwards the item
		// count is one short of calculationTypes.length.
		calculationTypeComboBox.addItemListener(e -> {
			if(calculationTypeComboBox.getItemCount() == calculationTypes.length) {
				calculationTypeComboBox.removeItemAt(0);
			}
			
			BackgroundCalculationType calculationType = (BackgroundCalculationType) e.getItem();	
			
			if(calculationType == BackgroundCalculationType.Mean) {
				ComponentUtil.showComponents(secondLineComponents, true);
			} else {
				hideSecondLineComponents(secondLineComponents);
			}
		});
		
		// Sets the starting state before any selection event, using the same list the listener
		// toggles.
		hideSecondLineComponents(secondLineComponents);
		
		return mainPanel;
	}
	
	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, BackgroundParameter parameter, List<Lane> lanes) {
		this.analyteTypeDetails = analyteTypeDetails;
		this.parameter = parameter;
		
		List<CodesetRecord> negativeCodesetRecords = AnalyteTypeDetailsUtil.getNegativeCodesetRecords(analyteTypeDetails);
		// Fills statistics from the lanes into the negative records before the table receives
		// them.
		CodesetRecordUtil.populateCodesetRecordsWithStatistic(lanes, negativeCodesetRecords);
		
		// Table Initialization
		if (parameter.isPersisted() && parameter.getType() == BackgroundType.NegativeControlCount) {
			tableModel.setData(negativeCodesetRecords, parameter.getCodesetRecords());
		} 
		else {
			tableModel.setData(negativeCodesetRecords, negativeCodesetRecords);
		}
		
		// If this item differs from the current one, the listener above fires and sets the second
		// row's visibility.
		calculationTypeComboBox.setSelectedItem(parameter.getCalculationType());
		// Math.round on the float yields an int for the Integer model, so for example 2.6 becomes
		// 3 and 2.4 becomes 2.
		stDevSpinner.setValue(Math.round(parameter.getUserDefinedStdv()));
	}
	
	@Override
	public BackgroundParameter getParameter() {		
		// Creates a new object on every call, so nothing from the parameter given to initialize
		// carries over.
		parameter = new BackgroundParameter();
		
		parameter.setCodesetRecords(tableModel.getSelectedRecords());
		parameter.setCalculationType((BackgroundCalculationType)calculationTypeComboBox.getSelectedItem());
		// Converts the spinner's Integer through its string form into a float, so for example 3
		// becomes 3.0f.
		parameter.setUserDefinedStdv(Float.parseFloat(stDevSpinner.getValue().toString()));

		// Dereferences getParent(), so the panel must already sit inside a container; the flag
		// mirrors that container's enabled state.
		parameter.setEnabled(getParent().isEnabled());
		parameter.setAnalyteType(analyteType);
		// Marks the parameter as belonging to this analyte type alone, with the
		// NegativeControlCount type that initialize looks for when reusing saved records.
		parameter.setSharedBetweenSomeAnalyteTypes(false);
		parameter.setType(BackgroundType.NegativeControlCount);

		return parameter;
	}
}
