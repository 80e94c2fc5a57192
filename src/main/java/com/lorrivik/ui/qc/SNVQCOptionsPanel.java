/*
 * Builds a Swing options panel with four SNV lane QC sections stacked top to bottom: carry-over
 * contamination, amplification control, sample amplifiability and lane temperature, each switched
 * on by its own bold checkbox. createContent creates every widget and stores it in the fields, so
 * getQCParameter and setQCParameter depend on it having run first. getQCParameter turns the
 * checked sections into a new QCParameter, taking one of two thresholds per radio-pair section and
 * four range bounds for lane temperature. setQCParameter remembers the given object and pushes its
 * values back into the widgets. When a rebuilt parameter compares equal to the remembered one, the
 * remembered instance is returned instead.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.QCParameter;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * The constants SPINNER_SIZE, INSETS, PROPERTIES_INSETS and EMPTY_BORDER, the checkBoxEnableAll
 * checkbox and enableComponentTree used below are inherited, not declared here.
 */
class SNVQCOptionsPanel extends QCOptionsPanelAbstract
{
	/**
	 * Parameter last passed to setQCParameter, null until then; getQCParameter hands it back
	 * instead of a new object when compareValues reports the rebuilt values as equal.
	 */
	private QCParameter qcParameter;

	private JCheckBox carryOverCheckBox;
	private JRadioButton carryOverUDGRadioButton;
	private JRadioButton carryOverNEGRadioButton;
	private JSpinner carryOverUDGSpinner;
	private JSpinner carryOverNEGSpinner;

	private JCheckBox ampControlCheckBox;
	private JRadioButton ampControlPRCRadioButton;
	private JRadioButton ampControlNEGRadioButton;
	private JSpinner ampControlPRCSpinner;
	private JSpinner ampControlNEGSpinner;

	private JCheckBox sampleAmpCheckBox;
	private JRadioButton sampleAmpINPUTRadioButton;
	private JRadioButton sampleAmpNEGRadioButton;
	private JSpinner sampleAmpINPUTSpinner;
	private JSpinner sampleAmpNEGSpinner;

	private JCheckBox laneTemperatureCheckBox;
	private JSpinner posAMinSpinner;
	private JSpinner posAMaxSpinner;
	private JSpinner posDMinSpinner;
	private JSpinner posDMaxSpinner;

	/**
	 * Only forwards the analyte type and import flag to the superclass; no widgets exist until
	 * createContent runs.
	 */
	SNVQCOptionsPanel(AnalyteType analyteType, boolean isImported)
	{
		super(analyteType, isImported);
	}

