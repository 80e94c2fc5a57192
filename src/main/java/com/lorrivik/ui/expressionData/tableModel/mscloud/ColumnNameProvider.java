package com.lorrivik.ui.expressionData.tableModel.mscloud;

/**
 * Gives a name to each value column the converter builds from a data cube sheet.
 */
public interface ColumnNameProvider {

    /**
     * Provides column name by the column index and sheet name
     *
     * @param sheetName   the column sheet name to proceed with
     * @param columnIndex the column index to proceed with
     * @return the proper column name
     */
    String columnName(String sheetName, int columnIndex);
}
