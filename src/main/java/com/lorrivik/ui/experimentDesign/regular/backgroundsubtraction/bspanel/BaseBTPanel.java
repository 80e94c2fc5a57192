/*
 * Base for the background thresholding choice panels, mirroring the subtraction base but with its
 * own static LAST_SELECTED. That keeps the thresholding memory separate from the subtraction one.
 * Each panel shows a switcher checkbox in its border and shares the model, parameter list and
 * properties. Checking a switcher routes through switchPanels(true) to enable this panel and
 * disable and uncheck its connected siblings. Subclasses provide content, initialize and
 * updateModel.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.CustomJPanel;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class BaseBTPanel extends CustomJPanel {

    protected JCheckBox switcher;
    protected ExperimentDesignModel model;
    protected List<BackgroundParameter> parameters;
    protected PreferenceBackgroundProperties properties;

    protected List<BaseBTPanel> connectedPanels = new ArrayList<>();

    /**
     * Shared by every thresholding panel but distinct from BaseBSPanel.LAST_SELECTED; a
     * thresholding sub panel resets it to null when building its panels.
     */
    public static BaseBTPanel LAST_SELECTED = null;
    /*
     * Creates a new background thresholding panel.
     */
    public BaseBTPanel (ExperimentDesignModel model,
                        List<BackgroundParameter> parameters,
                        PreferenceBackgroundProperties properties,
                        String switcherName,
                        boolean selected) {

        super(new BorderLayout());
        this.model = model;
        this.parameters = parameters;
        this.properties = properties;

        switcher = new JCheckBox(switcherName, selected);
        // Any click on the switcher, whether it checks or unchecks it, ends in switchPanels(true).
        switcher.addActionListener(e -> {
            switchPanels(true);
        });

        setBorder(BorderFactory.createCompoundBorder(new CheckBoxBorder(this, switcher),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
    }

    public boolean isSelected() {
        return switcher.isSelected();
    }

    /**
     * Identity comparison on both analyte type and background type. When nothing matches the first
     * element comes back, so an empty list makes get(0) throw.
     */
    public BackgroundParameter getBackgroundParameter(AnalyteType analyteType,
                                                      BackgroundType backgroundType) {
        for (BackgroundParameter parameter : parameters) {
            if (parameter.getAnalyteType() == analyteType &&
                    parameter.getType() == backgroundType) {
                return parameter;
            }
        }
        return parameters.get(0);
    }

    /**
     * Unavailable panels always end up unchecked, regardless of the argument.
     */
    public void setSelected(boolean selected) {
        if (isAvailable()) {
            switcher.setSelected(selected);
        } else {
            switcher.setSelected(false);
        }
    }

    /**
     * The switcher of an unavailable panel is kept disabled even when enabling is asked for.
     */
    public void setSwitcherEnabled(boolean enabled) {
        if (isAvailable()) {
            switcher.setEnabled(enabled);
        } else {
            switcher.setEnabled(false);
        }
    }

    public void addConnectedPanels(BaseBTPanel ... panels) {
        Collections.addAll(connectedPanels, panels);
    }


    public abstract JComponent createContent();
    public abstract void updateModel();
    public abstract void initialize();

    public boolean isPanelValid() {
        return true;
    }

    /**
     * For a built experiment, any enabled parameter of the given type checks this panel and clears
     * its siblings. Otherwise this panel is disabled, and the remembered panel, if any, is
     * re-enabled and rechecked.
     */
    protected void enableRightComponent (BackgroundType index) {
        Experiment experiment = model.getExperiment();

        if (experiment.isBuild()) {
            for (BackgroundParameter parameter : parameters) {
                if (parameter.getType() == index && parameter.isEnabled()) {
                    setSelected(true);
                    switchPanels(true);
                    break;
                }
            }
        } else {
            setupEnabledState(this, false);
            if (LAST_SELECTED != null) {
                setupEnabledState(LAST_SELECTED, true);
                LAST_SELECTED.setSelected(true);
            }
        }

    }

    protected void switchPanels(boolean eventAction) {
        if (eventAction) {
            // Newly checked: this panel is remembered and enabled, while every connected panel is
            // disabled, unchecked and repainted.
            if (isSelected()) {
                LAST_SELECTED = this;
                setupEnabledState(this, true);
                for (BaseBTPanel panel : connectedPanels) {
                    panel.setupEnabledState(panel, false);
                    panel.setSelected(false);
                    panel.repaint();
                }
            } else {
                // Unchecking the current choice is undone, keeping one panel checked whenever the
                // panel is available.
                setSelected(true);
            }
        } else {
            // Clears every connected panel after remembering whichever one was checked; this panel
            // itself is not changed.
            for (BaseBTPanel panel : connectedPanels) {
                if (panel.isSelected()) {
                    LAST_SELECTED = panel;
                }
                panel.setupEnabledState(panel, false);
                panel.setSelected(false);
                panel.repaint();
            }
        }
    }


    protected void setupEnabledState(JComponent component, boolean enabled) {
        ComponentUtil.enableComponentTree(component, enabled);
    }


}
