package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Exports gene combined data.
 */
public class GeneCombinedDataCsvExporter
    extends GeneExpressionDataCsvExporter {

  /**
   * Exported combined data.
   */
  private final CombinedData[] combinedData;

  /**
   * @param records selected genes.
   * @param combinedData exported gene combined data.
   * @param expressionData expression data for export.
   * @param tupleIndex index of tuple to export.
   */
  public GeneCombinedDataCsvExporter(List<Gene> records,
      CombinedData[] combinedData, ExpressionData[][] expressionData,
      int tupleIndex) {
    super(records, expressionData, tupleIndex);

    // One header name per expression column; a mismatch would misalign names and data.
    if (combinedData.length != expressionData[0].length) {
      throw new IllegalStateException("Grouped data count = "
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
  protected void fillRowBeforeData(int row, Object[] rowData) {
    // Only one leading column (accession) here, so names start at column 1.
    rowData[0] = "Grouped Data Name";

    for (int i = 0; i < combinedData.length; i++) {
      rowData[i + 1] = combinedData[i].getCombinedDataName();
    }
  }

  @Override
  public String getDefaultFileName() {
    return combinedData[0].getExperiment().getExperimentName().trim()
        + "_GroupedData" + ".csv";
  }
}
