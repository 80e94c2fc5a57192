/*
 * Names a column by its sheet name, one space, then the index.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

public class DefaultColumnNameProvider implements ColumnNameProvider {
    @Override
    public String columnName(String sheetName, int columnIndex) {
        // Sheet "A" with index 2 gives "A 2"; the index is zero-based, as the converter passes it.
        return sheetName + " " + columnIndex;
    }
}
