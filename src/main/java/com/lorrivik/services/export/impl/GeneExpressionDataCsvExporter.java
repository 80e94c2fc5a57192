/*
 * Builds the gene-level CSV table: subclass-filled header rows above copies of the expression
 * rows, limited to the selected rows when a selection is set, with the first row's length fixing
 * the width.
 */
package com.lorrivik.services.export.impl;

public abstract class GeneExpressionDataCsvExporter extends AbstractCsvExporter
{
    private final Object[][] expressionData;
    
    public GeneExpressionDataCsvExporter(Object[][] expressionData)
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
        Object[][] data = new Object[rowsBeforeData + (isSelectedRowsSupplied() ? getSelectedRows().length : expressionData.length)][expressionData[0].length];
        
        for (int i = 0; i < getRowsBeforeData(); i++)
        {
            fillRowBeforeData(i, data[i]);
        }
        
        int index = 0;
        for (int i = 0; i < expressionData.length; i++)
        {
            if (isRowSelected(i))
            {
                Object[] rowData = data[rowsBeforeData + index++];
                Object[] expressionDataRow = expressionData[i];
                // Each row is copied at its own length, so none may exceed the first; shorter rows
                // leave trailing nulls written as empty cells.
                System.arraycopy(expressionDataRow, 0, rowData, 0, expressionDataRow.length);
            }
        }
        return data;
    }
    
    protected abstract int getRowsBeforeData();

    protected abstract void fillRowBeforeData(int row, Object[] rowData);
    
    /**
     * One leading label column; buildData does not read it, but GeneNormalizedDataCsvExporter
     * passes it as the offset for lane values.
     */
    protected int getColumnsBeforeData()
    {
        return 1;
    }
}
