/*
 * Thresholding counterpart of the subtraction sub panel. It holds a negative and a user defined
 * BaseBTPanel, connected to each other so only one stays checked. Both share the parameter list,
 * the properties and the static BaseBTPanel.LAST_SELECTED. The outer panel calls
 * instantiateOnStartUp after construction, then enableComponent, updateModel and isPanelValid,
 * which forward to both panels.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.ui.component.custom.CustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.UserDefinedBTPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.NegativeBTPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BackgroundThresholdParametersSubPanel extends CustomComponent {

    private ExperimentDesignModel model;
    private List<BackgroundParameter> parameters;
    private PreferenceBackgroundProperties properties;

    private NegativeBTPanel negativeBTPanel;
    private UserDefinedBTPanel userDefinedBTPanel;

    public BackgroundThresholdParametersSubPanel(ExperimentDesignModel model,
                                                  List<BackgroundParameter> parameters,
                                                  PreferenceBackgroundProperties properties) {
        this.model = model;
        this.parameters = parameters;
        this.properties = properties;
        add(createContent(), BorderLayout.CENTER);
    }


    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(10,10));
        // Cleared before building, so a panel from an earlier instance of this sub panel is never
        // restored.
        BaseBTPanel.LAST_SELECTED = null;

        negativeBTPanel = new NegativeBTPanel(model, parameters, properties);
        userDefinedBTPanel = new UserDefinedBTPanel(model, parameters, properties);

        // Each panel names the other as connected, so checking one unchecks and disables the
        // other.
        negativeBTPanel.addConnectedPanels(userDefinedBTPanel);
        userDefinedBTPanel.addConnectedPanels(negativeBTPanel);

        mainPanel.add(negativeBTPanel, BorderLayout.WEST);
        mainPanel.add(userDefinedBTPanel, BorderLayout.SOUTH);

        return mainPanel;
    }

    public void instantiateOnStartUp() {
        negativeBTPanel.initialize();
        userDefinedBTPanel.initialize();
    }

    public void enableComponent(boolean enabled) {
        negativeBTPanel.setSwitcherEnabled(enabled);
        userDefinedBTPanel.setSwitcherEnabled(enabled);

        // switchPanels(false) on both clears each one through the other and records whichever was
        // checked in LAST_SELECTED.
        if (!enabled) {
            negativeBTPanel.switchPanels(false);
            userDefinedBTPanel.switchPanels(false);
        } else {
            BaseBTPanel lastSelected = BaseBTPanel.LAST_SELECTED;

            // When nothing usable was remembered, user defined is the default, whereas the
            // subtraction sub panel prefers its negative panel.
            if (lastSelected != null && lastSelected.isAvailable()) {
                lastSelected.setSelected(true);
                lastSelected.switchPanels(true);
            } else {
                userDefinedBTPanel.setSelected(true);
                userDefinedBTPanel.switchPanels(true);
            }
        }
    }

    public boolean isSelected() {
        return negativeBTPanel.isSelected()
                || userDefinedBTPanel.isSelected();
    }

    public void updateModel(boolean enabled) {
        // Nothing is written when thresholding is off or not the chosen mode.
        if (enabled) {
            negativeBTPanel.updateModel();
            userDefinedBTPanel.updateModel();
        }
    }

    public boolean isPanelValid() {
         return negativeBTPanel.isPanelValid()
                && userDefinedBTPanel.isPanelValid();
    }


}
