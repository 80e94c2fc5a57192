/*
 * Builds the background step of the experiment design. A checkbox drawn into the border switches
 * the whole section on or off. Two radio buttons flip a card layout between a subtraction sub
 * panel and a thresholding sub panel, and both sub panels share one list of BackgroundParameter
 * objects. After construction, instantiateOnStartUp must run to restore selections from the sub
 * panels. updateModel then rebuilds the shared list and copies it into the model, and isPanelValid
 * checks only the chosen mode.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("squid:S110")
public class BackgroundSubtractionParameterPanel extends ExperimentParameterPanel {

    /**
     * Preference key read once in the constructor and overwritten with null on every updateModel.
     */
    public static final String BACKGROUND_PREFERENCES_KEY = "BackgroundSubtractionProperties";

    private JCheckBox checkBoxEnableAll;

    /**
     * Every sub panel and its child panels receive this same reference, so clearing or filling it
     * here is seen by all of them.
     */
    private List<BackgroundParameter> parameters = new ArrayList<>();

    private BackgroundSubtractionParameterSubPanel bsSubPanel;
    private BackgroundThresholdParametersSubPanel btSubPanel;

    private JPanel contentPanel;

    private JPanel selectorPanel;
    private JRadioButton bsRadioButton;
    private JRadioButton btRadioButton;

    public BackgroundSubtractionParameterPanel(ExperimentDesignModel model) {
        super(model);
        setLayout(new BorderLayout());

        final JPanel backgroundSubtractionContainer = new JPanel(new BorderLayout(10, 10));

        checkBoxEnableAll = new JCheckBox("Background Subtraction/ Thresholding", false);
        // Toggling the checkbox re-applies the enabled state to the selector and to both sub
        // panels.
        checkBoxEnableAll.addActionListener(e -> setupBSPanelEnabled(checkBoxEnableAll.isSelected()));

        final List<AnalyteType> analyteTypes = AnalyteTypeUtil.excludeSystemAnalyteType(model.getAnalyteTypes());
        // When SNV is the only analyte type left after system types are removed, the checkbox
        // starts cleared and cannot be clicked.
        if (analyteTypes.size() == 1 && AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.SNV)) {
            checkBoxEnableAll.setEnabled(false);
            checkBoxEnableAll.setSelected(false);
        }
        // Style border
        backgroundSubtractionContainer.setBorder(BorderFactory.createCompoundBorder(new CheckBoxBorder(backgroundSubtractionContainer, checkBoxEnableAll),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));


        parameters = getModel().getBackgroundParameters();
        // Guarantees at least one entry, because the base panels fall back to the first element of
        // the list when no parameter matches.
        if (parameters == null || parameters.size() == 0) {
            parameters = new ArrayList<>();
            parameters.add(new BackgroundParameter());
        }

        // Loaded once here and handed to every child panel through the sub panels.
        final PreferenceBackgroundProperties properties = (PreferenceBackgroundProperties)PreferencesUtil.get(
                getModel().getApplication().getPreferences(), BACKGROUND_PREFERENCES_KEY);

        backgroundSubtractionContainer.add(createBSTypeSelector(), BorderLayout.NORTH);
        backgroundSubtractionContainer.add(createContent(model, parameters, properties), BorderLayout.CENTER);
        add(backgroundSubtractionContainer, BorderLayout.CENTER);
    }

    private JComponent createContent(ExperimentDesignModel model, List<BackgroundParameter> parameters, PreferenceBackgroundProperties properties) {
        contentPanel = new JPanel(new CardLayout());
        bsSubPanel = new BackgroundSubtractionParameterSubPanel(model, parameters, properties);
        btSubPanel = new BackgroundThresholdParametersSubPanel(model, parameters, properties);
        // Card names come from ViewId, so activateView can show a card by the enum name.
        contentPanel.add(bsSubPanel, ViewId.BACKGROUND_SUBTRACTION.name());
        contentPanel.add(btSubPanel, ViewId.BACKGROUND_THRESHOLDING.name());
        return contentPanel;
    }

    private JComponent createBSTypeSelector() {
        selectorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
                0,
                0));
        selectorPanel.setBorder(EMPTY_ROUND_BORDER);
        selectorPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        bsRadioButton = new JRadioButton("Background Subtraction");
        bsRadioButton.addActionListener(e -> activateView(ViewId.BACKGROUND_SUBTRACTION));
        bsRadioButton.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        btRadioButton = new JRadioButton("Background Thresholding");
        btRadioButton.addActionListener(e -> activateView(ViewId.BACKGROUND_THRESHOLDING));
        btRadioButton.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        // The group keeps at most one of the two modes chosen at a time.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(bsRadioButton);
        buttonGroup.add(btRadioButton);

        selectorPanel.add(bsRadioButton);
        selectorPanel.add(btRadioButton);

        return selectorPanel;
    }

    /**
     * Also sets the checkbox itself, so calls from instantiateOnStartUp leave the checkbox and the
     * children in step.
     */
    private void setupBSPanelEnabled(boolean enabled) {
        checkBoxEnableAll.setSelected(enabled);
        ComponentUtil.enableComponentTree(selectorPanel, enabled);
        bsSubPanel.enableComponent(enabled);
        btSubPanel.enableComponent(enabled);
    }

    private void activateView(ViewId viewId) {
        ((CardLayout) contentPanel.getLayout()).show(contentPanel, viewId.name());
    }

    @Override
    public void instantiateOnStartUp() {
        // Sub panels are initialized first, because their isSelected results decide below which
        // radio button to pick.
        bsSubPanel.instantiateOnStartUp();
        btSubPanel.instantiateOnStartUp();

        // If neither sub panel has a choice, thresholding is shown but the checkbox keeps its
        // built state, so the final call disables the section. Otherwise the checkbox is turned
        // on. If both report a choice, thresholding is clicked last and wins. doClick fires the
        // radio button's listener, which switches the card.
        if (!bsSubPanel.isSelected() && !btSubPanel.isSelected()) {
            btRadioButton.setSelected(true);
            btRadioButton.doClick();
        } else {
            checkBoxEnableAll.setSelected(true);
            if (bsSubPanel.isSelected()) {
                bsRadioButton.setSelected(true);
                bsRadioButton.doClick();
            }
            if (btSubPanel.isSelected()) {
                btRadioButton.setSelected(true);
                btRadioButton.doClick();
            }
        }

        setupBSPanelEnabled(checkBoxEnableAll.isSelected());
    }


    @Override
    public void updateModel() {
        // Emptied so the sub panels, holding this same list, can refill it; a sub panel that is
        // off or not chosen adds nothing.
        parameters.clear();

        PreferencesUtil.put(getModel().getApplication().getPreferences(), BACKGROUND_PREFERENCES_KEY, null);

        bsSubPanel.updateModel(checkBoxEnableAll.isSelected() && bsRadioButton.isSelected());
        btSubPanel.updateModel(checkBoxEnableAll.isSelected() && btRadioButton.isSelected());


        // Example: with the section unchecked neither sub panel writes, so the model receives a
        // single default BackgroundParameter.
        if (parameters.isEmpty()) {
            parameters.add(new BackgroundParameter());
        }

        // A copy is handed over, so the next clear of the shared list leaves the model's list
        // intact.
        getModel().setBackgroundParameters(new ArrayList<>(parameters));
    }

    @Override
    public boolean isPanelValid() {
        // A disabled radio button means the section is off, so nothing is validated and the panel
        // counts as valid.
        if (bsRadioButton.isEnabled() && bsRadioButton.isSelected()) {
            return bsSubPanel.isPanelValid();
        } else if (btRadioButton.isEnabled() && btRadioButton.isSelected()) {
            return btSubPanel.isPanelValid();
        } else {
            return true;
        }
    }

    private enum ViewId {
        BACKGROUND_SUBTRACTION,
        BACKGROUND_THRESHOLDING
    }
}
