/*
 * Maps an analyte type to its negative-control sub-panel: SNV, PROTEIN and SYSTEM get panels,
 * while mRNA, CNV, miRNA and FUSION get null, which callers must handle.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel;

import com.lorrivik.model.AnalyteType;

public class BSSubPanelFactory {
    public AbstractSubPanel getSubPanel(AnalyteType analyteType) {
        switch (analyteType) {
            case mRNA:
            case CNV:
            case miRNA:
            case FUSION:
                return null;
            case SNV:
                return new BSSNVSubPanel(analyteType);
            case PROTEIN:
                return new BSProteinSubPanel(analyteType);
            case SYSTEM:
                return new BSSystemSubPanel(analyteType);
        }

        // Reached by any constant not listed in the switch.
        throw new RuntimeException("There is no SubPanel for current Analyte Type: " + analyteType);
    }
}
