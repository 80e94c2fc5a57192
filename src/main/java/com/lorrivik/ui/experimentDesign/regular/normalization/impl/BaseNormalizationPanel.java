/*
 * Base for normalization option panels framed by a border that carries an on/off checkbox.
 * Clicking the checkbox enables or disables the panel's component tree to match its new state.
 * Subclasses supply the default control states, and they may override the validity and activity
 * checks, which answer true here.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl;

import com.jidesoft.swing.JideButton;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class BaseNormalizationPanel extends NormalizationCustomComponent {

    protected JCheckBox switcher;
    protected boolean multiplexed;
    protected boolean multiplexed32;

    public BaseNormalizationPanel(ExperimentDesignModel model,
                                  AnalyteType analyteType,
                                  boolean multiplexed,
                                  boolean multiplexed32,
                                  String switcherName) {

        super(model, analyteType);
        switcher = new JCheckBox(switcherName);
        // The listener runs after the click has toggled the box, so isSelected already holds the
        // new state when the tree is updated.
        switcher.addActionListener(e -> setupEnabledState(this, this.isSelected()));
        // Stored for subclasses; nothing in this class reads either flag.
        this.multiplexed = multiplexed;
        this.multiplexed32 = multiplexed32;

        this.setBorder(BorderFactory.createCompoundBorder(
                new CheckBoxBorder(this, switcher),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
    }

    public boolean isSelected() {
        return switcher.isSelected();
    }

    /**
     * JCheckBox.setSelected fires no action event, so the enabled state is not refreshed here.
     * Call setupEnabledState afterwards when the controls must follow.
     */
    public void setSelected(boolean selected) {
        switcher.setSelected(selected);
    }

    public abstract void setupDefaultControlsState();

    public boolean isPanelValid() {
        return true;
    }

    protected void setupEnabledState(JComponent root, Boolean enable) {
        ComponentUtil.enableComponentTree(root, enable, JideButton.class);
    }

    public boolean isActive() {
        return true;
    }
}
