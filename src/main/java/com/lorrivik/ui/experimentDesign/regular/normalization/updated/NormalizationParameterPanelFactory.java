/*
 * Groups analyte types into normalization panels. Types that share one positive control
 * normalization go into a single SharedPositiveNormalizationPanel, and every other type gets its
 * own RegularNormalizationPanel. The shared group holds the mRNA, FUSION, CNV, PROTEIN and SYSTEM
 * entries, plus the miRNA entry when it has no positive codeset records. The shared panel, if
 * there is one, comes first in the returned list, followed by the per-type panels in input order.
 * For example, input [SYSTEM, mRNA, miRNA with positive records] yields a shared panel for SYSTEM
 * and mRNA, then one regular panel named with the miRNA label.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.updated;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;

import java.util.ArrayList;
import java.util.List;

public class NormalizationParameterPanelFactory {

    public List<ExperimentParameterPanel> getNormalizationParameterPanels(ExperimentDesignModel model, List<AnalyteTypeDetails> analyteTypeDetailsList) {
        // work on a copy so the passed list stays unchanged
        List<AnalyteTypeDetails> analyteTypeDetailsListCopy = new ArrayList<>(analyteTypeDetailsList);
        List<ExperimentParameterPanel> normalizationParameterPanels = new ArrayList<>();

        List<AnalyteTypeDetails> sharedPositiveNormalizationAnalyteTypeDetailsList =
                AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsListCopy,
                        AnalyteType.mRNA,
                        AnalyteType.FUSION,
                        AnalyteType.CNV,
                        AnalyteType.PROTEIN,
                        AnalyteType.SYSTEM);

        // miRNA without positive codeset records joins the shared positive normalization
        AnalyteTypeDetails miRNAAnalyteTypeDetails = AnalyteTypeDetailsUtil.findAnyByAnalyteType(analyteTypeDetailsListCopy, AnalyteType.miRNA);
        if (miRNAAnalyteTypeDetails != null &&
                !AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(miRNAAnalyteTypeDetails)) {
            sharedPositiveNormalizationAnalyteTypeDetailsList.add(miRNAAnalyteTypeDetails);
        }

        // The shared panel is built only when at least one entry matched. With no matches the
        // result holds only per-type panels, and an empty input gives an empty list.
        if (sharedPositiveNormalizationAnalyteTypeDetailsList.size() >= 1){
            SharedPositiveNormalizationPanel normalizationParameterPanel = new SharedPositiveNormalizationPanel(model, sharedPositiveNormalizationAnalyteTypeDetailsList);
            normalizationParameterPanel.setName(AnalyteTypeDetailsUtil.getPanelNameWithoutControl(sharedPositiveNormalizationAnalyteTypeDetailsList));
            normalizationParameterPanels.add(normalizationParameterPanel);
        }

        // remove all common normalization analytes
        // remaining items are for per analyte content normalization
        analyteTypeDetailsListCopy.removeAll(sharedPositiveNormalizationAnalyteTypeDetailsList);

        // removeAll also drops the miRNA entry when it joined the shared group, so no entry gets
        // both a shared panel and a per-type panel.
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsListCopy) {
            RegularNormalizationPanel normalizationParameterPanel = new RegularNormalizationPanel(model, analyteTypeDetails);
            // The analyte type label becomes the panel name, which the page uses as the tab title.
            normalizationParameterPanel.setName(analyteTypeDetails.getAnalyteType().getLabel());
            normalizationParameterPanels.add(normalizationParameterPanel);
        }

        return normalizationParameterPanels;
    }
}
