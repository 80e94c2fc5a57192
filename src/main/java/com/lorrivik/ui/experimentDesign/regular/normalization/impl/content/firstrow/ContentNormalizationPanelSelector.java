/*
 * Builds a two-choice radio selector whose buttons only forward clicks to the two listeners
 * supplied by the caller, which do the actual panel switching. The constructor stores the labels
 * and listeners, and createContent then reads them, so the fields must be set first. The selector
 * holds no model state: updateModel and resetModel do nothing, and callers query the choice
 * through isStandardSelected and isAdvancedSelected.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/*
 * Panel that allows user to switch between standard and advanced normalization panels
 */
public class ContentNormalizationPanelSelector extends NormalizationCustomComponent {
	private JRadioButton standard, advanced;
	private String standardName, advancedName;
	private ActionListener standardActionListener, advancedActionListener;
	
	public ContentNormalizationPanelSelector(ExperimentDesignModel model, AnalyteType analyteType, String standardName, 
			String advancedName, ActionListener standardActionListener, ActionListener advancedActionListener) {
		super(model, analyteType);
		
		// These are assigned before createContent runs in this constructor; otherwise the buttons
		// would be built with null labels and no listeners.
		this.standardName = standardName;
		this.advancedName = advancedName;
		this.standardActionListener = standardActionListener;
		this.advancedActionListener = advancedActionListener;
		
		setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		
		standard = new JRadioButton(standardName);
		standard.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		standard.addActionListener(standardActionListener);
		advanced = new JRadioButton(advancedName);
		advanced.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		advanced.addActionListener(advancedActionListener);
		
		// The group makes the two buttons mutually exclusive. Neither is selected until one is
		// clicked or a select method is called, so both is...Selected methods return false at
		// first.
		ButtonGroup normalizationSelectorGroup = new ButtonGroup();
		normalizationSelectorGroup.add(standard);
		normalizationSelectorGroup.add(advanced);
		mainPanel.add(standard);
		mainPanel.add(advanced);
		
		return mainPanel;
	}
	
	@Override
	public void updateModel() {
		// no update, model is not changed when switching between panels
	}
	
	/**
	 * setSelected fixes the state even if the button is already selected, and doClick then fires
	 * standardActionListener, so calling this switches panels just as a user click would.
	 */
	public void selectStandard() {
		standard.setSelected(true);
		standard.doClick();
	}
	
	public void selectAdvanced() {
		advanced.setSelected(true);
		advanced.doClick();
	}
	
	public boolean isStandardSelected() {
		return standard.isSelected();
	}
	
	public boolean isAdvancedSelected() {
		return advanced.isSelected();
	}

	@Override
	public void resetModel() {
	}
}
