package com.lorrivik.services.export.impl;

import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.util.ObjectUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Base class to implement {@link CsvExporter} based on given selected rows
 * and delimiter.
 */
public abstract class AbstractCsvExporter implements CsvExporter {

  /**
   * Currently selected rows indices. Sorted ascending.
   */
  private int[] selectedRows;

  @Override
  public void setSelectedRows(int[] selectedRows) {
    this.selectedRows = selectedRows;

    // The caller's array is sorted in place and kept, not copied, so later changes to it by the
    // caller affect selection; sorting is required because isRowSelected uses binary search.
    Arrays.sort(this.selectedRows);
  }

  /**
   * @return Currently selected rows indices.
   */
  protected int[] getSelectedRows() {
    return selectedRows;
  }

  /**
   * @return true if rows selection is supplied.
   * @see #setSelectedRows(int[])
   */
  protected boolean isSelectedRowsSupplied() {
    return selectedRows != null && selectedRows.length > 0;
  }

  /**
   * @param row given row index.
   * @return true if given row is selected.
   */
  protected boolean isRowSelected(int row) {
    // With no selection, or an empty one, every row counts as selected.
    return !isSelectedRowsSupplied()
        || Arrays.binarySearch(selectedRows, row) >= 0;
  }

  /**
   * Builds data for export to <code>.csv</code>.
   * 
   * @return Data for export to <code>.csv</code>.
   */
  protected abstract Object[][] buildData();

  /**
   * @return Delimiter for columns in <code>.csv</code> file.
   */
  protected String getDelimiter() {
    return ",";
  }

  @Override
  public void writeTo(Writer out) throws IOException {
    Object[][] data = buildData();

    boolean firstRow = true;
    // Rows are joined by "\n" with no trailing newline; an empty data array writes nothing.
    for (Object[] rowData : data) {
      if (!firstRow) {
        out.write("\n");
      }
      firstRow = false;

      boolean firstColumn = true;
      for (Object value : rowData) {
        if (!firstColumn) {
          out.write(getDelimiter());
        }
        firstColumn = false;

        // Null cells become empty fields, but their delimiter is still written so columns stay
        // aligned.
        if (value != null) {
          out.write(ObjectUtil.prepareValueForExport(value));
        }
      }
    }
  }
}
