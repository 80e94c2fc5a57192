package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements base export for expression data for genes.
 */
public abstract class GeneExpressionDataCsvExporter extends AbstractCsvExporter {

  /**
   * Exported genes.
   */
  private final List<Gene> records;

  /**
   * Expression data.
   */
  private final ExpressionData[][] expressionData;

  /**
   * Index of expression tuple.
   */
  private final int tupleIndex;

  /**
   * @param records given genes for export.
   * @param expressionData expression data for export.
   * @param tupleIndex index of the related expression tuple.
   */
  public GeneExpressionDataCsvExporter(List<Gene> records,
      ExpressionData[][] expressionData, int tupleIndex) {
    if (expressionData == null) {
      throw new NullPointerException("Expression data is null.");
    }
    if (expressionData.length == 0) {
      throw new IllegalArgumentException("Expression data is empty.");
    }

    // Records are not cleaned or sorted, so position i must match expressionData row i.
    this.records = new ArrayList<Gene>(records);

   this.expressionData = expressionData;
    this.tupleIndex = tupleIndex;
  }

  @Override
  protected Object[][] buildData() {
    int rowsBeforeData = getRowsBeforeData();
    int columnsBeforeData = getColumnsBeforeData();

    // Row count is header rows plus selected rows, or all records when nothing is selected.
    Object[][] data =
        new Object[rowsBeforeData
                   + (isSelectedRowsSupplied()
                       ? getSelectedRows().length
                       : records.size())]
                   [columnsBeforeData + expressionData[0].length];

    for (int i = 0; i < getRowsBeforeData(); i++) {
      fillRowBeforeData(i, data[i]);
    }

    int index = 0;
    for (int i = 0; i < records.size(); i++) {
      if (isRowSelected(i)) {
        Gene record = records.get(i);
        Object[] rowData = data[rowsBeforeData + index++];

        for (int j = 0; j < getColumnsBeforeData(); j++) {
          fillColumnBeforeData(j, rowData, record);
        }

        // Expression rows are indexed by list position, unlike record exporters which use order
        // numbers.
        ExpressionData[] expressionDataRow = expressionData[i];

        int rowIndex = getColumnsBeforeData();
        for (int j = 0; j < expressionDataRow.length; j++) {
          Number number = expressionDataRow[j].getValue(tupleIndex);
          rowData[rowIndex++] = number;
        }
      }
    }

    return data;
  }

  /**
   * @return number of rows before expression data.
   */
  protected abstract int getRowsBeforeData();

  /**
   * Fills given row before data.
   *
   * @param row row number.
   * @param rowData given data.
   */
  protected abstract void fillRowBeforeData(int row, Object[] rowData);

  /**
   * @return number of columns before data.
   */
  protected int getColumnsBeforeData() {
    // Accession Number.
    return 1;
  }

  /**
   * Fills column before data.
   *
   * @param column column number.
   * @param rowData data row.
   * @param record given gene.
   */
  protected void fillColumnBeforeData(int column, Object[] rowData,
      Gene record) {
    rowData[column] = record.getAccessionNumber();
  }
}
