/*
 * Builds the miRNA QC options as two rows: positive control limit of detection (LOD) and ligation,
 * each with a check box and a whole-number spinner measured in standard deviations. createContent
 * creates the fields that the rest of the class depends on. setQCParameter copies non-null
 * thresholds into the rows and keeps the parameter. getQCParameter rebuilds detectFmThreshold and
 * ligationThreshold from the checked rows, returning the kept instance when values match.
 * disableComponents checks each row on its own: LOD needs positive control records and
 * multiplexed32 unset, and ligation needs LIGATION records.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class miRNAQCOptionsPanel extends QCOptionsPanelAbstract {

	private QCParameter qcParameter;

	private JComponent lodPanel;
	/**
	 * Row panel for the ligation check; disableComponents switches it off when there are no
	 * ligation records.
	 */
	private JComponent ligationPanel;

	private JCheckBox checkBoxLod;
	private JCheckBox checkBoxLigation;

	private JSpinner spinnerLod;
	private JSpinner spinnerLigation;

	private JLabel lodLabel1;
	private JLabel lodLabel2;
	private JLabel ligationLabel;

	miRNAQCOptionsPanel(AnalyteType analyteType, boolean isImported) {
		super(analyteType, isImported);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, BoxLayout.Y_AXIS, 0));

		// lod
		checkBoxLod = new JCheckBox("Positive Control Limit of Detection QC:");
		checkBoxLod.setFont(checkBoxLod.getFont().deriveFont(Font.BOLD));
		// LOD defaults to 0 standard deviations for miRNA and 2 for any other analyte type.
		spinnerLod = new JSpinner(new SpinnerNumberModel(analyteType == AnalyteType.miRNA ? 0 : 2, 0, 100, 1));
		spinnerLod.setPreferredSize(SPINNER_SIZE);
		JPanel panelLodFirstLine = new JPanel();
		panelLodFirstLine.setLayout(new JideBoxLayout(panelLodFirstLine, BoxLayout.X_AXIS, 5));
		panelLodFirstLine.add(checkBoxLod, "fix");

		JPanel panelLodSecondLine = new JPanel();
		panelLodSecondLine.setLayout(new JideBoxLayout(panelLodSecondLine, BoxLayout.X_AXIS, 5));
		panelLodSecondLine.setBorder(BorderFactory.createEmptyBorder(0, 35, 0, 0));

		lodLabel1 = new JLabel("Flag lanes when .5fM positive control is less than or equal to");
		panelLodSecondLine.add(lodLabel1, "fix");
		panelLodSecondLine.add(spinnerLod, "fix");
		lodLabel2 = new JLabel("<html>standard deviations above the mean of <br> the negative controls.</html>");
		panelLodSecondLine.add(lodLabel2, "fix");

		lodPanel = new JPanel(new BorderLayout(0, 0));
		lodPanel.setBorder(INSETS);
		lodPanel.add(panelLodFirstLine, BorderLayout.NORTH);
		lodPanel.add(panelLodSecondLine, BorderLayout.SOUTH);
		// Toggling the LOD box passes only lodPanel and the box itself to enableComponentTree,
		// leaving the ligation row alone.
		checkBoxLod.addActionListener(
				e -> enableComponentTree(checkBoxLod.isSelected(), lodPanel, checkBoxLod));

		// ligation
		checkBoxLigation = new JCheckBox("Ligation QC:");
		checkBoxLigation.setFont(checkBoxLigation.getFont().deriveFont(Font.BOLD));
		// Ligation default is 3 for miRNA and 2 otherwise, in whole steps from 0 to 100.
		spinnerLigation = new JSpinner(new SpinnerNumberModel(analyteType == AnalyteType.miRNA ? 3 : 2, 0, 100, 1));
		spinnerLigation.setPreferredSize(SPINNER_SIZE);
		JPanel panelLigationFirstLine = new JPanel();
		panelLigationFirstLine.setLayout(new JideBoxLayout(panelLigationFirstLine, BoxLayout.X_AXIS, 5));
		panelLigationFirstLine.add(checkBoxLigation, "fix");

		JPanel panelLigationSecondLine = new JPanel();
		panelLigationSecondLine.setLayout(new JideBoxLayout(panelLigationSecondLine, BoxLayout.X_AXIS, 5));
		panelLigationSecondLine.setBorder(BorderFactory.createEmptyBorder(0, 35, 0, 0));

		ligationLabel = new JLabel("Flag lanes when Ligation control probe count is less than");
		panelLigationSecondLine.add(ligationLabel, "fix");
		panelLigationSecondLine.add(spinnerLigation, "fix");
		// This trailing label is not kept in a field, so later code cannot reach it the way it
		// reaches ligationLabel.
		panelLigationSecondLine.add(
				new JLabel("<html>standard deviations above the mean of <br> the negative controls.</html>"),
				"fix");

		ligationPanel = new JPanel(new BorderLayout(0, 0));
		ligationPanel.setBorder(INSETS);
		ligationPanel.add(panelLigationFirstLine, BorderLayout.NORTH);
		ligationPanel.add(panelLigationSecondLine, BorderLayout.SOUTH);
		checkBoxLigation.addActionListener(
				e -> enableComponentTree(checkBoxLigation.isSelected(), ligationPanel, checkBoxLigation));

		mainPanel.add(lodPanel, "fix");
		mainPanel.add(ligationPanel, "fix");

		return mainPanel;
	}

	@Override
	protected void disableComponents() {

		// Positive control records in either the analyte or the system details enable LOD.
		boolean containsPositiveCodesetRecords = AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(analyteTypeDetails)
				|| AnalyteTypeDetailsUtil.containsPositiveFileRecords(analyteTypeDetails)
				|| (systemAnalyteTypeDetails != null && (AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(systemAnalyteTypeDetails)
				|| AnalyteTypeDetailsUtil.containsPositiveFileRecords(systemAnalyteTypeDetails)));

		// Without positive records, or with multiplexed32 set, the LOD row is disabled and
		// unchecked, so detectFmThreshold stays null.
		if (!containsPositiveCodesetRecords || multiplexed32) {
			enableComponentTree(false, lodPanel, null);
			checkBoxLod.setSelected(false);
		}

		// Ligation availability uses only analyteTypeDetails and ClassCode.LIGATION; system
		// details and multiplexed32 are not considered.
		boolean containsLigationCodesetRecords = AnalyteTypeDetailsUtil.containsCodesetRecords(analyteTypeDetails, ClassCode.LIGATION)
				|| AnalyteTypeDetailsUtil.containsFileRecords(analyteTypeDetails, ClassCode.LIGATION);
		// When no ligation records exist, the ligation row is disabled and unchecked, independent
		// of the LOD result above.
		if (!containsLigationCodesetRecords) {
			enableComponentTree(false, ligationPanel, null);
			checkBoxLigation.setSelected(false);
		}
	}

	@Override
	public QCParameter getQCParameter() {
		// With the inherited enable-all box off, both rows are ignored and a new default
		// QCParameter is returned.
		if (!checkBoxEnableAll.isSelected()) {
			return new QCParameter();
		}

		QCParameter qcParameter = new QCParameter();

		// lod
		if (checkBoxLod.isSelected()) {
			Number number = (Number) spinnerLod.getValue();
			// An integer spinner value such as 3 is stored as 3.0.
			qcParameter.setDetectFmThreshold(number.doubleValue());
		} else {
			qcParameter.setDetectFmThreshold(null);
		}

		// ligation
		if (checkBoxLigation.isSelected()) {
			Number number = (Number) spinnerLigation.getValue();
			// An unchecked ligation row leaves ligationThreshold null, which setQCParameter reads
			// as the check being off.
			qcParameter.setLigationThreshold(number.doubleValue());
		} else {
			qcParameter.setLigationThreshold(null);
		}

		// The kept instance is returned when compareValues finds equal values, so an unchanged
		// setting keeps its object.
		if (this.qcParameter != null && this.qcParameter.compareValues(qcParameter)) {
			return this.qcParameter;
		}
		return qcParameter;
	}

	@Override
	public void setQCParameter(QCParameter qcParameter) {
		this.qcParameter = qcParameter;

		if (qcParameter.getDetectFmThreshold() != null) {
			checkBoxLod.setSelected(true);
			// qcParameter must be non-null; the threshold is rounded to fit the whole-step
			// spinner, e.g. 0.4 becomes 0.
			spinnerLod.setValue((int) Math.round(qcParameter.getDetectFmThreshold()));
		} else {
			checkBoxLod.setSelected(false);
		}

		if (qcParameter.getLigationThreshold() != null) {
			checkBoxLigation.setSelected(true);
			// Ligation thresholds are rounded the same way, e.g. 2.5 becomes 3 through Math.round.
			spinnerLigation.setValue((int) Math.round(qcParameter.getLigationThreshold()));
		} else {
			checkBoxLigation.setSelected(false);
		}
	}
}
