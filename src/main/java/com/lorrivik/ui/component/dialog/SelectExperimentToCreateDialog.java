/*
 * Asks the user which kind of multi-RLF experiment to create and records the answer as an int code
 * that the caller reads through getSelectedExperiment after the dialog closes. AbstractDialog
 * takes the banner, content and button panels from the three create methods. The radio-button
 * listeners in the content panel write selectedExperiment and enable the Ok button built in
 * createButtonPanel, so the two panels share that button through a field. Ok marks the dialog
 * result as affirmed before disposing, while Cancel only disposes.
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

/**
 * Dialog that allows user to pick between creating regular experiment or cross-assay experiment
 */
public class SelectExperimentToCreateDialog extends AbstractDialog implements UIConstants {

    /**
     * Codes returned by getSelectedExperiment; both differ from the initial value 0, which means
     * no choice has been made.
     */
    public static final int REGULAR_EXPERIMENT = 1;
    public static final int CROSS_ASSAY_EXPERIMENT = 2;

    /**
     * Shown as the banner's description under the title.
     */
    private static final String MAIN_PAGE_TEXT = "Choose Experiment type.\nNote: Associated RLFs are required to be imported to create CrossRLF and MultiRLF Merge experiments";

    /**
     * The html wrapper makes Swing render the bold prefix and the br line breaks inside the radio
     * button label.
     */
    private static final String REGULAR_EXPERIMENT_DESCRIPTION = "<html><b>CrossRLF and Batch Calibration: </b> This option allows you to consolidate data for sets " +
            "of primarily distinct samples that were each run on multiple CodeSets.<br>*Note: At least one calibrator sample must be " +
            "run across both/all CodeSets.<br>" +
            "*It is intended to be used for normalizing probe count data for probes that are common between CodeSets. " +
            "If only a single CodeSet RLF " +
            " is selected, this wizard may be utilized to specify intra-CodeSet calibration samples that can be used to normalize probe counts between sample sets indicated by distinct Batch IDs, enabling normalization of batch effects.</html>";
    private static final String CROSS_ASSAY_EXPERIMENT_DESCRIPTION = "<html><b>MultiRLF Merge: </b> This option allows for data from a set of identical samples run across two or more CodeSets to be aggregated. " +
            "Select previously built experiments to merge normalized data. " +
            "A Sample ID is required to be entered to identify matched samples that were run across different CodeSets. Data may be centered to counts observed for probes common between 2 or more CodeSets with which the samples were run.</html>";

    /**
     * Holds 0 until a radio button is clicked, then REGULAR_EXPERIMENT or CROSS_ASSAY_EXPERIMENT;
     * nothing resets it, so a choice made before Cancel is still returned.
     */
    private int selectedExperiment = 0;

    /**
     * Assigned in createButtonPanel and read by the radio-button listeners; it starts disabled, so
     * Ok cannot be pressed while selectedExperiment is still 0.
     */
    private JButton saveButton;

    public SelectExperimentToCreateDialog(Frame parent, Application application) {
        super(parent, application, "Creating Experiments with data from multiple RLFs/Codesets");

        // Windows gets a shorter window, 650 by 375, while other systems get 650 by 450.
        setSize(SystemInfo.isWindowsOS() ? new Dimension(650, 375) : new Dimension(650, 450));
        setLocationRelativeTo(parent);
    }

    @Override
    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel("Creating Experiments with data from multiple RLFs/Codesets", MAIN_PAGE_TEXT, AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10),
                ROUND_BORDER
        ));
        // Stacks the two radio buttons vertically with a 5 pixel gap.
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

        // Grouping makes the two options exclusive; no button starts selected, which keeps Ok
        // disabled until the user clicks one.
        final ButtonGroup buttonGroup = new ButtonGroup();

        final JRadioButton regularExperimentRadioButton = new JRadioButton(REGULAR_EXPERIMENT_DESCRIPTION);
        regularExperimentRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedExperiment = REGULAR_EXPERIMENT;
                saveButton.setEnabled(true);
            }
        });

        // Loads all stored experiments only to test for emptiness: the merge option needs
        // previously built experiments, so with none it stays disabled and only the regular option
        // can be picked.
        final List<Experiment> experiments = ServiceFactory.getInstance().createExperimentDataService().loadExperiments();
        final JRadioButton crossAssayExperimentRadioButton = new JRadioButton(CROSS_ASSAY_EXPERIMENT_DESCRIPTION);
        crossAssayExperimentRadioButton.setEnabled(!experiments.isEmpty());
        crossAssayExperimentRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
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

    /**
     * Builds Ok and Cancel; Ok is the root pane's default button, so Enter triggers it once it has
     * been enabled.
     */
    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton cancelButton = new JButton();

        saveButton = new JButton();
        buttonPanel.addButton(saveButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        saveButton.setAction(saveAction);
        saveButton.setEnabled(false);
        // Cancel closes without calling setDialogResult, so only Ok marks the result as affirmed.
        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        getRootPane().setDefaultButton(saveButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        return buttonPanel;
    }

    /**
     * Records RESULT_AFFIRMED before hiding and disposing, so the caller sees the affirmed result
     * once the window is gone.
     */
    private final AbstractAction saveAction = new AbstractAction("Ok") {
        @Override
        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_AFFIRMED);
            setVisible(false);
            dispose();
        }
    };

    /**
     * Returns the last clicked option code, or 0 if none was clicked; check the dialog result as
     * well, since the code survives Cancel.
     */
    public int getSelectedExperiment() {
        return selectedExperiment;
    }
}
