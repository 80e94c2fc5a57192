/*
 * Swing panel that edits positive and content normalization for one analyte type, with the
 * positive panel on the left and the content panel filling the rest. The constructor only lays out
 * two empty holder panels. instantiateOnStartUp creates the PositiveNormalizationPanel and
 * ContentNormalizationPanel and seeds each with the model's stored parameter and the saved
 * preferences for that analyte type and normalization type. It must run before isPanelValid,
 * updateModel or isActive, because those call into the two inner panels.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.updated;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.BaseNormalizationPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.ContentNormalizationPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.positive.PositiveNormalizationPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Positive and content normalization for a single analyte type
 */
public class RegularNormalizationPanel extends ExperimentParameterPanel {
    /**
     * Details of the single analyte type this panel edits; also passed to the model lookups and to
     * both inner panels.
     */
    private AnalyteTypeDetails analyteTypeDetails;

    private BaseNormalizationPanel positiveNormalizationPanel;
    private BaseNormalizationPanel contentNormalizationPanel;

    private JPanel positiveNormalizationMainPanel;
    private JPanel contentNormalizationMainPanel;

    public RegularNormalizationPanel(ExperimentDesignModel model, AnalyteTypeDetails analyteTypeDetails) {
        super(model);

        this.analyteTypeDetails = analyteTypeDetails;

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setLayout(new BorderLayout(20, 20));

        this.positiveNormalizationMainPanel = new JPanel(new BorderLayout());
        this.contentNormalizationMainPanel = new JPanel(new BorderLayout());

        // WEST keeps the positive panel at its preferred width, while CENTER gives the content
        // panel the remaining space.
        this.add(positiveNormalizationMainPanel, BorderLayout.WEST);
        this.add(contentNormalizationMainPanel, BorderLayout.CENTER);
    }

    @Override
    public void instantiateOnStartUp() {
        // Both holders are emptied first, so a repeated call replaces the inner panels instead of
        // adding a second pair.
        positiveNormalizationMainPanel.removeAll();
        contentNormalizationMainPanel.removeAll();

        AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
        boolean multiplexed = analyteTypeDetails.isMultiplexedFlag();
        // The 32-plex setting is on when either the analyte type details or the experiment as a
        // whole are flagged. For example, a non-32-plex analyte in a 32-plex experiment still gets
        // multiplexed32 true.
        boolean multiplexed32 = analyteTypeDetails.isMultiplexed32Flag() || model.getExperiment().isMultiplexed32();
        ExperimentDesignModel model = getModel();

        positiveNormalizationPanel = new PositiveNormalizationPanel(model, analyteType, multiplexed, multiplexed32);
        positiveNormalizationMainPanel.add(positiveNormalizationPanel, BorderLayout.CENTER);

        NormalizationType positiveNormalizationType = NormalizationType.POSITIVE;
        // The stored parameter and the preference values are both looked up for the pair of this
        // analyte type and positive normalization. Both go into initialize before
        // setupDefaultControlsState runs, the same order used for the content panel below.
        NormalizationParameter positiveParameter = model.getNormalizationParameter(analyteTypeDetails, positiveNormalizationType);
        PreferenceNormalizationProperties positiveProperties = (PreferenceNormalizationProperties
                    ) com.lorrivik.services.util.PreferencesUtil.get(model.getApplication().getPreferences(),
                    PreferenceNormalizationProperties.getKey(analyteType, positiveNormalizationType));

        positiveNormalizationPanel.initialize(analyteTypeDetails, positiveParameter, positiveProperties);
        positiveNormalizationPanel.setupDefaultControlsState();

        contentNormalizationPanel = new ContentNormalizationPanel(model, analyteType, multiplexed, multiplexed32);
        contentNormalizationMainPanel.add(contentNormalizationPanel, BorderLayout.CENTER);

        NormalizationType contentNormalizationType = NormalizationType.CONTENT;
        NormalizationParameter contentParameter = model.getNormalizationParameter(analyteTypeDetails, contentNormalizationType);
        PreferenceNormalizationProperties contentProperties = (PreferenceNormalizationProperties
                ) com.lorrivik.services.util.PreferencesUtil.get(model.getApplication().getPreferences(),
                PreferenceNormalizationProperties.getKey(analyteType, contentNormalizationType));

        contentNormalizationPanel.initialize(analyteTypeDetails, contentParameter, contentProperties);
        contentNormalizationPanel.setupDefaultControlsState();
    }

    @Override
    public boolean isPanelValid() {
        // Both inner panels must be valid; short-circuiting skips the content check when the
        // positive panel is invalid.
        return positiveNormalizationPanel.isPanelValid()
                && contentNormalizationPanel.isPanelValid();
    }

    @Override
    public void updateModel() {
        // Each inner panel refreshes its parameter through updateModel before getParameter is
        // read. Each call therefore appends two entries to the model's list, positive first and
        // then content.
        positiveNormalizationPanel.updateModel();
        getModel().getNormalizationParameters().add(positiveNormalizationPanel.getParameter());

        contentNormalizationPanel.updateModel();
        getModel().getNormalizationParameters().add(contentNormalizationPanel.getParameter());
    }

    @Override
    public boolean isActive() {
        // Activity depends only on the positive panel, and counts only when that panel is also
        // valid.
        return positiveNormalizationPanel.isPanelValid() && positiveNormalizationPanel.isActive();
    }
}
