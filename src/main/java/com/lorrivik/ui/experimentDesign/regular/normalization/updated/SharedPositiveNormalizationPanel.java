/*
 * Swing panel for the analyte types that share one positive control normalization. The SYSTEM
 * entry drives a single PositiveNormalizationPanel on the left, and every other entry gets its own
 * ContentNormalizationPanel on the right, shown directly when there is one and in tabs otherwise.
 * instantiateOnStartUp builds all inner panels, seeding each from the model's stored parameter and
 * the saved preferences for its analyte type, and must run before isPanelValid, updateModel or
 * isActive. updateModel writes the positive parameter once, tagged with the non-SYSTEM analyte
 * types it covers, followed by one content parameter per content panel.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.updated;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.ContentNormalizationPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.positive.PositiveNormalizationPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Positive normalization shared between several analyte types, with content normalization per analyte type
 */
public class SharedPositiveNormalizationPanel extends ExperimentParameterPanel {
    /**
     * Entries of the shared group, stored by reference rather than copied.
     */
    private List<AnalyteTypeDetails> analyteTypeDetailsList;

    private PositiveNormalizationPanel positiveNormalizationPanel;
    /**
     * One content panel per non-SYSTEM entry, in list order; these are the panels that get
     * validated and written to the model.
     */
    private List<ContentNormalizationPanel> activeContentNormalizationPanels;

    private JPanel positiveNormalizationMainPanel;
    private JPanel contentNormalizationMainPanel;

    public SharedPositiveNormalizationPanel(ExperimentDesignModel model, List<AnalyteTypeDetails> analyteTypeDetailsList) {
        super(model);

        this.analyteTypeDetailsList = analyteTypeDetailsList;
        // The content panel list is cleared and refilled on each call to instantiateOnStartUp.
        this.activeContentNormalizationPanels = new ArrayList<ContentNormalizationPanel>();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setLayout(new BorderLayout(20, 20));

        this.positiveNormalizationMainPanel = new JPanel(new BorderLayout());
        this.contentNormalizationMainPanel = new JPanel(new BorderLayout());

        this.add(positiveNormalizationMainPanel, BorderLayout.WEST);
        this.add(contentNormalizationMainPanel, BorderLayout.CENTER);
    }

