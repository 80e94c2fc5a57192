/*
 * Holds a table of export values and one group index per column, and cuts the table into one
 * sub-table per group when export is split. The setters return this, so the object is built by
 * chaining. getSplitData needs both the data and the column index array to be set, and each row
 * must have at least as many cells as that array has entries.
 */
package com.lorrivik.ui.export.customText;

import java.util.ArrayList;
import java.util.List;

public class CustomTextExportData {

    /**
     * Group value for a column that goes into every split sub-table.
     */
    public static final int COMMON_COLUMN = -1;
    private boolean split;
    private Object[][] data;
    private String[] splitDataNames;
    private int[] columnsSplitIndexes;

    public boolean isSplit() {
        return split;
    }

    public Object[][] getData() {
        return data;
    }

    /**
     * Returns null instead of throwing when the names are unset or i is out of range.
     */
    public String getSplitDataName(int i) {
        if (splitDataNames == null || i < 0 || i >= splitDataNames.length) {
            return null;
        }
        return splitDataNames[i];
    }

    /**
     * Counts distinct non-negative group indexes, so common columns and repeated groups are
     * counted once or not at all. For {-1, 0, 0, 2} the result is 2, and a null or empty array
     * gives 0.
     */
    public int getSplitCount() {
        List<Integer> indexes = new ArrayList<>();
        if (columnsSplitIndexes != null && columnsSplitIndexes.length > 0) {
            for (int splitIndex : columnsSplitIndexes) {
                if (splitIndex >= 0 && !indexes.contains(splitIndex)) {
                    indexes.add(splitIndex);
                }
            }
        }
        return indexes.size();
    }

    /**
     * A first pass counts the kept columns to size the result, and a second pass copies them in
     * their original order. With indexes {-1, 0, 1} and splitIndex 1, columns 0 and 2 land at
     * positions 0 and 1, and all rows are kept.
     */
    public Object[][] getSplitData(int splitIndex) {
        int rows = data.length;
        int columns = 0;
        for (int columnSplitIndex : columnsSplitIndexes) {
            if (columnSplitIndex == COMMON_COLUMN || columnSplitIndex == splitIndex) {
                columns++;
            }
        }

        Object[][] splitData = new Object[rows][columns];
        int newC = 0;
        for (int c = 0; c < columnsSplitIndexes.length; c++) {
            if (columnsSplitIndexes[c] == COMMON_COLUMN || columnsSplitIndexes[c] == splitIndex) {
                for (int r = 0; r < rows; r++) {
                    splitData[r][newC] = data[r][c];
                }
                newC++;
            }
        }
        return splitData;
    }

    public CustomTextExportData withSplit(boolean split) {
        this.split = split;
        return this;
    }

    public CustomTextExportData withTableData(Object[][] data) {
        this.data = data;
        return this;
    }

    /**
     * Each entry gives the group of the data column at the same position, or COMMON_COLUMN.
     */
    public CustomTextExportData withColumnIndexesToExport(int[] indexes) {
        this.columnsSplitIndexes = indexes;
        return this;
    }

    public CustomTextExportData withSplitDataNames(String[] splitDataNames) {
        this.splitDataNames = splitDataNames;
        return this;
    }
}
