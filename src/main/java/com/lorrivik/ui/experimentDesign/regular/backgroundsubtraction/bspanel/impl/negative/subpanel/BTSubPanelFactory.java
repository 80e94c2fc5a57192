/*
 * Maps an AnalyteType to a new negative-control sub-panel. SNV, PROTEIN and SYSTEM each get their
 * own class, mRNA, CNV, miRNA and FUSION get null, and any other value throws.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel;

import com.lorrivik.model.AnalyteType;

public class BTSubPanelFactory {

	public AbstractSubPanel getSubPanel(AnalyteType analyteType) {
		// A null analyteType throws NullPointerException here.
		switch(analyteType) {
			case mRNA:
			case CNV:
			case miRNA:
			case FUSION: return null;
			case SNV: return new BTSNVSubPanel(analyteType);
			case PROTEIN: return new BTProteinSubPanel(analyteType);
			case SYSTEM: return new BTSystemSubPanel(analyteType);

			default: throw new RuntimeException("There is no SubPanel for current Analyte Type: " + analyteType);
		}
	}
}
