/*
 * Shows the normalization settings for one set of an experiment: a positive control panel and a
 * content panel, both built from the model's parameters for that set and from stored user
 * preferences. Validation and model updates go to both panels, even when the positive panel is not
 * placed in this container.
 */
package com.lorrivik.ui.experimentDesign.normalization;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.normalization.impl.BaseNormalizationPanel;
import com.lorrivik.ui.experimentDesign.normalization.impl.ContentNormalizationPanel;
import com.lorrivik.ui.experimentDesign.normalization.impl.PositiveNormalizationPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Represents container for normalization parameters (seperate panel for positive control normalization and content normalization)
 */
public class NormalizationParameterPanel extends ExperimentParameterPanel {

    public static final String NORMALIZATION_PREFERENCES_KEY = "NormalizationProperties";
    private BaseNormalizationPanel positiveNormalizationPanel;
    private BaseNormalizationPanel contentNormalizationPanel;

    public NormalizationParameterPanel(ExperimentDesignModel model, int setIndex) {
        super(model, setIndex);
        NormalizationParameter parameterPositiveNormalization =
                model.getNormalizationParameter(NormalizationType.POSITIVE, setIndex);
        NormalizationParameter parameterContentNormalization =
                model.getNormalizationParameter(NormalizationType.CONTENT, setIndex);

        // general panel layout
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.setLayout(new BorderLayout(20, 20));

        // get user preferences
        CodesetType codesetType = model.getExperiment().getCodesetType();
        // Preferences are looked up per codeset type and set index: the key is the constant, then
        // the codeset type's string form, then the index, so each set keeps its own stored
        // properties.
        PreferenceNormalizationProperties properties = (PreferenceNormalizationProperties) PreferencesUtil.get(model.getApplication().getPreferences(), NORMALIZATION_PREFERENCES_KEY + codesetType + getSetIndex());

        positiveNormalizationPanel = new PositiveNormalizationPanel(model, parameterPositiveNormalization, properties, getSetIndex());
        contentNormalizationPanel = new ContentNormalizationPanel(model, parameterContentNormalization, properties, getSetIndex());

        boolean isCodesetType;
        isCodesetType = getCodesetType() != CodesetType.GeneProtein;

        // For GeneProtein codesets the positive panel is still created but not added here;
        // NormalizationParametersPage takes the first set's positive panel and shows it beside the
        // tabs instead.
        if (isCodesetType) {
            // add positive panel to parameters panel
            add(positiveNormalizationPanel, BorderLayout.WEST);
        }
        // add content panel to parameters panel
        add(contentNormalizationPanel, BorderLayout.CENTER);

        // init style for panels
        positiveNormalizationPanel.setupDefaultControlsState();
        contentNormalizationPanel.setupDefaultControlsState();
    }

    @Override
    public boolean isPanelValid() {
        // Short-circuits: when the positive panel fails, the content panel is not checked.
        return positiveNormalizationPanel.isPanelValid() && contentNormalizationPanel.isPanelValid();
    }

    @Override
    public void updateModel() {
        // Both panels write to the model on every call, including the positive panel that
        // GeneProtein keeps out of this container.
        positiveNormalizationPanel.updateModel();
        contentNormalizationPanel.updateModel();
    }

    public BaseNormalizationPanel getPositiveNormalizationPanel() {
        return positiveNormalizationPanel;
    }
}