    @Override
    public void instantiateOnStartUp() {
        // Clearing the holders and the list first lets a repeated call rebuild without stacking
        // old panels.
        positiveNormalizationMainPanel.removeAll();
        contentNormalizationMainPanel.removeAll();
        activeContentNormalizationPanels.clear();

        // The multiplex flags are computed once over the whole group, so the positive panel and
        // every content panel get the same values. multiplexed32 is also set by the
        // experiment-level 32-plex flag.
        boolean multiplexed = AnalyteTypeDetailsUtil.containsMultiplexedAnalyteTypeDetails(analyteTypeDetailsList);
        boolean multiplexed32 = AnalyteTypeDetailsUtil.containsMultiplexed32AnalyteTypeDetails(analyteTypeDetailsList) || model.getExperiment().isMultiplexed32();

        for(AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList){
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            ExperimentDesignModel model = getModel();

            // The SYSTEM entry supplies the shared positive panel; every other analyte type
            // becomes a content panel.
            if(analyteType == AnalyteType.SYSTEM){
                positiveNormalizationPanel = new PositiveNormalizationPanel(model, analyteType, multiplexed, multiplexed32);
                positiveNormalizationMainPanel.add(positiveNormalizationPanel, BorderLayout.CENTER);

                NormalizationType normalizationType = NormalizationType.POSITIVE;
                NormalizationParameter parameter = model.getNormalizationParameter(analyteTypeDetails, normalizationType);
                PreferenceNormalizationProperties properties = (PreferenceNormalizationProperties
                        ) com.lorrivik.services.util.PreferencesUtil.get(model.getApplication().getPreferences(),
                        PreferenceNormalizationProperties.getKey(analyteType, normalizationType));

                positiveNormalizationPanel.initialize(analyteTypeDetails, parameter, properties);
                positiveNormalizationPanel.setupDefaultControlsState();
            } else {
                ContentNormalizationPanel contentNormalizationPanel = new ContentNormalizationPanel(model, analyteType, multiplexed, multiplexed32);
                // Content panels are only collected here and placed after the loop, once their
                // count decides between direct placement and tabs.
                activeContentNormalizationPanels.add(contentNormalizationPanel);

                NormalizationType normalizationType = NormalizationType.CONTENT;
                NormalizationParameter parameter = model.getNormalizationParameter(analyteTypeDetails, normalizationType);
                PreferenceNormalizationProperties properties = (PreferenceNormalizationProperties)
                        PreferencesUtil.get(model.getApplication().getPreferences(),
                                PreferenceNormalizationProperties.getKey(analyteType, normalizationType));

                contentNormalizationPanel.initialize(analyteTypeDetails, parameter, properties);
                contentNormalizationPanel.setupDefaultControlsState();
            }
        }

        // A single content panel is placed without tabs. Zero or several panels go into a tabbed
        // pane titled by analyte type label, so a group with no content types shows an empty
        // tabbed pane.
        if(activeContentNormalizationPanels.size() == 1){
            ContentNormalizationPanel contentNormalizationPanel = activeContentNormalizationPanels.get(0);
            contentNormalizationMainPanel.add(contentNormalizationPanel, BorderLayout.CENTER);
        } else {
            TabbedPane pane = new TabbedPane();
            for(ContentNormalizationPanel contentNormalizationPanel : activeContentNormalizationPanels){
                pane.add(contentNormalizationPanel, contentNormalizationPanel.getAnalyteType().getLabel());
            }
            contentNormalizationMainPanel.add(pane, BorderLayout.CENTER);
        }
    }

    @Override
    public boolean isPanelValid() {
        // Positive validity is checked first. Content panels are checked only when it passes, and
        // the first invalid one returns false at once.
        boolean valid = positiveNormalizationPanel.isPanelValid();

        // activeContentNormalizationPanels might be non-existant if only positive analyte types exist
        // only check validity of positive panel in this case
        if(valid){
            for(ContentNormalizationPanel contentNormalizationPanel : activeContentNormalizationPanels) {
                if(!contentNormalizationPanel.isPanelValid()){
                    return false;
                }
            }
        }
        return valid;
    }

    @Override
    public void updateModel() {
        positiveNormalizationPanel.updateModel();

        NormalizationParameter positiveNormalizationParameter = positiveNormalizationPanel.getParameter();
        // add applicable analyte types to parameter
        positiveNormalizationParameter.setSharedBetweenSomeAnalyteTypes(true);
        // The analyte type list excludes SYSTEM, so for a group of SYSTEM, mRNA and PROTEIN the
        // stored JSON lists only mRNA and PROTEIN.
        positiveNormalizationParameter.setAnalyteTypesAsString(
                AnalyteTypeUtil.toJSON(
                        AnalyteTypeDetailsUtil.getAnalyteTypes(
                                AnalyteTypeDetailsUtil.excludeSystemAnalyteTypeDetails(this.analyteTypeDetailsList)
                        )
                )
        );

        // The shared positive parameter is added once for the whole group, ahead of the content
        // parameters, rather than once per analyte type.
        getModel().getNormalizationParameters().add(positiveNormalizationParameter);

        // Each content panel refreshes its own parameter before it is appended, giving one content
        // entry per non-SYSTEM type.
        for(ContentNormalizationPanel contentNormalizationPanel : activeContentNormalizationPanels) {
            contentNormalizationPanel.updateModel();
            getModel().getNormalizationParameters().add(contentNormalizationPanel.getParameter());
        }
    }

    @Override
    public boolean isActive() {
        // As in the regular panel, activity follows the shared positive panel alone and requires
        // that panel to be valid.
        return positiveNormalizationPanel.isPanelValid() && positiveNormalizationPanel.isActive();
    }
}
