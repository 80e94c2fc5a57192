/*
 * Abstract base for one titled, switchable section of the normalization parameters page. The
 * constructor stores the experiment model, the NormalizationParameter being edited, the stored
 * preference defaults and the set index. It then builds a check box that is drawn inside the
 * panel's border and, when clicked, enables or disables every component beneath the panel.
 * Subclasses build their controls in createContent, push control state back into the parameter in
 * updateModel and restore enablement in setupDefaultControlsState, while isPanelValid accepts by
 * default. Because the switcher exists before any subclass code runs, createContent may read or
 * change it.
 */
package com.lorrivik.ui.experimentDesign.normalization.impl;

import com.jidesoft.swing.JideButton;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.normalization.NormalizationParametersPage;
import com.lorrivik.ui.experimentDesign.normalization.PreferenceNormalizationProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class BaseNormalizationPanel extends JPanel implements UIConstants {

    protected JCheckBox switcher;
    protected ExperimentDesignModel model;
    protected NormalizationParameter parameter;
    protected PreferenceNormalizationProperties properties;
    protected int setIndex;

    public BaseNormalizationPanel(ExperimentDesignModel model, NormalizationParameter parameter,PreferenceNormalizationProperties properties, String switcherName, int setIndex) {
        super(new BorderLayout());

        this.model = model;
        this.parameter = parameter;
        this.properties = properties;
        this.setIndex = setIndex;

        // The box starts checked exactly when the parameter is enabled.
        switcher = new JCheckBox(switcherName, parameter.isEnabled());
        this.switcher.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // isSelected here is the panel's own method, so the new check box state decides
                // whether the whole tree is enabled.
                setupEnabledState(BaseNormalizationPanel.this,isSelected());
            }
        });
        setBorder(BorderFactory.createCompoundBorder(
                new CheckBoxBorder(BaseNormalizationPanel.this, switcher),
                BorderFactory.createEmptyBorder(10,10,10,10)));
    }

    public boolean isSelected() {
        return switcher.isSelected();
    }

    public void setSelected(boolean selected) {
        switcher.setSelected(selected);
    }

    public abstract JComponent createContent();

    public abstract void updateModel();

    public abstract void setupDefaultControlsState();

    public boolean isPanelValid() {
        return true;
    }

    /**
     * For a GeneProtein codeset the answer depends on this panel's set: the name at setIndex in
     * GENE_PROTEIN_SET_NAMES must be Protein, and setIndex must lie inside that array. A Protein
     * codeset always counts as a protein set; any other codeset type never does.
     */
    protected boolean isProteinSet() {
        CodesetType codesetType = model.getExperiment().getCodesetType();
        if (codesetType == CodesetType.GeneProtein) {
            String setName = NormalizationParametersPage.GENE_PROTEIN_SET_NAMES[setIndex];
            if (setName.equals("Protein")) {
                return true;
            }
        } else if (codesetType == CodesetType.Protein){
            return true;
        }
        return false;
    }

    /**
     * The Boolean is unboxed, so a null enable flag would throw NullPointerException.
     */
    protected void setupEnabledState(JComponent root,Boolean enable) {
        ComponentUtil.enableComponentTree(root, enable.booleanValue(), JideButton.class);
    }
}
