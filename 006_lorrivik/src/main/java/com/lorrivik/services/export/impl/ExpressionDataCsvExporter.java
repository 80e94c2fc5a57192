package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exports data that derives from {@link ExpressionData} into
 * comma-separated file.
 */
public abstract class ExpressionDataCsvExporter extends AbstractCsvExporter {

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
  public ExpressionDataCsvExporter(List<CodesetRecord> records,
      ExpressionData[][] expressionData, int tupleIndex) {
    // Checked here because buildData sizes the columns from expressionData[0].
    if (expressionData == null) {
      throw new NullPointerException("Expression data is null.");
    }
    if (expressionData.length == 0) {
      throw new IllegalArgumentException("Expression data is empty.");
    }

    // Control probes are dropped, so record positions here differ from the caller's list; rows are
    // then mapped back through getOrderNumber.
    this.records = new ArrayList<CodesetRecord>(LaneUtil.cleanControls(
        records));
    this.expressionData = expressionData;
    this.tupleIndex = tupleIndex;
  }

  @Override
  protected Object[][] buildData() {
    // Sorting records.
    CodesetRecordComparator comparator =
        CodesetRecordComparator.create(records.get(0).getCodeset()
            .getCodesetType());
    // Sorting happens on every buildData call, so selected row indices refer to positions in this
    // sorted order.
    Collections.sort(records, comparator);

    int rowsBeforeData = getRowsBeforeData();
    int columnsBeforeData = getColumnsBeforeData();

    // Row count equals header rows plus selected rows; e.g. 1 header and 5 selected gives 6 rows.
    // Selected indices beyond the record count leave trailing rows null.
    Object[][] data =
        new Object[rowsBeforeData
                   + (isSelectedRowsSupplied()
                       ? getSelectedRows().length
                       : records.size())]
                   [columnsBeforeData + expressionData[0].length];

    for (int i = 0; i < rowsBeforeData; i++) {
      fillRowBeforeData(i, data[i]);
    }

    int index = 0;
    for (int i = 0; i < records.size(); i++) {
      if (isRowSelected(i)) {
        CodesetRecord record = records.get(i);
        Object[] rowData = data[rowsBeforeData + index++];

        for (int j = 0; j < getColumnsBeforeData(); j++) {
          fillColumnBeforeData(j, rowData, record);
        }

        // Expression rows are looked up by the record's order number, not its sorted position.
        ExpressionData[] expressionDataRow = expressionData[
            record.getOrderNumber()];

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
   * @return rows before expression data. Depends on concrete subclass.
   */
  protected abstract int getRowsBeforeData();

  /**
   * Fills given row before data in given data array.
   *
   * @param row row.
   * @param rowData data array.
   */
  protected abstract void fillRowBeforeData(int row, Object[] rowData);

  /**
   * @return columns before expression data.
   */
  protected int getColumnsBeforeData() {
    // Class, Gene, Accession Number.
    return 3;
  }

  /**
   * Fills given column before data in given rowData.
   *
   * @param column column number.
   * @param rowData array.
   * @param record codeset record.
   */
  protected void fillColumnBeforeData(int column, Object[] rowData,
      CodesetRecord record) {
    // Columns outside 0..2 are left untouched.
    switch (column) {
      case 0:
        rowData[0] = record.getCodeClass().getName();
        break;

      case 1:
        rowData[1] = record.getProbe().getGeneName();
        break;

      case 2:
        rowData[2] = record.getProbe().getGene().getAccessionNumber();
        break;
    }
  }
}
