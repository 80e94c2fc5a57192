/*
 * Builds the table for CSV export by putting subclass-filled header rows above copies of the
 * expression rows, keeping only the selected rows when a selection is set; the first row's length
 * sets the width.
 */
package com.lorrivik.services.export.impl;

public abstract class ExpressionDataCsvExporter extends AbstractCsvExporter
{
    private final Object[][] expressionData;
    
    public ExpressionDataCsvExporter(Object[][] expressionData)
    {
        super();
    
        if (expressionData == null)
        {
            throw new NullPointerException("Expression data is null.");
        }
        if (expressionData.length == 0)
        {
            throw new IllegalArgumentException("Expression data is empty.");
        }
        this.expressionData = expressionData;
    }
    
    @Override
    protected Object[][] buildData()
    {
        int rowsBeforeData = getRowsBeforeData();
        // Rows are copied at their own length, so none may be longer than the first; shorter ones
        // leave nulls, written as empty cells.
        Object[][] data = new Object[rowsBeforeData + (isSelectedRowsSupplied() ? getSelectedRows().length : expressionData.length)][expressionData[0].length];
        
        for (int i = 0; i < rowsBeforeData; i++)
        {
            fillRowBeforeData(i, data[i]);
        }
        
        int index = 0;
        for (int i = 0; i < expressionData.length; i++)
        {
            // Selected rows are packed in index order: selecting rows 5 and 2 with one header row
            // puts row 2 at index 1 and row 5 at index 2.
            if (isRowSelected(i))
            {
                Object[] rowData = data[rowsBeforeData + index++];
                Object[] expressionDataRow = expressionData[i];
                System.arraycopy(expressionDataRow, 0, rowData, 0, expressionDataRow.length);
            }
        }
        return data;
    }
    
    protected abstract int getRowsBeforeData();

    protected abstract void fillRowBeforeData(int row, Object[] rowData);
}
