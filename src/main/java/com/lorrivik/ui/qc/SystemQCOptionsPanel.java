/*
 * Builds the system-level QC options: three rows, each a bold check box and one or two spinners,
 * for imaging FOV registration, binding density range and positive control linearity.
 * createContent must run before the other methods, because they all read the controls it assigns
 * to fields. setQCParameter stores the given parameter and copies its non-null thresholds into the
 * controls. getQCParameter rebuilds a parameter from the checked rows, and returns the stored one
 * when its values are equal. disableComponents and setSystemType then limit what the user may
 * choose.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SystemQCOptionsPanel extends QCOptionsPanelAbstract {

	/**
	 * Last parameter given to setQCParameter; getQCParameter returns this same instance while the
	 * controls still hold equal values.
	 */
	private QCParameter qcParameter;

	private JCheckBox checkBoxImagine;
	private JCheckBox checkBoxBindingDensity;
	private JCheckBox checkBoxPositiveLinearity;

	private JSpinner spinnerImagine;
	private JSpinner spinnerBindingDensityMin;
	private JSpinner spinnerBindingDensityMax;
	private JSpinner spinnerPositiveLinearity;

	private StyledLabel posLinearityLabel;
	private JPanel panelPositiveLinearity;

	public SystemQCOptionsPanel(AnalyteType analyteType, boolean isImported) {
		super(analyteType, isImported, true);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, BoxLayout.Y_AXIS, 0));

		checkBoxImagine = new JCheckBox("Imaging QC:");
		checkBoxImagine.setFont(checkBoxImagine.getFont().deriveFont(Font.BOLD));
		// Whole-percent spinner in 0 to 100, default 75; getQCParameter divides its value by 100
		// before storing it.
		spinnerImagine = new JSpinner(new SpinnerNumberModel(75, 0, 100, 1));
		spinnerImagine.setPreferredSize(SPINNER_SIZE);
		JPanel panelImagine = new JPanel();
		panelImagine.setBorder(INSETS);
		panelImagine.setLayout(new JideBoxLayout(panelImagine, BoxLayout.X_AXIS, 5));
		panelImagine.add(checkBoxImagine, "fix");
		panelImagine.add(new JLabel("Flag lanes when percent FOV registration is less than"), "fix");
		panelImagine.add(spinnerImagine, "fix");
		// Each row's check box passes its own row panel and itself to the inherited
		// enableComponentTree, so the row's controls follow the box's state.
		checkBoxImagine.addActionListener(
				e -> enableComponentTree(checkBoxImagine.isSelected(), panelImagine, checkBoxImagine));

		checkBoxBindingDensity = new JCheckBox("Binding Density QC:");
		checkBoxBindingDensity.setFont(checkBoxBindingDensity.getFont().deriveFont(Font.BOLD));
		// Min and max bounds share a 0 to 100 range in 0.01 steps, with defaults 0.10 and 2.25;
		// setSystemType may later swap the max spinner's model.
		spinnerBindingDensityMin = new JSpinner(new SpinnerNumberModel(.10, 0, 100, 0.01));
		spinnerBindingDensityMin.setPreferredSize(SPINNER_SIZE);
		spinnerBindingDensityMax = new JSpinner(new SpinnerNumberModel(2.25, 0, 100, 0.01));
		spinnerBindingDensityMax.setPreferredSize(SPINNER_SIZE);
		JPanel panelBindingDensity = new JPanel();
		panelBindingDensity.setBorder(INSETS);
		panelBindingDensity.setLayout(new JideBoxLayout(panelBindingDensity, BoxLayout.X_AXIS, 5));
		panelBindingDensity.add(checkBoxBindingDensity, "fix");
		JLabel styledLabel = new JLabel("Flag lanes when binding density is outside of");
		styledLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		panelBindingDensity.add(styledLabel, "fix");
		panelBindingDensity.add(spinnerBindingDensityMin, "fix");
		panelBindingDensity.add(new JLabel("-"), "fix");
		panelBindingDensity.add(spinnerBindingDensityMax, "fix");
		panelBindingDensity.add(new JLabel("range"), "fix");
		checkBoxBindingDensity.addActionListener(
				e -> enableComponentTree(checkBoxBindingDensity.isSelected(), panelBindingDensity, checkBoxBindingDensity));

		checkBoxPositiveLinearity = new JCheckBox("Positive Control Linearity QC:");
		checkBoxPositiveLinearity.setFont(checkBoxPositiveLinearity.getFont().deriveFont(Font.BOLD));
		// R squared threshold, so the model limits it to 0 through 1.
		spinnerPositiveLinearity = new JSpinner(new SpinnerNumberModel(0.95, 0, 1, 0.01));
		spinnerPositiveLinearity.setPreferredSize(SPINNER_SIZE);
		panelPositiveLinearity = new JPanel();
		panelPositiveLinearity.setBorder(INSETS);
		panelPositiveLinearity.setLayout(new JideBoxLayout(panelPositiveLinearity, BoxLayout.X_AXIS, 5));
		panelPositiveLinearity.add(checkBoxPositiveLinearity, "fix");
		// In the JIDE StyledLabelBuilder markup, {2:sp} draws the 2 as a superscript, giving R².
		posLinearityLabel = StyledLabelBuilder
				.createStyledLabel("Flag lanes when Positive Control R{2:sp} value is less than");
		panelPositiveLinearity.add(posLinearityLabel, "fix");
		panelPositiveLinearity.add(spinnerPositiveLinearity, "fix");
		checkBoxPositiveLinearity.addActionListener(
				e -> enableComponentTree(checkBoxPositiveLinearity.isSelected(), panelPositiveLinearity, checkBoxPositiveLinearity));

		mainPanel.add(panelImagine, "fix");
		mainPanel.add(panelBindingDensity, "fix");
		mainPanel.add(panelPositiveLinearity, "fix");

		return mainPanel;
	}

	@Override
	protected void disableComponents() {

		// Positive control records count here only when analyteTypeDetails is non-null; unlike the
		// other panels, no system-level details are checked.
		boolean containsPositiveCodesetRecords = analyteTypeDetails != null && (AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(analyteTypeDetails)
				|| AnalyteTypeDetailsUtil.containsPositiveFileRecords(analyteTypeDetails));

		// Without positive records, or with multiplexed32 set, the linearity row is disabled and
		// unchecked, so getQCParameter leaves posControlThreshold null.
		if (!containsPositiveCodesetRecords || multiplexed32) {
			enableComponentTree(false, panelPositiveLinearity, null);
			checkBoxPositiveLinearity.setSelected(false);
		}
	}

	@Override
	public QCParameter getQCParameter() {
		// With the inherited enable-all box off, every row is ignored and a new default
		// QCParameter comes back.
		if (!checkBoxEnableAll.isSelected()) {
			return new QCParameter();
		}

		QCParameter qcParameter = new QCParameter();

		if (checkBoxImagine.isSelected()) {
			Number number = (Number) spinnerImagine.getValue();
			// Percent to fraction, e.g. a spinner value of 75 is stored as 0.75.
			qcParameter.setFovThreshold(number.doubleValue() / 100);
		} else {
			qcParameter.setFovThreshold(null);
		}

		if (checkBoxBindingDensity.isSelected()) {
			Number number = (Number) spinnerBindingDensityMin.getValue();
			qcParameter.setMinDensityRange(number.doubleValue());
			number = (Number) spinnerBindingDensityMax.getValue();
			qcParameter.setMaxDensityRange(number.doubleValue());
		} else {
			// An unchecked row clears both bounds to null, which setQCParameter reads as that
			// check being off.
			qcParameter.setMinDensityRange(null);
			qcParameter.setMaxDensityRange(null);
		}

		if (checkBoxPositiveLinearity.isSelected()) {
			Number number = (Number) spinnerPositiveLinearity.getValue();
			qcParameter.setPosControlThreshold(number.doubleValue());
		} else {
			qcParameter.setPosControlThreshold(null);
		}

		// Returning the stored instance when compareValues finds equal values lets callers see an
		// unchanged setting as the same object.
		if (this.qcParameter != null && this.qcParameter.compareValues(qcParameter)) {
			return this.qcParameter;
		}
		return qcParameter;
	}

	@Override
	public void setQCParameter(QCParameter qcParameter) {
		// qcParameter must be non-null, since its getters are called without a check.
		this.qcParameter = qcParameter;
		if (qcParameter.getFovThreshold() != null) {
			checkBoxImagine.setSelected(true);
			// Stored fraction back to a whole percent, e.g. 0.75 shows as 75.
			spinnerImagine.setValue((int) Math.round(qcParameter.getFovThreshold() * 100));
		} else {
			checkBoxImagine.setSelected(false);
		}

		// The binding density row is treated as on when the min bound alone is non-null; the max
		// value is copied as it stands.
		if (qcParameter.getMinDensityRange() != null) {
			checkBoxBindingDensity.setSelected(true);
			spinnerBindingDensityMin.setValue(qcParameter.getMinDensityRange());
			spinnerBindingDensityMax.setValue(qcParameter.getMaxDensityRange());
		} else {
			checkBoxBindingDensity.setSelected(false);
		}

		if (qcParameter.getPosControlThreshold() != null) {
			checkBoxPositiveLinearity.setSelected(true);
			spinnerPositiveLinearity.setValue(qcParameter.getPosControlThreshold());
		} else {
			checkBoxPositiveLinearity.setSelected(false);
		}
	}

	@Override
	public void setSystemType(SystemType systemType) {
		super.setSystemType(systemType);

		// GEN3 and SPRINT systems get a default upper bound of 1.8; every other system type, null
		// included, gets 2.25.
		double maxRange = (systemType == SystemType.GEN3 || systemType == SystemType.SPRINT) ? 1.8 : 2.25;
		// A new model also resets the max spinner to maxRange, so a max loaded by an earlier
		// setQCParameter call is replaced; call this before loading values.
		spinnerBindingDensityMax.setModel(new SpinnerNumberModel(maxRange, 0, 100, 0.01));
	}
}
