/*
 * Shows a dialog where the user picks one of two experiment kinds with radio buttons. The choice
 * is stored in selectedExperiment, and callers read it through getSelectedExperiment once the
 * dialog closes. Both radio listeners write the code and enable the Ok button, which starts
 * disabled, so Ok cannot be pressed before a choice is made. The MultiRLF Merge option is disabled
 * when the experiment data service returns no experiments. Ok records dialog result 0 and disposes
 * the dialog, while Cancel only hides and disposes it.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectExperimentToCreateDialog extends AbstractDialog implements UIConstants {
	
	/**
	 * Codes written to selectedExperiment by the radio listeners; 0 is the field's value before
	 * any choice.
	 */
	public static final int REGULAR_EXPERIMENT = 1; //CrossRLF
	public static final int CROSS_ASSAY_EXPERIMENT = 2; //MultiRLF Merge
	
	private static final String MAIN_PAGE_TEXT = 
			"Choose Experiment type.\n"
			+"Note: Associated RLFs are required to be imported "
			+"to create CrossRLF and MultiRLF Merge experiments";
	
	private static final String REGULAR_EXPERIMENT_DESCRIPTION = 
			"<html><b>CrossRLF: </b> This option allows you to consolidate data for sets of non-identical "
			+"samples run across multiple CodeSets or CodeSet RLFs. Select raw data from " 
			+"2 or more distinct non-plex<sup>2</sup> CodeSets of the same assay type to create a CrossRLF experiment. CrossRLF experiments will only "
			+"contain data for probes shared between all selected RLFs.<br>"
			+"<b>Note: At least one identical sample must be run across both/all CodeSets to allow for normalization.</b></html>";
	
	private static final String CROSS_ASSAY_EXPERIMENT_DESCRIPTION = 
			"<html><b>MultiRLF Merge: </b> This option allows for data from a set of identical samples run "
			+"across two or more CodeSets to be aggregated. Select previously built experiments to merge normalized data."
			+" A Sample ID is required to be entered to identify matched samples that were run across "
			+"different CodeSets. Data may be centered to counts observed for probes common between 2 "
			+"or more CodeSets with which the samples were run.</html>";
	
	/**
	 * Stays 0 until a radio button is clicked. Cancel does not reset it, so a choice made before
	 * cancelling is still returned by getSelectedExperiment.
	 */
	private int selectedExperiment = 0;
	
	/**
	 * Assigned in createButtonPanel; both radio listeners dereference it, so it must be set before
	 * a radio button can be clicked.
	 */
	private JButton saveButton;
	
	public SelectExperimentToCreateDialog(final Frame parent, final Application application) {
		super(parent, application, "Creating Experiments with data from multiple RLFs/Codesets");
		// Windows gets a shorter window (650x375) than other systems (650x450).
		setSize(SystemInfo.isWindowsOS() ? new Dimension(650, 375) : new Dimension(650, 450));
		setLocationRelativeTo(parent);
	}

	@Override
	public JComponent createBannerPanel() {
		final BannerPanel bannerPanel = new BannerPanel(
				"Creating Experiments with data from multiple RLFs/Codesets", 
				MAIN_PAGE_TEXT, 
				AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));
		setupBannerPanel(bannerPanel);
		return bannerPanel;
	}
	
	@Override
	public JComponent createContentPanel() {
		final JPanel mainPanel = new JPanel();
		// The 10-pixel empty border sits outside the round border, giving a margin around the
		// outlined area.
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10), UIConstants.ROUND_BORDER));
		// Stacks the radio buttons vertically with a 5-pixel gap.
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
		// The group makes the two options mutually exclusive; neither starts selected, which is
		// why Ok begins disabled.
		ButtonGroup buttonGroup = new ButtonGroup();
		
		JRadioButton regularExperimentRadioButton = new JRadioButton(REGULAR_EXPERIMENT_DESCRIPTION);
		regularExperimentRadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				selectedExperiment = REGULAR_EXPERIMENT;
				saveButton.setEnabled(true);
			}
		});
		
		// Loaded once, when the content panel is built; the list is used only to test whether it
		// is empty.
		final List<Experiment> experiments = ServiceFactory.getInstance().
				createExperimentDataService().loadExperiments();
		
		JRadioButton crossAssayExperimentRadioButton = new JRadioButton(CROSS_ASSAY_EXPERIMENT_DESCRIPTION);
		// With an empty list this option cannot be chosen, so only REGULAR_EXPERIMENT remains
		// selectable.
		crossAssayExperimentRadioButton.setEnabled(!experiments.isEmpty());
		crossAssayExperimentRadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				selectedExperiment = CROSS_ASSAY_EXPERIMENT;
				saveButton.setEnabled(true);
			}
		});
		
		
		buttonGroup.add(regularExperimentRadioButton);
		buttonGroup.add(crossAssayExperimentRadioButton);
		mainPanel.add(regularExperimentRadioButton);
		mainPanel.add(crossAssayExperimentRadioButton);
		
		return mainPanel;
	}

	public ButtonPanel createButtonPanel() {
		final ButtonPanel buttonPanel = new ButtonPanel();
		JButton cancelButton = new JButton();

		saveButton = new JButton();
		buttonPanel.addButton(saveButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		saveButton.setAction(saveAction);
		// Stays disabled until one of the radio listeners enables it.
		saveButton.setEnabled(false);
		cancelButton.setAction(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		// Pressing Enter triggers Ok, but only after a choice has enabled the button.
		getRootPane().setDefaultButton(saveButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		return buttonPanel;
	}
	
	private final AbstractAction saveAction =  new AbstractAction("Ok") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Only Ok calls setDialogResult; the Cancel path closes without setting a result.
			setDialogResult(0);
			setVisible(false);
			dispose();
		}
	};

	public int getSelectedExperiment() {
		return selectedExperiment;
	}
}
