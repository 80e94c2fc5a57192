/*
 * Wraps two mRNA sub-panels, Standard and Other, in a CardLayout switched by a
 * ContentNormalizationPanelSelector. Both sub-panels are initialized with the same parameter, and
 * its useScaling flag decides which selector choice is made at start-up. verify and updateModel
 * act on the sub-panel matching the selector's state, where "advanced" maps to the Other
 * sub-panel. updateModel resets the inactive sub-panel first, so only the active one leaves values
 * in the shared parameter.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.ContentNormalizationPanelSelector;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MRNAContentNormalizationPanel extends AbstractContentNormalizationSubPanel {

    /**
     * The enum names double as the CardLayout card keys.
     */
    private enum ViewId {
        STANDARD, OTHER
    }

    private JPanel contentPanel;

    private ContentNormalizationPanelSelector panelSelector;

    private MRNAContentNormalizationSubPanel mRNAStandardContentNormalizationSubPanel;
    private MRNAOtherContentNormalizationSubPanel mRNAOtherContentNormalizationSubPanel;

    public MRNAContentNormalizationPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

        // The two listeners only switch the visible card; the sub-panels are not touched.
        panelSelector = new ContentNormalizationPanelSelector(model, analyteType, "Standard", "Other",
                e -> activateView(ViewId.STANDARD), e -> activateView(ViewId.OTHER));
        mainPanel.add(panelSelector, JideBoxLayout.FIX);

        contentPanel = new JPanel(new CardLayout());

        mRNAStandardContentNormalizationSubPanel = new MRNAContentNormalizationSubPanel(getPanelParams());
        contentPanel.add(mRNAStandardContentNormalizationSubPanel, ViewId.STANDARD.name());

        mRNAOtherContentNormalizationSubPanel = new MRNAOtherContentNormalizationSubPanel(getPanelParams());
        contentPanel.add(mRNAOtherContentNormalizationSubPanel, ViewId.OTHER.name());

        mainPanel.add(contentPanel, JideBoxLayout.VARY);

        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter,
                           PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);
        // Both sub-panels are initialized whichever view is active, so switching views later needs
        // no reinitialization.
        mRNAStandardContentNormalizationSubPanel.initialize(analyteTypeDetails, parameter, properties);
        mRNAOtherContentNormalizationSubPanel.initialize(analyteTypeDetails, parameter, properties);

        // Example: useScaling true makes the advanced choice, which verify and updateModel treat
        // as the Other sub-panel.
        if (parameter.isUseScaling()) {
            panelSelector.selectAdvanced();
        } else {
            panelSelector.selectStandard();
        }
    }

    @Override
    public VerifyingStatus verify() {
        if (panelSelector.isStandardSelected()) {
            return mRNAStandardContentNormalizationSubPanel.verify();
        } else if (panelSelector.isAdvancedSelected()) {
            return mRNAOtherContentNormalizationSubPanel.verify();
        }
        // With neither choice selected, verification passes by default.
        return new VerifyingStatus(true);
    }

    @Override
    public void updateModel() {
        if (panelSelector.isStandardSelected()) {
            // Reset comes before update because both sub-panels write into the same parameter; the
            // reverse order could wipe what the active panel just wrote.
            mRNAOtherContentNormalizationSubPanel.resetModel();
            mRNAStandardContentNormalizationSubPanel.updateModel();
        } else if (panelSelector.isAdvancedSelected()) {
            mRNAStandardContentNormalizationSubPanel.resetModel();
            mRNAOtherContentNormalizationSubPanel.updateModel();
        }
    }

    /**
     * Shows the card whose key equals the enum name given when the sub-panels were added.
     */
    private void activateView(ViewId viewId) {
        ((CardLayout) contentPanel.getLayout()).show(contentPanel, viewId.name());
    }
}
