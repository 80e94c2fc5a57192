/*
 * Groups three mutually exclusive subtraction choices: negative, blank lane and user defined. Each
 * is a BaseBSPanel sharing the same parameter list and properties. Each panel is wired to the
 * other two, so checking one clears the rest. The static BaseBSPanel.LAST_SELECTED remembers the
 * choice while the section is switched off. The outer panel calls instantiateOnStartUp after
 * construction, then enableComponent, updateModel and isPanelValid, which forward to all three
 * panels.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.ui.component.custom.CustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.UserDefinedBSPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.blanklane.BlankLaneBSPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.NegativeBSPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BackgroundSubtractionParameterSubPanel extends CustomComponent {

    private ExperimentDesignModel model;
    private List<BackgroundParameter> parameters;
    private PreferenceBackgroundProperties properties;

    private NegativeBSPanel negativeBSPanel;
    private BlankLaneBSPanel blankLaneBSPanel;
    private UserDefinedBSPanel userDefinedBSPanel;

    public BackgroundSubtractionParameterSubPanel(ExperimentDesignModel model,
                                                  List<BackgroundParameter> parameters,
                                                  PreferenceBackgroundProperties properties) {
        this.model = model;
        this.parameters = parameters;
        this.properties = properties;

        add(createContent(), BorderLayout.CENTER);
    }


    @Override
    public JComponent createContent () {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(20,0));
        // The field is static and shared by every BaseBSPanel, so it is cleared before new panels
        // are built; no panel from an earlier instance is then restored.
        BaseBSPanel.LAST_SELECTED = null;

        negativeBSPanel = new NegativeBSPanel(model, parameters, properties);
        blankLaneBSPanel = new BlankLaneBSPanel(model, parameters, properties);
        userDefinedBSPanel = new UserDefinedBSPanel(model, parameters, properties);

        // Each panel lists the other two as connected panels; switchPanels walks these lists to
        // uncheck and disable them.
        negativeBSPanel.addConnectedPanels(blankLaneBSPanel, userDefinedBSPanel);
        blankLaneBSPanel.addConnectedPanels(negativeBSPanel, userDefinedBSPanel);
        userDefinedBSPanel.addConnectedPanels(negativeBSPanel, blankLaneBSPanel);

        mainPanel.add(negativeBSPanel, BorderLayout.WEST);
        mainPanel.add(blankLaneBSPanel, BorderLayout.CENTER);
        mainPanel.add(userDefinedBSPanel, BorderLayout.SOUTH);

        return mainPanel;
    }

    public void instantiateOnStartUp() {
        negativeBSPanel.initialize();
        blankLaneBSPanel.initialize();
        userDefinedBSPanel.initialize();
    }

    public void enableComponent(boolean enabled) {
        negativeBSPanel.setSwitcherEnabled(enabled);
        blankLaneBSPanel.setSwitcherEnabled(enabled);
        userDefinedBSPanel.setSwitcherEnabled(enabled);

        // Each panel's switchPanels(false) clears only its connected panels, but every panel is
        // connected to the other two, so all three end up cleared and the checked one is stored in
        // LAST_SELECTED. Example: with user defined checked, the negative panel's call records and
        // clears it, and the later two calls find nothing checked.
        if (!enabled) {
            negativeBSPanel.switchPanels(false);
            blankLaneBSPanel.switchPanels(false);
            userDefinedBSPanel.switchPanels(false);
        } else {

            BaseBSPanel lastSelected = BaseBSPanel.LAST_SELECTED;

            // Re-enabling restores the remembered panel if it is still available. Otherwise it
            // falls back to negative, or to blank lane when negative is unavailable.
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

    public boolean isSelected() {
        return negativeBSPanel.isSelected()
                || blankLaneBSPanel.isSelected()
                || userDefinedBSPanel.isSelected();
    }

    public void updateModel(boolean enabled) {
        // When false nothing is written, so the list the outer panel just cleared gets no
        // subtraction entries from here.
        if (enabled) {
            negativeBSPanel.updateModel();
            blankLaneBSPanel.updateModel();
            userDefinedBSPanel.updateModel();
        }
    }

    /**
     * All three panels must pass, including the unchecked ones.
     */
    public boolean isPanelValid() {
        return negativeBSPanel.isPanelValid()
                && blankLaneBSPanel.isPanelValid()
                && userDefinedBSPanel.isPanelValid();
    }


}