	/**
	 * Calling it again replaces every widget field with new components, so panels built earlier
	 * are no longer read by getQCParameter or written by setQCParameter.
	 */
	@Override
	public JComponent createContent()
	{
		JPanel mainPanel = new JPanel();
		// Y_AXIS with a 0 gap stacks the four sections vertically in the order they are added
		// below.
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 0));

		mainPanel.add(createCarryOverComponent());
		mainPanel.add(createAmpControlComponent());
		mainPanel.add(createSampleAmpComponent());
		mainPanel.add(createLaneTemperatureComponent());

		return mainPanel;
	}

	/**
	 * The three radio-pair builders share one shape: two rows of radio, spinner and unit label
	 * joined in a ButtonGroup, placed beside a lead-in label, then under the section checkbox.
	 */
	private JComponent createCarryOverComponent()
	{
		carryOverCheckBox = new JCheckBox("CarryOver contamination QC:");
		carryOverCheckBox.setFont(carryOverCheckBox.getFont().deriveFont(Font.BOLD));

		JPanel carryOverUDGPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// Created selected, so the pair starts with the UDG option chosen; getQCParameter treats
		// any state where this radio is not selected as the NEG choice.
		carryOverUDGRadioButton = new JRadioButton("more than", true);
		// A double model starting at 3.0 and bounded 0 to 1000; each arrow click moves it by 1,
		// for example from 3.0 to 4.0.
		carryOverUDGSpinner = new JSpinner(new SpinnerNumberModel(3.0, 0, 1000, 1));
		carryOverUDGSpinner.setPreferredSize(SPINNER_SIZE);
		carryOverUDGPanel.add(carryOverUDGRadioButton);
		carryOverUDGPanel.add(carryOverUDGSpinner);
		carryOverUDGPanel.add(new JLabel("<html>standard deviations above the mean of <br> the SNV_NEG controls.</html>"));

		JPanel carryOverNEGPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		carryOverNEGRadioButton = new JRadioButton("more than");
		// The counts alternative defaults to 50.0 within the same 0 to 1000 range and whole-number
		// step.
		carryOverNEGSpinner = new JSpinner(new SpinnerNumberModel(50.0, 0, 1000, 1));
		carryOverNEGSpinner.setPreferredSize(SPINNER_SIZE);
		carryOverNEGPanel.add(carryOverNEGRadioButton);
		carryOverNEGPanel.add(carryOverNEGSpinner);
		carryOverNEGPanel.add(new JLabel("counts"));

		// The group lets only one of the two radios be selected at a time, which is what allows
		// getQCParameter to pick a threshold with a single if/else.
		ButtonGroup carryOverButtonGroup = new ButtonGroup();
		carryOverButtonGroup.add(carryOverUDGRadioButton);
		carryOverButtonGroup.add(carryOverNEGRadioButton);

		JPanel carryOverButtonGroupPanel = new JPanel();
		carryOverButtonGroupPanel.setLayout(new JideBoxLayout(carryOverButtonGroupPanel, JideBoxLayout.Y_AXIS, 0));
		// JideBoxLayout.FIX keeps each row at its preferred size instead of stretching it to fill
		// spare space.
		carryOverButtonGroupPanel.add(carryOverUDGPanel, JideBoxLayout.FIX);
		carryOverButtonGroupPanel.add(carryOverNEGPanel, JideBoxLayout.FIX);

		JPanel carryOverPropertiesPanel = new JPanel();
		carryOverPropertiesPanel.setBorder(PROPERTIES_INSETS);
		carryOverPropertiesPanel.setLayout(new JideBoxLayout(carryOverPropertiesPanel, JideBoxLayout.X_AXIS, 5));
		// X_AXIS with a gap of 5 puts the lead-in label to the left of the stacked radio rows, so
		// each row reads as the end of that sentence.
		carryOverPropertiesPanel.add(new JLabel("Flag lanes when all SNV_UDG_CTL counts are"), JideBoxLayout.FIX);
		carryOverPropertiesPanel.add(carryOverButtonGroupPanel, JideBoxLayout.FIX);

		JPanel carryOverPanel = new JPanel();
		carryOverPanel.setBorder(INSETS);
		carryOverPanel.setLayout(new JideBoxLayout(carryOverPanel, JideBoxLayout.Y_AXIS, 0));
		carryOverPanel.add(carryOverCheckBox, JideBoxLayout.FIX);
		carryOverPanel.add(carryOverPropertiesPanel, JideBoxLayout.FIX);

		// On each user click the checkbox state is handed to the inherited enableComponentTree
		// together with the whole section panel and the checkbox itself.
		carryOverCheckBox.addActionListener(
				e -> enableComponentTree(carryOverCheckBox.isSelected(), carryOverPanel, carryOverCheckBox));


		return carryOverPanel;
	}

	/**
	 * Same layout as the carry-over section; here the PCR option starts selected and the NEG
	 * spinner defaults to 300.0 within 0 to 1000.
	 */
	private JComponent createAmpControlComponent()
	{
		ampControlCheckBox = new JCheckBox("Amplification Control QC:");
		ampControlCheckBox.setFont(ampControlCheckBox.getFont().deriveFont(Font.BOLD));

		JPanel ampControlPCRPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		ampControlPRCRadioButton = new JRadioButton("less than", true);
		ampControlPRCSpinner = new JSpinner(new SpinnerNumberModel(3.0, 0, 1000, 1));
		ampControlPRCSpinner.setPreferredSize(SPINNER_SIZE);
		ampControlPCRPanel.add(ampControlPRCRadioButton);
		ampControlPCRPanel.add(ampControlPRCSpinner);
		ampControlPCRPanel.add(new JLabel("<html>standard deviations above the mean of <br> the SNV_NEG_B and SNV_NEG_D-F controls.</html>"));

		JPanel ampControlNEGPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		ampControlNEGRadioButton = new JRadioButton("less than");
		ampControlNEGSpinner = new JSpinner(new SpinnerNumberModel(300.0, 0, 1000, 1));
		ampControlNEGSpinner.setPreferredSize(SPINNER_SIZE);
		ampControlNEGPanel.add(ampControlNEGRadioButton);
		ampControlNEGPanel.add(ampControlNEGSpinner);
		ampControlNEGPanel.add(new JLabel("counts"));

		ButtonGroup ampControlButtonGroup = new ButtonGroup();
		ampControlButtonGroup.add(ampControlPRCRadioButton);
		ampControlButtonGroup.add(ampControlNEGRadioButton);

		JPanel ampControlButtonGroupPanel = new JPanel();
		ampControlButtonGroupPanel.setLayout(new JideBoxLayout(ampControlButtonGroupPanel, JideBoxLayout.Y_AXIS, 0));
		ampControlButtonGroupPanel.add(ampControlPCRPanel, JideBoxLayout.FIX);
		ampControlButtonGroupPanel.add(ampControlNEGPanel, JideBoxLayout.FIX);

		JPanel ampControlPropertiesPanel = new JPanel();
		ampControlPropertiesPanel.setBorder(PROPERTIES_INSETS);
		ampControlPropertiesPanel.setLayout(new JideBoxLayout(ampControlPropertiesPanel, JideBoxLayout.X_AXIS, 5));
		ampControlPropertiesPanel.add(new JLabel("Flag lanes when SNV_PCR_CTL counts is"), JideBoxLayout.FIX);
		ampControlPropertiesPanel.add(ampControlButtonGroupPanel, JideBoxLayout.FIX);

		JPanel ampControlPanel = new JPanel();
		ampControlPanel.setBorder(INSETS);
		ampControlPanel.setLayout(new JideBoxLayout(ampControlPanel, JideBoxLayout.Y_AXIS, 0));
		ampControlPanel.add(ampControlCheckBox, JideBoxLayout.FIX);
		ampControlPanel.add(ampControlPropertiesPanel, JideBoxLayout.FIX);

		// Wired the same way as the carry-over listener, using this section's panel and checkbox.
		ampControlCheckBox.addActionListener(
				e -> enableComponentTree(ampControlCheckBox.isSelected(), ampControlPanel, ampControlCheckBox));

		return ampControlPanel;
	}

	/**
	 * Mirrors the amplification control section with the INPUT option preselected; the INPUT
	 * spinner defaults to 3.0 and the NEG spinner to 300.0.
	 */
	private JComponent createSampleAmpComponent()
	{
		sampleAmpCheckBox = new JCheckBox("Sample Amplifiability QC:");
		sampleAmpCheckBox.setFont(sampleAmpCheckBox.getFont().deriveFont(Font.BOLD));

		JPanel sampleAmpINPUTPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		sampleAmpINPUTRadioButton = new JRadioButton("less than", true);
		sampleAmpINPUTSpinner = new JSpinner(new SpinnerNumberModel(3.0, 0, 1000, 1));
		sampleAmpINPUTSpinner.setPreferredSize(SPINNER_SIZE);
		sampleAmpINPUTPanel.add(sampleAmpINPUTRadioButton);
		sampleAmpINPUTPanel.add(sampleAmpINPUTSpinner);
		sampleAmpINPUTPanel.add(new JLabel("<html>standard deviations above the mean of <br> the SNV_NEG_B and SNV_NEG_D-F controls.</html>"));

		JPanel sampleAmpNEGPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		sampleAmpNEGRadioButton = new JRadioButton("less than");
		sampleAmpNEGSpinner = new JSpinner(new SpinnerNumberModel(300.0, 0, 1000, 1));
		sampleAmpNEGSpinner.setPreferredSize(SPINNER_SIZE);
		sampleAmpNEGPanel.add(sampleAmpNEGRadioButton);
		sampleAmpNEGPanel.add(sampleAmpNEGSpinner);
		sampleAmpNEGPanel.add(new JLabel("counts"));

		ButtonGroup sampleAmpButtonGroup = new ButtonGroup();
		sampleAmpButtonGroup.add(sampleAmpINPUTRadioButton);
		sampleAmpButtonGroup.add(sampleAmpNEGRadioButton);

		JPanel sampleAmpButtonGroupPanel = new JPanel();
		sampleAmpButtonGroupPanel.setLayout(new JideBoxLayout(sampleAmpButtonGroupPanel, JideBoxLayout.Y_AXIS, 0));
		sampleAmpButtonGroupPanel.add(sampleAmpINPUTPanel, JideBoxLayout.FIX);
		sampleAmpButtonGroupPanel.add(sampleAmpNEGPanel, JideBoxLayout.FIX);

		JPanel sampleAmpPropertiesPanel = new JPanel();
		sampleAmpPropertiesPanel.setBorder(PROPERTIES_INSETS);
		sampleAmpPropertiesPanel.setLayout(new JideBoxLayout(sampleAmpPropertiesPanel, JideBoxLayout.X_AXIS, 5));
		sampleAmpPropertiesPanel.add(new JLabel("Flag lanes when SNV_INPUT_CTL counts is"), JideBoxLayout.FIX);
		sampleAmpPropertiesPanel.add(sampleAmpButtonGroupPanel, JideBoxLayout.FIX);

		JPanel sampleAmpPanel = new JPanel();
		sampleAmpPanel.setBorder(INSETS);
		sampleAmpPanel.setLayout(new JideBoxLayout(sampleAmpPanel, JideBoxLayout.Y_AXIS, 0));
		sampleAmpPanel.add(sampleAmpCheckBox, JideBoxLayout.FIX);
		sampleAmpPanel.add(sampleAmpPropertiesPanel, JideBoxLayout.FIX);

		sampleAmpCheckBox.addActionListener(
				e -> enableComponentTree(sampleAmpCheckBox.isSelected(), sampleAmpPanel, sampleAmpCheckBox));

		return sampleAmpPanel;
	}

	/**
	 * Unlike the other three sections there is no radio choice here: all four spinners are read
	 * together whenever the checkbox is on.
	 */
	private JComponent createLaneTemperatureComponent()
	{
		laneTemperatureCheckBox = new JCheckBox("Lane Temperature QC:");
		laneTemperatureCheckBox.setFont(laneTemperatureCheckBox.getFont().deriveFont(Font.BOLD));

		// These two models use a 0.01 step. The other models in this panel step by whole
		// numbers but also hold Double values.
		posAMinSpinner = new JSpinner(new SpinnerNumberModel(4, 0, 100, 0.01));
		posAMinSpinner.setPreferredSize(SPINNER_SIZE);
		// The POS_A maximum starts at 16.0 with the same 0 to 100 range and 0.01 step, so one
		// up-click on the minimum moves it from 4.0 to 4.01.
		posAMaxSpinner = new JSpinner(new SpinnerNumberModel(16, 0, 100, 0.01));
		posAMaxSpinner.setPreferredSize(SPINNER_SIZE);
		// Both POS_D bounds step by whole numbers within 0 to 1000, defaulting to the 16.0 to
		// 220.0 range.
		posDMinSpinner = new JSpinner(new SpinnerNumberModel(16.0, 0, 1000, 1));
		posDMinSpinner.setPreferredSize(SPINNER_SIZE);
		posDMaxSpinner = new JSpinner(new SpinnerNumberModel(220.0, 0, 1000, 1));
		posDMaxSpinner.setPreferredSize(SPINNER_SIZE);

		// Each ratio row is laid out as label, minimum spinner, a dash, maximum spinner and the
		// word range, left-aligned with 5 pixel horizontal gaps.
		JPanel posAPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		JLabel posAstyledLabel = new JLabel("Flag lanes when ratio of SNV_POS_A to sum of SNV_POS_B-C counts is outside of");
		posAstyledLabel.setBorder(EMPTY_BORDER);
		posAPanel.add(posAstyledLabel);
		posAPanel.add(posAMinSpinner);
		posAPanel.add(new JLabel("-"));
		posAPanel.add(posAMaxSpinner);
		posAPanel.add(new JLabel("range"));

		JPanel posDPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		JLabel posDstyledLabel = new JLabel("Flag lanes when ratio of SNV_POS_D to sum of SNV_NEG_A-D counts is outside of");
		posDstyledLabel.setBorder(EMPTY_BORDER);
		posDPanel.add(posDstyledLabel);
		posDPanel.add(posDMinSpinner);
		posDPanel.add(new JLabel("-"));
		posDPanel.add(posDMaxSpinner);
		posDPanel.add(new JLabel("range"));

		JPanel laneTemperaturePropertiesPanel = new JPanel();
		// A 30 pixel left inset indents both ratio rows beneath the checkbox; the other sections
		// take their indent from PROPERTIES_INSETS.
		laneTemperaturePropertiesPanel.setBorder(new EmptyBorder(0, 30, 0, 0));
		laneTemperaturePropertiesPanel.setLayout(new JideBoxLayout(laneTemperaturePropertiesPanel, JideBoxLayout.Y_AXIS, 5));
		laneTemperaturePropertiesPanel.add(posAPanel, JideBoxLayout.FIX);
		laneTemperaturePropertiesPanel.add(posDPanel, JideBoxLayout.FIX);

		JPanel laneTemperaturePanel = new JPanel();
		laneTemperaturePanel.setBorder(INSETS);
		laneTemperaturePanel.setLayout(new JideBoxLayout(laneTemperaturePanel, JideBoxLayout.Y_AXIS, 0));
		laneTemperaturePanel.add(laneTemperatureCheckBox);
		laneTemperaturePanel.add(laneTemperaturePropertiesPanel, JideBoxLayout.FIX);


		// Wired like the other three section checkboxes, passing this section's panel and
		// checkbox.
		laneTemperatureCheckBox.addActionListener(
				e -> enableComponentTree(laneTemperatureCheckBox.isSelected(), laneTemperaturePanel, laneTemperatureCheckBox));

		return laneTemperaturePanel;
	}

	/**
	 * Builds the result afresh from the widgets on every call, section by section, and only then
	 * compares it with the remembered parameter.
	 */
	@Override
	public QCParameter getQCParameter()
	{
		// This early return yields a default QCParameter and skips the comparison at the end, so
		// the remembered parameter is never returned while the master checkbox is off.
		if(!checkBoxEnableAll.isSelected())
		{
			return new QCParameter();
		}

		QCParameter qcParameter = new QCParameter();

		// For a checked radio-pair section only the chosen threshold is set; the other keeps
		// whatever a new QCParameter holds and is not cleared here.
		if(carryOverCheckBox.isSelected())
		{
			if(carryOverUDGRadioButton.isSelected())
			{
				// The cast goes through Number, so the value is read the same way whatever number
				// type the spinner model holds.
				Number number = (Number)carryOverUDGSpinner.getValue();
				qcParameter.setCarryOverUDGThreshold(number.doubleValue());
			}
			else
			{
				// For example, the NEG default of 50.0 is stored as 50.0 through doubleValue.
				Number number = (Number)carryOverNEGSpinner.getValue();
				qcParameter.setCarryOverNEGThreshold(number.doubleValue());
			}
		}
		else
		{
			// An unchecked section clears both of its thresholds to null explicitly.
			qcParameter.setCarryOverUDGThreshold(null);
			qcParameter.setCarryOverNEGThreshold(null);
		}

		// Same pattern as carry-over: the PCR radio picks between the PCR and NEG thresholds.
		if(ampControlCheckBox.isSelected())
		{
			if(ampControlPRCRadioButton.isSelected())
			{
				Number number = (Number)ampControlPRCSpinner.getValue();
				qcParameter.setAmpControlPCRThreshold(number.doubleValue());
			}
			else
			{
				Number number = (Number)ampControlNEGSpinner.getValue();
				qcParameter.setAmpControlNEGThreshold(number.doubleValue());
			}
		}
		else
		{
			qcParameter.setAmpControlPCRThreshold(null);
			qcParameter.setAmpControlNEGThreshold(null);
		}

		// Same pattern again, with the INPUT radio choosing between the INPUT and NEG thresholds.
		if(sampleAmpCheckBox.isSelected())
		{
			if(sampleAmpINPUTRadioButton.isSelected())
			{
				Number number = (Number)sampleAmpINPUTSpinner.getValue();
				qcParameter.setSampleAmpINPUTThreshold(number.doubleValue());
			}
			else
			{
				Number number = (Number)sampleAmpNEGSpinner.getValue();
				qcParameter.setSampleAmpNEGThreshold(number.doubleValue());
			}
		}
		else
		{
			qcParameter.setSampleAmpINPUTThreshold(null);
			qcParameter.setSampleAmpNEGThreshold(null);
		}

		// The lane temperature bounds are copied as a group of four, each through
		// Number.doubleValue, so a 0.01-step value such as 4.01 is kept as is.
		if(laneTemperatureCheckBox.isSelected())
		{
			Number number = (Number)posAMinSpinner.getValue();
			qcParameter.setLaneTemperaturePosAMinThreshold(number.doubleValue());
			number = (Number)posAMaxSpinner.getValue();
			qcParameter.setLaneTemperaturePosAMaxThreshold(number.doubleValue());
			number = (Number)posDMinSpinner.getValue();
			qcParameter.setLaneTemperaturePosDMinThreshold(number.doubleValue());
			number = (Number)posDMaxSpinner.getValue();
			qcParameter.setLaneTemperaturePosDMaxThreshold(number.doubleValue());
		}
		else
		{
			qcParameter.setLaneTemperaturePosAMinThreshold(null);
			qcParameter.setLaneTemperaturePosAMaxThreshold(null);
			qcParameter.setLaneTemperaturePosDMinThreshold(null);
			qcParameter.setLaneTemperaturePosDMaxThreshold(null);
		}

		// if QC parameters were initiated from an existing QC parameters, and was not changed, then
		// return the existing QC parameter
		if(this.qcParameter != null)
		{
			// compareValues receives the rebuilt parameter; when it returns true the caller gets
			// back the very object it passed to setQCParameter.
			if(this.qcParameter.compareValues(qcParameter))
			{
				return this.qcParameter;
			}
		}

		// Otherwise the new object is returned and this.qcParameter is left as it was, so later
		// calls still compare against the parameter given to setQCParameter.
		return qcParameter;
	}

	/**
	 * Requires a non-null argument, since its methods are called at once, and requires
	 * createContent to have run so the widget fields exist. The argument is stored before any
	 * widget is touched.
	 */
	@Override
	public void setQCParameter(QCParameter qcParameter)
	{
		this.qcParameter = qcParameter;

		// Selecting a radio through setSelected lets its ButtonGroup deselect the partner, so the
		// pair matches the threshold being restored.
		if(qcParameter.isCarryOverQC())
		{
			carryOverCheckBox.setSelected(true);
			if(qcParameter.isCarryOverUDG())
			{
				carryOverUDGRadioButton.setSelected(true);
				// SpinnerNumberModel.setValue throws IllegalArgumentException for null or a
				// non-Number value, so the threshold getter must return a number whenever this
				// branch is taken.
				carryOverUDGSpinner.setValue(qcParameter.getCarryOverUDGThreshold());
			}
			else
			{
				carryOverNEGRadioButton.setSelected(true);
				carryOverNEGSpinner.setValue(qcParameter.getCarryOverNEGThreshold());
			}
		}
		else
		{
			// Only the checkbox is cleared; radios and spinners keep their earlier values.
			// setSelected does not fire ActionListeners, so the enableComponentTree listeners are
			// not run by these calls.
			carryOverCheckBox.setSelected(false);
		}

		if(qcParameter.isAmpControlQC())
		{
			ampControlCheckBox.setSelected(true);
			if(qcParameter.isAmpControlPCR())
			{
				ampControlPRCRadioButton.setSelected(true);
				ampControlPRCSpinner.setValue(qcParameter.getAmpControlPCRThreshold());
			}
			else
			{
				ampControlNEGRadioButton.setSelected(true);
				ampControlNEGSpinner.setValue(qcParameter.getAmpControlNEGThreshold());
			}
		}
		else
		{
			ampControlCheckBox.setSelected(false);
		}

		if(qcParameter.isSampleAmpQC())
		{
			sampleAmpCheckBox.setSelected(true);
			if(qcParameter.isSampleAmpINPUT())
			{
				sampleAmpINPUTRadioButton.setSelected(true);
				sampleAmpINPUTSpinner.setValue(qcParameter.getSampleAmpINPUTThreshold());
			}
			else
			{
				sampleAmpNEGRadioButton.setSelected(true);
				sampleAmpNEGSpinner.setValue(qcParameter.getSampleAmpNEGThreshold());
			}
		}
		else
		{
			sampleAmpCheckBox.setSelected(false);
		}

		// All four range bounds are written when the section is on, and as above each getter must
		// supply a number for setValue.
		if(qcParameter.isLaneTemperatureQC())
		{
			laneTemperatureCheckBox.setSelected(true);
			posAMinSpinner.setValue(qcParameter.getLaneTemperaturePosAMinThreshold());
			posAMaxSpinner.setValue(qcParameter.getLaneTemperaturePosAMaxThreshold());
			posDMinSpinner.setValue(qcParameter.getLaneTemperaturePosDMinThreshold());
			posDMaxSpinner.setValue(qcParameter.getLaneTemperaturePosDMaxThreshold());
		}
		else
		{
			laneTemperatureCheckBox.setSelected(false);
		}
	}
}
