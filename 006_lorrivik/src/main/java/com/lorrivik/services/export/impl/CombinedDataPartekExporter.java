/*
 * Lays out grouped record data in Partek form, with samples as rows and genes as columns. One
 * header row holds "Sample", "Sample_GeneRLF" and the gene name of each record. Each combined data
 * item then gets a row with its name, the codeset name and its values. The parent constructor
 * sorts the records before buildData runs, so the header names here line up with the value columns
 * the parent fills at i + 2.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Exports combined data in Partek format.
 */
public class CombinedDataPartekExporter extends ExpressionDataPartekExporter {

  /**
   * Exported combined data.
   */
  private final CombinedData[] combinedData;

  /**
   * @param records selected codeset records.
   * @param combinedData exported combined data.
   * @param expressionData expression data for export.
   * @param tupleIndex index of tuple to export.
   */
  public CombinedDataPartekExporter(List<CodesetRecord> records,
      CombinedData[] combinedData, ExpressionData[][] expressionData,
      int tupleIndex) {
    super(records, expressionData, tupleIndex);

    // The parent sizes one row per entry of expressionData[0] (data step 1), and names are written
    // one row per combined data item, so the counts must match. expressionData is already known
    // non-null and non-empty from the super call.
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
  protected int getColumnsBeforeData() {
    // Sample, RLF.
    return 2;
  }

  @Override
  protected void fillRowBeforeData(int row, Object[] rowData,
      List<CodesetRecord> records) {
    rowData[0] = "Sample";
    rowData[1] = "Sample_GeneRLF";

    int index = 2;
    for (CodesetRecord record : records) {
      rowData[index++] = record.getProbe().getGeneName();
    }
  }

  @Override
  protected void fillColumnsBeforeData(Object[][] rowData) {
    int rowsBeforeData = getRowsBeforeData();

    String codesetName =
        combinedData[0].getExperiment().getCodeset().getCodesetName();

    // The codeset name comes from the first item's experiment and is repeated on every sample row.
    for (int i = 0; i < combinedData.length; i++) {
      rowData[i + rowsBeforeData][0] = combinedData[i].getCombinedDataName();
      rowData[i + rowsBeforeData][1] = codesetName;
    }
  }

  @Override
  public String getDefaultFileName() {
    // Example: experiment name " Exp1 " gives "Exp1_Partek_GroupedData.csv"; at least one combined
    // data item is needed.
    return combinedData[0].getExperiment().getExperimentName().trim()
        + "_Partek_GroupedData" + ".csv";
  }
}
