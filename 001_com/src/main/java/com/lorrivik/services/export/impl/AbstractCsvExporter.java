/*
 * Writes the table built by a subclass's buildData as delimited text. Rows are separated by "\n"
 * and cells by getDelimiter(), and a null cell leaves an empty field. A column is marked when one
 * of its cells contains "P value of:" or "t-statistic of:". From that cell onward, each non-null
 * value in the column is formatted with 8 fraction digits instead of 2. Selected rows are kept
 * sorted so that subclasses can test membership through isRowSelected.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.util.ObjectUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base Export functionality class for {@link CsvExporter}.
 */
public abstract class AbstractCsvExporter implements CsvExporter {

    private int[] selectedRows;

    @Override
    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows;
        // Sorts the caller's array in place, which binarySearch in isRowSelected relies on; a null
        // array makes Arrays.sort throw NullPointerException.
        Arrays.sort(this.selectedRows);
    }

    protected int[] getSelectedRows() {
        return selectedRows;
    }

    protected boolean isSelectedRowsSupplied() {
        return selectedRows != null && selectedRows.length > 0;
    }

    protected boolean isRowSelected(int row) {
        // With no rows supplied, whether null or empty, every row counts as selected.
        return !isSelectedRowsSupplied() || (Arrays.binarySearch(selectedRows, row) >= 0);
    }

    /**
     * Returns a two-dimensional array of objects for a data that will make up the rows and columns of the
     * exported file.
     *
     * @return two-dimensional array of objects.
     */
    protected abstract Object[][] buildData();

    /**
     * Returns a delimiter that will be used when preparing data to be exported.
     *
     * @return a character delimiter.
     */
    protected String getDelimiter() {
        return ",";
    }

    @Override
    public void writeTo(Writer out) throws IOException {
        boolean firstRow = true;
        Set<Integer> pValueIndex = new HashSet<>();
        Set<Integer> tStatisticIndex = new HashSet<>();
        boolean hasPValue = false;
        boolean hasTStatistic = false;
        final Object[][] data = buildData();
        for (Object[] rowData : data) {
            // The separator goes before every row after the first, so the output has no trailing
            // newline.
            if (!firstRow) {
                out.write("\n");
            }
            firstRow = false;
            boolean firstColumn = true;
            for (int i = 0; i < rowData.length; i++) {
                final Object value = rowData[i];
                if (value != null && value.toString().contains("P value of:")) {
                    pValueIndex.add(i);
                    hasPValue = true;
                }
                if (value != null && value.toString().contains("t-statistic of:")) {
                    tStatisticIndex.add(i);
                    hasTStatistic = true;
                }
                if (!firstColumn) {
                    out.write(getDelimiter());
                }
                firstColumn = false;
                if (value != null) {
                    // Marking happens above for this same cell. If a column's header reads "P
                    // value of: A", a later 0.000012345 in that column keeps 8 fraction digits,
                    // while cells in earlier rows of that column were written with 2.
                    if (hasPValue && pValueIndex.contains(i)) {
                        ObjectUtil.setMaximumFractionDigits(8);
                    } else if (hasTStatistic && tStatisticIndex.contains(i)) {
                        ObjectUtil.setMaximumFractionDigits(8);
                    } else {
                        ObjectUtil.setMaximumFractionDigits(2);
                    }
                    out.write(ObjectUtil.prepareValueForExport(value));
                }
            }
        }
    }
}
