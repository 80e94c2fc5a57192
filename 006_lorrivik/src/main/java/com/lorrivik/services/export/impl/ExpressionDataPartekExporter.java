package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements base export in Partek format for expression data.
 */
public abstract class ExpressionDataPartekExporter extends AbstractCsvExporter {

  /**
   * Codeset records.
   */
  private final List<CodesetRecord> records;

  /**
   * Expression data.
   */
  private final ExpressionData[][] expressionData;

  /**
   * Index of expression tuple.
   */
  private final int tupleIndex;

  /**
   * Constructs exporter instance.
   *
   * @param records given codeset records for export.
   *          NOTE: may contain control probes, they will be removed.
   * @param expressionData Expression data for export.
   * @param tupleIndex index of the related expression tuple.
   */
  public ExpressionDataPartekExporter(List<CodesetRecord> records,
      ExpressionData[][] expressionData, int tupleIndex) {
    if (expressionData == null) {
      throw new NullPointerException("Expression data is null.");
    }
    if (expressionData.length == 0) {
      throw new IllegalArgumentException("Expression data is empty.");
    }

    // Controls are removed and records sorted once here, so header columns and data columns share
    // one order.
    this.records = new ArrayList<CodesetRecord>(LaneUtil.cleanControls(
        records));

    CodesetRecordComparator comparator =
        CodesetRecordComparator.create(records.get(0).getCodeset()
            .getCodesetType());
    Collections.sort(this.records, comparator);

    this.expressionData = expressionData;
    this.tupleIndex = tupleIndex;
  }

  @Override
  protected Object[][] buildData() {
    int rowsBeforeData = getRowsBeforeData();
    int columnsBeforeData = getColumnsBeforeData();
    int dataStep = getDataStep();


    // Data is transposed: each record becomes a column and each group of dataStep expression
    // columns becomes a row. E.g. 6 expression columns with step 2 gives 3 data rows.
    Object[][] data =
        new Object[rowsBeforeData + expressionData[0].length / dataStep]
                   [columnsBeforeData + records.size()];

    for (int i = 0; i < getRowsBeforeData(); i++) {
      fillRowBeforeData(i, data[i], records);
    }

    fillColumnsBeforeData(data);

    for (int i = 0; i < records.size(); i++) {
      CodesetRecord record = records.get(i);

      ExpressionData[] expressionDataRow = expressionData[
          record.getOrderNumber()];

      // Only the last column of each step-sized group is exported: with step 2, columns 1, 3, 5 go
      // to rows 0, 1, 2 after the header.
      for (int j = dataStep - 1; j < expressionDataRow.length; j += dataStep) {
        data[j / dataStep + rowsBeforeData][i + columnsBeforeData] =
          expressionDataRow[j].getValue(tupleIndex);
      }
    }

    return data;
  }

  /**
   * @return data step for access to {@link ExpressionData} array.
   */
  protected int getDataStep() {
    return 1;
  }

  /**
   * @return Number of rows before data in Partek format.
   */
  protected abstract int getRowsBeforeData();

  /**
   * Fills given row before expression data.
   *
   * @param row row number.
   * @param rowData rowData.
   * @param records list of records.
   */
  protected abstract void fillRowBeforeData(int row, Object[] rowData,
      List<CodesetRecord> records);

  /**
   * @return Number of columns before data in Partek format.
   */
  protected abstract int getColumnsBeforeData();

  /**
   * Fills columns before data.
   * @param rowData array data.
   */
  protected abstract void fillColumnsBeforeData(Object[][] rowData);
}
