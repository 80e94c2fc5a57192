package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Exports combined data into <code>.csv</code> file.
 */
public class CombinedDataCsvExporter extends ExpressionDataCsvExporter {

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
  public CombinedDataCsvExporter(List<CodesetRecord> records,
      CombinedData[] combinedData, ExpressionData[][] expressionData,
      int tupleIndex) {
    super(records, expressionData, tupleIndex);

    // One header cell per expression column; expressionData[0] must exist, which the superclass
    // constructor already ensures.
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
    // The header row leaves the three leading columns (class, gene, accession) mostly blank so
    // grouped data names line up over their expression columns, e.g. name i goes to column i + 3.
    rowData[0] = "Grouped Data Name";
    rowData[1] = "";
    rowData[2] = "";

    for (int i = 0; i < combinedData.length; i++) {
      rowData[i + 3] = combinedData[i].getCombinedDataName();
    }
  }

  @Override
  public String getDefaultFileName() {
    // The file name comes from the first grouped data entry, so an empty combinedData array throws
    // here.
    return combinedData[0].getExperiment().getExperimentName().trim()
        + "_GroupedData" + ".csv";
  }
}
