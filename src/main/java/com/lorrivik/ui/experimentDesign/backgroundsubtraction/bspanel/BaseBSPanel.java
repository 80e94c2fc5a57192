/*
 * Abstract bordered panel whose title checkbox selects one background subtraction method.
 * Subclasses supply the content, the model update and their own validation. Panels are linked
 * through connectedPanels. Selecting one enables its own component tree and disables and deselects
 * the linked panels. The static LAST_SELECTED remembers the most recently chosen panel across all
 * instances, so the owner can restore it.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel;

import com.jidesoft.swing.JideButton;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.ui.CustomJPanel;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.PreferenceBackgroundProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Panel which contains crossed panel switcher (negative, blank lane, user defined)
 */
public abstract class BaseBSPanel extends CustomJPanel {

    protected JCheckBox switcher;
    protected ExperimentDesignModel model;
    protected List<BackgroundParameter> parameters;
    protected PreferenceBackgroundProperties properties;

    protected List<BaseBSPanel> connectedPanels = new ArrayList<BaseBSPanel>();

    /**
     * Static, so it survives between panel sets unless the owner resets it before building new
     * panels.
     */
    public static BaseBSPanel LAST_SELECTED;

    public BaseBSPanel(ExperimentDesignModel model, List<BackgroundParameter> parameters, PreferenceBackgroundProperties properties, String bsTypeName, boolean selected) {
        super(new BorderLayout());
        this.model = model;
        this.parameters = parameters;
        this.properties = properties;
        switcher = new JCheckBox(bsTypeName, selected);
        switcher.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicking the title checkbox either makes this panel the choice or, if the click
                // unchecked it, checks it again. A click therefore cannot leave it unchecked
                // unless the panel is unavailable.
                switchPanels(true);
            }
        });
        CheckBoxBorder checkBoxBorder = new CheckBoxBorder(this, switcher);
        setBorder(BorderFactory.createCompoundBorder(
            checkBoxBorder,
            BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
    }

    public boolean isSelected() {
        return switcher.isSelected();
    }

    /**
     * An unavailable panel is always forced to unchecked, whatever is requested.
     */
    public void setSelected(boolean isSelected) {
        if (isAvailable()) {
            switcher.setSelected(isSelected);
        } else {
            switcher.setSelected(false);
        }
    }

    /**
     * Switchers of unavailable panels are always disabled.
     */
    public void setSwitcherEnabled(boolean isEnabled) {
        if (isAvailable()) {
            switcher.setEnabled(isEnabled);
        } else {
            switcher.setEnabled(false);
        }
    }

    public void addConnectedPanels(BaseBSPanel... connectedPanels) {
        Collections.addAll(this.connectedPanels, connectedPanels);
    }

    public abstract JComponent createContent();

    public abstract void updateModel(boolean updateAll);

    /**
     * Default accepts everything; subclasses with required input override it.
     */
    public boolean isPanelValid() {
        return true;
    }

    /**
     * With true, this panel must be checked to take effect: it becomes LAST_SELECTED and is
     * enabled, and every linked panel is disabled and deselected. With false, this panel is left
     * as it is. Only the linked panels are disabled and deselected, and a selected one among them
     * is recorded as LAST_SELECTED first.
     */
    protected void switchPanels(boolean startFromCurPanel) {
        if (startFromCurPanel) {
            if (isSelected()) {
                LAST_SELECTED = this;
                setupEnabledState(this, true);
                for (BaseBSPanel panel : connectedPanels) {
                    panel.setupEnabledState(panel, false);
                    panel.setSelected(false);
                    panel.repaint();
                }
            } else {
                setSelected(true);
            }
        } else {
            for (BaseBSPanel panel : connectedPanels) {
                if (panel.isSelected()) {
                    LAST_SELECTED = panel;
                }
                panel.setupEnabledState(panel, false);
                panel.setSelected(false);
                panel.repaint();
            }
        }
    }

    /**
     * Enables or disables the whole component tree under root through ComponentUtil.
     */
    protected void setupEnabledState(JComponent root, Boolean enable) {
        ComponentUtil.enableComponentTree(root, enable, JideButton.class);
    }

}
