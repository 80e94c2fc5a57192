/*
 * Panel for one set's background subtraction settings: which negative controls to use, which
 * calculation type to subtract and a number of standard deviations. The constructor builds the
 * controls, then loads the set's background parameter from the model and fills them in.
 * updateModel copies the current values back into that same parameter object. A checkbox handed to
 * the content's border switches the panel on or off, and the deviation controls are usable only
 * while the Avg calculation type is selected.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.tableModel.CodesetRecordSelectionTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class BackgroundParameterPanel extends ExperimentParameterPanel {

	// components
	private final JCheckBox checkBoxEnableAll = new JCheckBox("Perform background subtraction using negative controls", true);
	private final JComboBox comboBoxMean;
	private final JSpinner spinner;
	private final JPanel deviationPanel;
	private final CodesetRecordSelectionTableModel tableModel;
	
	// data
	private final BackgroundParameter backgroundParameter;
	
	public BackgroundParameterPanel(final ExperimentDesignModel model, int setIndex) {
		super(model, setIndex);
		
		// create components
		checkBoxEnableAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Re-applies the enable logic on every click, so the rest of the panel follows the
				// checkbox at once.
				setupEnableState();
			}
		});

		tableModel = new CodesetRecordSelectionTableModel();
		JTable table = tableModel.createTable();

		// create main controls panel
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(VIEW_DEFAULT_BORDER);
		tablePanel.add(table, BorderLayout.NORTH);
		
		JPanel tableContainer = new JPanel(new BorderLayout());
		tableContainer.add(tablePanel, BorderLayout.WEST);
		
		JPanel meanPanel = new JPanel();
		meanPanel.setBorder(EMPTY_ROUND_BORDER);
		meanPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		meanPanel.setOpaque(true);
		meanPanel.setLayout(new JideBoxLayout(meanPanel, JideBoxLayout.X_AXIS, 5));
        meanPanel.add(new JLabel("Subtract"), JideBoxLayout.FIX);
        comboBoxMean = new JComboBox<BackgroundCalculationType>(BackgroundCalculationType.values());
        comboBoxMean.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Changing the calculation type re-evaluates whether the deviation controls apply.
				setupDeviationEnableState();
			}
        });
        meanPanel.add(comboBoxMean, JideBoxLayout.FIX);
        meanPanel.add(new JLabel("of Negative Controls"), JideBoxLayout.FIX);
		
        deviationPanel = new JPanel();
        deviationPanel.setLayout(new JideBoxLayout(deviationPanel, JideBoxLayout.X_AXIS, 5));
        deviationPanel.setOpaque(false);
        deviationPanel.add(new JLabel("+/\u2013"), JideBoxLayout.FIX);
        // Starts at 2.0 standard deviations, limited to 0 through 100 in steps of 1; the stored
        // value replaces this default during loading below.
        spinner = new JSpinner(new SpinnerNumberModel(2.0, 0.0, 100.0, 1.0));
        spinner.setPreferredSize(SPINNER_DIMENSION);
        deviationPanel.add(spinner, JideBoxLayout.FIX);
        deviationPanel.add(new JLabel("standard deviations for the background level calculation"), JideBoxLayout.FIX);
        
        meanPanel.add(deviationPanel, JideBoxLayout.FIX);
        
		// layout
		JPanel innerContent = new JPanel(new BorderLayout());
		innerContent.setBorder(new EmptyBorder(40, 40, 40, 40));
		innerContent.add(tableContainer, BorderLayout.NORTH);
		innerContent.add(meanPanel, BorderLayout.SOUTH);
		
		JPanel content = new JPanel(new BorderLayout(20, 20));
		setLayout(new BorderLayout());
		add(content, BorderLayout.CENTER);
		content.add(innerContent, BorderLayout.CENTER);
		content.setBorder(new CheckBoxBorder(content, checkBoxEnableAll));
		
		setBorder(BorderFactory.createEmptyBorder(40, 40, 40, 40));
		
		// load data from the model
		backgroundParameter = getModel().getBackgroundParameter(getSetIndex());
		
		// The model returns the set's stored parameter, or a new default with every negative
		// control selected, and the panel keeps that instance to write back into. The table lists
		// all negative controls of the set and marks those in the parameter's record set.
		List<CodesetRecord> allRecords = getModel().getNegativeControls(setIndex);
		Set<CodesetRecord> selectedRecords = backgroundParameter.getCodesetRecords();
		tableModel.setData(allRecords, selectedRecords);

		comboBoxMean.setSelectedItem(backgroundParameter.getCalculationType());

		spinner.setValue(backgroundParameter.getUserDefinedStdv());
		
		checkBoxEnableAll.setSelected(backgroundParameter.isEnabled());
		// Applied after the stored enabled flag, so a set with no negative controls always shows
		// subtraction as off, with a checkbox that cannot be turned on; updateModel then stores
		// false.
		if (allRecords.isEmpty()) {
			// no negative controls available
			checkBoxEnableAll.setSelected(false);
			checkBoxEnableAll.setEnabled(false);
		}
		
		// Runs last, so the enabled state matches the loaded checkbox and calculation type.
		setupEnableState();
	}

	private void setupEnableState() {
		// The checkbox is passed to the tree toggle as a separate argument alongside the panel.
		ComponentUtil.enableComponentTree(this, checkBoxEnableAll.isSelected(), checkBoxEnableAll);
		// The tree toggle above also re-enables the deviation controls, so they are narrowed again
		// to the Avg case; when the panel is disabled, nothing more is needed.
		if (checkBoxEnableAll.isSelected()) {
			setupDeviationEnableState();
		}
	}

	private void setupDeviationEnableState() {
		// Deviations apply only to the Avg calculation type; any other type disables the spinner
		// and its labels.
		boolean isAverage = comboBoxMean.getSelectedItem() == BackgroundCalculationType.Avg;
		
		ComponentUtil.enableComponentTree(deviationPanel, isAverage);
	}

	@Override
	public void updateModel() {
		// The record set is cleared and refilled in place rather than replaced, so anything
		// holding the same set sees the new selection.
		backgroundParameter.getCodesetRecords().clear();
		backgroundParameter.getCodesetRecords().addAll(tableModel.getSelectedRecords());
		backgroundParameter.setCalculationType((BackgroundCalculationType)comboBoxMean.getSelectedItem());
		// The spinner model holds doubles, so the value is read as a Number and taken as a
		// double.
		backgroundParameter.setUserDefinedStdv(((Number)spinner.getValue()).doubleValue());
		// The enabled flag is taken from the checkbox as it stands, including when it was forced
		// off for lack of negative controls.
		backgroundParameter.setEnabled(checkBoxEnableAll.isSelected());
	}
}
