/*
 * Builds the QC options for the mRNA and protein analyte panel, which has one check: the positive
 * control limit of detection, set in whole standard deviations above the mean of the negative
 * controls. createContent builds the controls that setQCParameter fills and getQCParameter reads.
 * getQCParameter turns the spinner into detectFmThreshold, or null when the box is unchecked.
 * disableComponents turns the check off when no positive control records exist or multiplexed32 is
 * set.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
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

class mRNAAndProteinQCOptionsPanel extends QCOptionsPanelAbstract {

	private QCParameter qcParameter;

	private JComponent lodPanel;

	private JCheckBox checkBoxLod;

	private JSpinner spinnerLod;

	private JLabel lodLabel1;

	private JLabel lodLabel2;

	mRNAAndProteinQCOptionsPanel(AnalyteType analyteType, boolean isImported) {
		super(analyteType, isImported);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, BoxLayout.Y_AXIS, 0));

		// lod
		checkBoxLod = new JCheckBox("Positive Control Limit of Detection QC:");
		checkBoxLod.setFont(checkBoxLod.getFont().deriveFont(Font.BOLD));
		// Integer spinner with default 0 for miRNA and 2 for any other analyte type.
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
		// Unlike the other rows, toggling this box passes the whole mainPanel, not just lodPanel,
		// to enableComponentTree.
		checkBoxLod.addActionListener(
				e -> enableComponentTree(checkBoxLod.isSelected(), mainPanel, checkBoxLod));

		mainPanel.add(lodPanel, "fix");

		return mainPanel;
	}

	@Override
	protected void disableComponents() {
		// Positive control records in either the analyte or the system details enable the check.
		boolean containsPositiveCodesetRecords = analyteTypeDetails != null
				&& (AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(analyteTypeDetails) || AnalyteTypeDetailsUtil.containsPositiveFileRecords(analyteTypeDetails))
				|| systemAnalyteTypeDetails != null
				&& (AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(systemAnalyteTypeDetails) || AnalyteTypeDetailsUtil.containsPositiveFileRecords(systemAnalyteTypeDetails));

		// Because && binds tighter than ||, each details object counts only when it is non-null,
		// and positive records in either one are enough to keep the LOD row enabled.
		if (!containsPositiveCodesetRecords || multiplexed32) {
			enableComponentTree(false, lodPanel, null);
			checkBoxLod.setSelected(false);
		}
	}

	@Override
	public QCParameter getQCParameter() {
		// With the inherited enable-all box off, the LOD setting is ignored and a new default
		// QCParameter is returned.
		if (!checkBoxEnableAll.isSelected()) {
			return new QCParameter();
		}

		QCParameter qcParameter = new QCParameter();

		// lod
		if (checkBoxLod.isSelected()) {
			Number number = (Number) spinnerLod.getValue();
			// The spinner holds integers, so a value of 2 is stored as 2.0.
			qcParameter.setDetectFmThreshold(number.doubleValue());
		} else {
			qcParameter.setDetectFmThreshold(null);
		}

		// Returns the stored instance when compareValues finds its values equal to the rebuilt
		// ones.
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
			// The spinner only takes whole steps, so a stored 2.6 rounds to 3.
			spinnerLod.setValue((int) Math.round(qcParameter.getDetectFmThreshold()));
		} else {
			checkBoxLod.setSelected(false);
		}
	}
}
