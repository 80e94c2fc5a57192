/*
 * Wizard panel with a master "Background subtraction" checkbox over three mutually exclusive
 * method panels: negative control, blank lane and user defined. All three share one parameter
 * list. The constructor loads the model's parameters and the saved preference, links each method
 * panel to the other two, and sets the starting state. For an unbuilt experiment that state comes
 * from the preference; for a built one it comes from the first stored parameter. updateModel
 * clears the shared list and the preference, lets each method panel add its parameters, then gives
 * the model a copy. isPanelValid needs all three panels to pass.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl.BlankLaneBSPanel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl.NegativeBSPanel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl.UserDefinedBSPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel displays all options for background subtraction parameters.
 */
public class BackgroundSubtractionParameterPanel extends ExperimentParameterPanel {

    /**
     * Key for the saved PreferenceBackgroundProperties; the method panels write under the same key
     * in their updateModel.
     */
    public static final String BACKGROUND_PREFERENCES_KEY = "BackgroundSubtractionProperties";

    private JCheckBox checkBoxEnableAll;
    private BaseBSPanel negativeBSPanel;
    private BaseBSPanel blankLaneBSPanel;
    private BaseBSPanel userDefinedBSPanel;
    /**
     * This exact list is handed to all three method panels, which append to it. Do not reassign it
     * after they are created.
     */
    private List<BackgroundParameter> parameters = new ArrayList<BackgroundParameter>();

    /**
     * Constructor.
     * @param model ExperimentDesignModel
     * @param codesetSetIndex int
     */
    public BackgroundSubtractionParameterPanel(ExperimentDesignModel model, int codesetSetIndex) {
        super(model, codesetSetIndex);

        setLayout(new BorderLayout());

        JPanel backgroundSubtractionContainer = new JPanel();
        add(backgroundSubtractionContainer, BorderLayout.CENTER);
        backgroundSubtractionContainer.setLayout(new BorderLayout(20, 0));

        checkBoxEnableAll = new JCheckBox("Background subtraction", false);
        checkBoxEnableAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setupBSPanelEnabled(checkBoxEnableAll.isSelected());
            }
        });
        backgroundSubtractionContainer.setBorder(BorderFactory.createCompoundBorder(
            new CheckBoxBorder(backgroundSubtractionContainer, checkBoxEnableAll),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));

        parameters = getModel().getBackgroundParameters();
        // A null or empty model list becomes one default parameter, so parameters.get(0) below
        // always exists.
        if (parameters == null || parameters.size() == 0) {
            parameters = new ArrayList<BackgroundParameter>();
            parameters.add(new BackgroundParameter());
        }

        // Null when nothing has been saved yet; the method panels and the branch below accept
        // null.
        PreferenceBackgroundProperties prefProperties = (PreferenceBackgroundProperties) PreferencesUtil.get(getModel().getApplication().getPreferences(), BACKGROUND_PREFERENCES_KEY);
        // LAST_SELECTED is static and shared by every instance, so it is reset before the new
        // method panels are built. BlankLaneBSPanel's constructor can set it through
        // switchPanels(true).
        BaseBSPanel.LAST_SELECTED = null;
        negativeBSPanel = new NegativeBSPanel(model, parameters, prefProperties);
        blankLaneBSPanel = new BlankLaneBSPanel(model, parameters, prefProperties);
        userDefinedBSPanel = new UserDefinedBSPanel(model, parameters, prefProperties);

        // Each panel lists the other two, so selecting one disables and deselects the rest.
        negativeBSPanel.addConnectedPanels(blankLaneBSPanel, userDefinedBSPanel);
        blankLaneBSPanel.addConnectedPanels(negativeBSPanel, userDefinedBSPanel);
        userDefinedBSPanel.addConnectedPanels(negativeBSPanel, blankLaneBSPanel);

        backgroundSubtractionContainer.add(negativeBSPanel, BorderLayout.WEST);
        backgroundSubtractionContainer.add(blankLaneBSPanel, BorderLayout.CENTER);
        backgroundSubtractionContainer.add(userDefinedBSPanel, BorderLayout.SOUTH);

        // A built experiment takes its on/off state from the stored parameters; otherwise the
        // saved preference decides, defaulting to off.
        if (!getModel().getExperiment().isBuild()) {
            if (prefProperties != null) {
                setupBSPanelEnabled(prefProperties.isEnabled());
            } else {
                setupBSPanelEnabled(false);
            }
        } else {
            boolean isEnabled = parameters.get(0).isEnabled();
            setupBSPanelEnabled(isEnabled);
        }
    }

    /**
     * Enables or disables all three method switchers and syncs the master checkbox. Switchers of
     * unavailable panels stay disabled. Turning off calls switchPanels(false) on each panel, which
     * deselects and disables its two connected panels and records any selected one in
     * LAST_SELECTED. Example: blank lane is chosen and the master box is unchecked, so blank lane
     * becomes LAST_SELECTED. Re-checking the box selects blank lane again. With no usable
     * LAST_SELECTED, negative control is chosen, or blank lane if negative control is unavailable.
     */
    private void setupBSPanelEnabled(boolean isEnabled) {
        negativeBSPanel.setSwitcherEnabled(isEnabled);
        blankLaneBSPanel.setSwitcherEnabled(isEnabled);
        userDefinedBSPanel.setSwitcherEnabled(isEnabled);
        checkBoxEnableAll.setSelected(isEnabled);
        if (!isEnabled) {
            negativeBSPanel.switchPanels(false);
            blankLaneBSPanel.switchPanels(false);
            userDefinedBSPanel.switchPanels(false);
        } else {
            BaseBSPanel lastSelected = BaseBSPanel.LAST_SELECTED;
            if (lastSelected != null && lastSelected.isAvailable()) {
                lastSelected.setSelected(true);
                lastSelected.switchPanels(true);
            } else {
                if (!negativeBSPanel.isAvailable()) {
                    blankLaneBSPanel.setSelected(true);
                    blankLaneBSPanel.switchPanels(true);
                } else {
                    negativeBSPanel.setSelected(true);
                    negativeBSPanel.switchPanels(true);
                }
            }
        }
    }

    @Override
    public void updateModel() {
        // The list is rebuilt from scratch, and the preference is cleared so a stale method is not
        // kept. A selected method panel writes it again.
        parameters.clear();
        PreferencesUtil.put(getModel().getApplication().getPreferences(), BACKGROUND_PREFERENCES_KEY, null);
        // Each panel receives the master checkbox state as the enabled flag for the parameters it
        // adds.
        negativeBSPanel.updateModel(checkBoxEnableAll.isSelected());
        blankLaneBSPanel.updateModel(checkBoxEnableAll.isSelected());
        userDefinedBSPanel.updateModel(checkBoxEnableAll.isSelected());
        // When no panel added anything, one default parameter is stored so the model list is never
        // empty.
        if (parameters.isEmpty()) {
            parameters.add(new BackgroundParameter());
        }
        // The model gets a new list, so the next updateModel's clear() does not empty the model's
        // copy.
        getModel().setBackgroundParameters(new ArrayList<BackgroundParameter>(parameters));
    }

    @Override
    public boolean isPanelValid() {
        // Evaluation stops at the first invalid panel, so at most one panel's check runs past a
        // failure.
        return negativeBSPanel.isPanelValid() && blankLaneBSPanel.isPanelValid() && userDefinedBSPanel.isPanelValid();
    }
}
