/*
 * Lets the user edit SNV detection-call thresholds, starting from the values held by a
 * CalibrationParameter. The constructor sizes and places the dialog, and createBannerPanel,
 * createContentPanel and createButtonPanel each build one section. createContentPanel creates the
 * four spinners and two check boxes held in fields. OK or Cancel records a dialog result and
 * disposes the window, after which the caller reads the edited values through getParameters as a
 * Parameters object. The passed parameter is only read here, never written back.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.dialog.AbstractDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class SNVDetectionCallThresholdDialog extends AbstractDialog  {

	private static final String TITLE = "SNV Detection call threshold";

	private static final String DESCRIPTION =
			"Specify threshold for SNV variant detection call.\n" +
					"Detection calls are based on the relative ratio of Variant probe to Reference probe counts between the SNV experiment sample and reference samples.\n" +
					"Expectation maximization is an error model that performs an iterative refinement of background estimate based on an initial SNV call.\n" +
					"Debiasing performs a centering to reference data to minimize systematic bias.\n" +
					"Including expectation maximization and debiasing methods is strongly recommended.\n" +
					"Variants falling between the thresholds for 'Detected' and 'Undetected' will be designated as 'No Call'.";


	/**
	 * Fixed preferred size applied to all four spinners, so the two rows line up in the same form
	 * columns.
	 */
	private static final Dimension SPINNER_SIZE = new Dimension(64, 21);

	/**
	 * Parameters
	 */
	private CalibrationParameter parameter;

	/**
	 * Components
	 */
	private JSpinner detectedLogSpinner;
	private JSpinner undetectedLogSpinner;

	/**
	 * Both p-value spinners are limited to 0.0..1.0, while the log spinners allow 0.0..1000.0.
	 */
	private JSpinner detectedPValueSpinner;
	private JSpinner undetectedPValueSpinner;

	/**
	 * Selection states become performErrorModelling and performDebiasing in Parameters.
	 */
	private JCheckBox performErrorModellingCheckBox;
	private JCheckBox performDebiasingCheckBox;


	/**
	 * Builds dialog
	 *
	 * @param parent    the parent dialog
	 * @param view      the app's view
	 * @param parameter the calibration parameter supplying the initial values
	 */
	SNVDetectionCallThresholdDialog(final Dialog parent, final Application view, final CalibrationParameter parameter) {
		super(parent, view, TITLE);
		this.parameter = parameter;

		// initialize dialog properties
		int hight = SystemInfo.isWindowsOS() ? 400 : 440;
		// Width is fixed at 800 and height is 400 on Windows or 440 elsewhere; resizing is
		// disabled, so the form keeps this size.
		Dimension size = new Dimension(800, hight);
		setSize(size);
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	/**
	 * Initializes and returns dialog banner panel
	 *
	 * @return the dialog banner panel
	 */
	public JComponent createBannerPanel() {
		final BannerPanel bannerPanel =
				new BannerPanel(TITLE, DESCRIPTION, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
		setupBannerPanel(bannerPanel);

		return bannerPanel;
	}

	/**
	 * Initializes and returns dialog content panel
	 *
	 * @return the dialog content panel
	 */
	public JComponent createContentPanel() {

		JPanel mainPanel = new JPanel(new BorderLayout(5,5));
		// The text is rendered as HTML, so symbols must be written as entities such as &lt; and
		// &ge;.
		mainPanel.add(new JLabel("<html><b>Note:</b> Lorrivik's internal validation data suggests an expected FDR &lt; 5% for variants detected with a log2(FC) &ge; 2 at a p-value threshold of 0.01 and a FDR between 5-10% for variants showing a log2(FC) between 1 and 2 and p-value &lt; 0.01. If adjusting the thresholds from the defaults, it is recommended to do so in conjunction with Tru-Q (5% Tier) HDx&trade; Reference Standards from Horizon Discovery to estimate FDR for your preferred detection thresholds settings.</html>"), BorderLayout.NORTH);
		mainPanel.setBorder(new EmptyBorder(10,25, 10, 25));

		final JPanel contentPanel = new JPanel();
		// Columns: 1 is a 10px margin, 2 the row label, 3 the log spinner, 5 the p-value label, 7
		// the p-value spinner and 9 the check box, with 10px gaps at 4 and 6 and a 50px gap at 8.
		// Rows 2 and 4 hold the controls below 20px spacers at rows 1 and 3.
		contentPanel.setLayout(new FormLayout(
				"10px, pref, pref, 10px, pref, 10px, pref, 50px, pref",
				"20px, pref, 20px, pref"
		));

		// The double-valued SpinnerNumberModel constructor makes every value a Double, stepping by
		// 0.01 per arrow click (2.00 to 2.01). It throws IllegalArgumentException when the initial
		// value lies outside min..max, so a stored log threshold of -1.0 or a p-value of 1.5 stops
		// this panel from being built.
		detectedLogSpinner = new JSpinner(new SpinnerNumberModel(parameter.getDetectedLogThreshold(), 0.0, 1000.0, 0.01));
		undetectedLogSpinner = new JSpinner(new SpinnerNumberModel(parameter.getUndetectedLogThreshold(), 0.0, 1000.0, 0.01));
		detectedPValueSpinner = new JSpinner(new SpinnerNumberModel(parameter.getDetectedPValueThreshold(), 0.0, 1.0, 0.01));
		undetectedPValueSpinner = new JSpinner(new SpinnerNumberModel(parameter.getUndetectedPValueThreshold(), 0.0, 1.0, 0.01));

		performErrorModellingCheckBox = new JCheckBox("Perform Expectation Maximization", parameter.isPerformErrorModelling());
		performDebiasingCheckBox = new JCheckBox("Perform Debiasing", parameter.isPerformDebiasing());

		detectedLogSpinner.setPreferredSize(SPINNER_SIZE);
		undetectedLogSpinner.setPreferredSize(SPINNER_SIZE);
		detectedPValueSpinner.setPreferredSize(SPINNER_SIZE);
		undetectedPValueSpinner.setPreferredSize(SPINNER_SIZE);
		final CellConstraints cc = new CellConstraints();

		// Row 2 holds the detected thresholds and row 4 the undetected ones; the check boxes just
		// share those rows.
		contentPanel.add(new JLabel("<html>Variant Detected if log2(FC) &ge; </html>"), cc.xy(2, 2));
		contentPanel.add(detectedLogSpinner, cc.xy(3, 2));
		contentPanel.add(new JLabel("p-value"), cc.xy(5, 2));
		contentPanel.add(detectedPValueSpinner, cc.xy(7, 2));
		contentPanel.add(performErrorModellingCheckBox, cc.xy(9, 2));

		contentPanel.add(new JLabel("<html>Variant Undetected if log2(FC) &lt; </html>"), cc.xy(2, 4));
		contentPanel.add(undetectedLogSpinner, cc.xy(3, 4));
		contentPanel.add(new JLabel("p-value"), cc.xy(5, 4));
		contentPanel.add(undetectedPValueSpinner, cc.xy(7, 4));
		contentPanel.add(performDebiasingCheckBox, cc.xy(9, 4));

		contentPanel.setBorder(UIConstants.ROUND_BORDER);
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		return mainPanel;
	}

	/**
	 * Initializes and returns dialog button panel
	 *
	 * @return the dialog button panel
	 */
	public ButtonPanel createButtonPanel() {
		final ButtonPanel buttonPanel = new ButtonPanel();

		final JButton okButton = new JButton();
		final JButton cancelButton = new JButton();

		okButton.setName("OK");
		cancelButton.setName("CANCEL");

		/* add buttons to the button panel */
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

		/* create action listeners for the buttons */
		okButton.setAction(new AbstractAction("Ok") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The spinners and check boxes stay readable after dispose, so getParameters still
				// works once the dialog closes.
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
				dispose();
			}
		});

		cancelButton.setAction(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
				dispose();
			}
		});
		// The same action object is handed to setDefaultCancelAction, so any close through that
		// path also records RESULT_CANCELLED.
		setDefaultCancelAction(cancelButton.getAction());

		// Pressing Enter triggers OK through the root pane's default button.
		getRootPane().setDefaultButton(okButton);

		// The inner button panel is nested in an outer one so that each can carry its own border
		// spacing.
		final ButtonPanel result = new ButtonPanel();
		result.add(buttonPanel, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
		result.setBorder(BorderFactory.createEmptyBorder(3, 10, 10, 10));

		return result;
	}

	/**
	 * Must run after createContentPanel, because the spinner and check box fields are null until
	 * then. Each spinner holds a Double that is narrowed to float here, so 0.01 becomes the
	 * nearest float. Arguments follow the Parameters constructor order: detected log, detected
	 * p-value, undetected log, undetected p-value.
	 */
	public Parameters getParameters() {
		return new Parameters(((Double) detectedLogSpinner.getValue()).floatValue(),
				((Double) detectedPValueSpinner.getValue()).floatValue(),
				((Double) undetectedLogSpinner.getValue()).floatValue(),
				((Double) undetectedPValueSpinner.getValue()).floatValue(),
				performErrorModellingCheckBox.isSelected(),
				performDebiasingCheckBox.isSelected());
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to the dialog that made it; its
	 * package-private fields are set once in the constructor and read directly by code in this
	 * package.
	 */
	public class Parameters {
		float detectedLog;
		float detectedPValue;

		float undetectedLog;
		float undetectedPValue;

		boolean performErrorModelling;
		boolean performDebiasing;

		/**
		 * All four floats share one type, so swapping two positional arguments still compiles but
		 * stores values in the wrong fields.
		 */
		Parameters(float detectedLog, float detectedPValue, float undetectedLog, float undetectedPValue, boolean performErrorModelling, boolean performDebiasing) {
			this.detectedLog = detectedLog;
			this.detectedPValue = detectedPValue;
			this.undetectedLog = undetectedLog;
			this.undetectedPValue = undetectedPValue;
			this.performErrorModelling = performErrorModelling;
			this.performDebiasing = performDebiasing;
		}
	}
}
