/*
 * Lays out grouped gene data in Partek form. One header row holds "Sample", "Sample_GeneRLF" and
 * each gene's accession number in list order. Then one row per combined data item holds its name
 * and the codeset name of the first item's experiment, ahead of its values.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Exports gene combined data in Partek format.
 */
public class GeneCombinedDataPartekExporter
    extends GeneExpressionDataPartekExporter {

  /**
   * Exported combined data.
   */
  private final CombinedData[] combinedData;

  /**
   * @param records selected genes.
   * @param combinedData exported wrapped combined data.
   * @param expressionData expression data for export.
   * @param tupleIndex index of tuple to export.
   */
  public GeneCombinedDataPartekExporter(List<Gene> records,
      CombinedData[] combinedData, ExpressionData[][] expressionData,
      int tupleIndex) {
    super(records, expressionData, tupleIndex);

    // fillColumnsBeforeData writes one row per combined data item after the header, so this count
    // must match the expression data column count.
    if (combinedData.length != expressionData[0].length) {
      throw new IllegalStateException("Combined data count = "
          + combinedData.length + " but expression data column count = "
          + expressionData[0].length);
    }

    this.combinedData = combinedData;
  }

  @Override
  protected int getRowsBeforeData() {
    // Combined data rows.
    return 1;
  }

  @Override
  protected int getColumnsBeforeData() {
    // Sample, RLF.
    return 2;
  }

  @Override
  protected void fillRowBeforeData(int row, Object[] rowData,
      List<Gene> records) {
    rowData[0] = "Sample";
    rowData[1] = "Sample_GeneRLF";

    // Gene columns start at 2, right after the two columns reported by getColumnsBeforeData.
    int index = 2;
    for (Gene record : records) {
      rowData[index++] = record.getAccessionNumber();
    }
  }

  @Override
  protected void fillColumnsBeforeData(Object[][] rowData) {
    int rowsBeforeData = getRowsBeforeData();

    String codesetName =
        combinedData[0].getExperiment().getCodeset().getCodesetName();

    for (int i = 0; i < combinedData.length; i++) {
      rowData[i + rowsBeforeData][0] = combinedData[i].getCombinedDataName();
      rowData[i + rowsBeforeData][1] = codesetName;
    }
  }

  @Override
  public String getDefaultFileName() {
    // Example: experiment name " Exp1 " gives "Exp1Partek_Gene_GroupedData.csv"; at least one
    // combined data item is needed.
    return combinedData[0].getExperiment().getExperimentName().trim()
        + "Partek_Gene_GroupedData" + ".csv";
  }
}
