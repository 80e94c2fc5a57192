/*
 * Picks the QC options panel class for an analyte type and passes the type and import flag
 * through. mRNA, PROTEIN and FUSION share one panel, and any type not listed throws
 * IllegalArgumentException.
 */
package com.lorrivik.ui.qc;

import com.lorrivik.model.AnalyteType;

public class QCOptionPanelFactory {

  public QCOptionsPanelAbstract getQCOptionPanel(AnalyteType analyteType,
      boolean isImported) {
    switch (analyteType) {
      case mRNA:
      case PROTEIN:
      case FUSION:
        return new mRNAAndProteinQCOptionsPanel(analyteType, isImported);
      case CNV:
        return new CNVQCOptionsPanel(analyteType, isImported);
      case SNV:
        return new SNVQCOptionsPanel(analyteType, isImported);
      case miRNA:
        return new miRNAQCOptionsPanel(analyteType, isImported);
      case SYSTEM:
        return new SystemQCOptionsPanel(analyteType, isImported);
      default:
        throw new IllegalArgumentException(
            "There is no QC Option Panel for current Analyte Type: " + analyteType);
    }
  }

}
