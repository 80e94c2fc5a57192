/*
 * Picks the content normalization sub-panel for an analyte type, bundling every argument into one
 * NormalizationPanelParams that the chosen panel receives. The multiplexed flag matters only for
 * the mRNA/FUSION and CNV branches.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class ContentNormalizationPanelFactory {

    public static AbstractContentNormalizationSubPanel getContentNormalizationPanel(ExperimentDesignModel model,
                                                                                    ActionListener buttonListener,
                                                                                    JCheckBox switcher,
                                                                                    AnalyteType analyteType,
                                                                                    boolean multiplexed,
                                                                                    String featureName) {
        // One params object is built per call, so each returned panel gets its own bundle.
        NormalizationPanelParams params = new NormalizationPanelParams(model, buttonListener, switcher, analyteType, featureName);

        // mRNA and FUSION fall through to the same branch. For example, CNV with multiplexed true
        // yields CNVMultiplexedContentNormalizationSubPanel, and CNV with false yields
        // CNVContentNormalizationSubPanel.
        switch (analyteType) {
            case mRNA:
            case FUSION:
                if (multiplexed) {
                    return new MRNAMultiplexedContentNormalizationSubPanel(params);
                }
                return new MRNAContentNormalizationPanel(params);
            case miRNA:
                // miRNA, SNV and PROTEIN ignore the multiplexed flag.
                return new MiRNAContentNormalizationSubPanel(params);
            case CNV:
                if (multiplexed) {
                    return new CNVMultiplexedContentNormalizationSubPanel(params);
                }
                return new CNVContentNormalizationSubPanel(params);
            case SNV:
                return new SNVContentNormalizationSubPanel(params);
           case PROTEIN:
                return new ProteinContentNormalizationSubPanel(params);
            // Any analyte type without a case fails fast with a RuntimeException naming that type.
            default:
                throw new RuntimeException("There is no Content Normalization Panel for current Analyte Type: " + analyteType);
        }
    }

}
