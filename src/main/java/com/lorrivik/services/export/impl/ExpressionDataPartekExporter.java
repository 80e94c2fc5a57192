/*
 * Pivots a grid of ExpressionData so each codeset record becomes a column and each expression
 * column becomes an output row. The constructor drops reserved, extended, binding and purification
 * records and sorts the rest. Subclasses then supply the header rows and the leading label columns
 * around the values. The row selection is never consulted, so every expression column is exported.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.comparator.CodesetRecordComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ExpressionDataPartekExporter extends AbstractCsvExporter
{
    /**
     * Filtered and sorted records; they fix the column order and are what the header hook
     * receives.
     */
    private final List<CodesetRecord> codesetRecords;
    // The caller's records in their given order, which is the order of the expressionData rows.
    private final List<CodesetRecord> rowRecords;
    private final ExpressionData[][] expressionData;
    private final int tupleIndex;
    
    public ExpressionDataPartekExporter(List<CodesetRecord> codesetRecords, ExpressionData[][] expressionData, int tupleIndex)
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
        
        this.rowRecords = new ArrayList<CodesetRecord>(codesetRecords);
        this.codesetRecords = new ArrayList<CodesetRecord>(CodesetRecordUtil.filterCodesetRecordsExceptClassCodes(codesetRecords, 
                                                                                                               ClassCode.RESERVED,
                                                                                                               ClassCode.EXTENDED,
                                                                                                               ClassCode.BINDING,
                                                                                                               ClassCode.PURIFICATION));

        // This sorts the stored filtered copy; the comparator
        // uses the codeset of the first record, so an empty list throws.
        CodesetRecordComparator comparator = CodesetRecordComparator.create(CodesetUtil.getAnalyteTypeDetailsList(codesetRecords.get(0).getCodeset()));
        Collections.sort(this.codesetRecords, comparator);
        
        this.expressionData = expressionData;
        this.tupleIndex = tupleIndex;
    }
    
    @Override
    protected Object[][] buildData()
    {
        int rowsBeforeData    = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();
        int dataStep          = getDataStep();
        
        // One output row per dataStep expression columns and one column per kept record; with 10
        // columns and dataStep 2 there are 5 data rows below the headers.
        Object[][] data = new Object[rowsBeforeData + expressionData[0].length/dataStep][columnsBeforeData + codesetRecords.size()];
        
        for (int i = 0; i < getRowsBeforeData(); i++)
        {
            fillRowBeforeData(i, data[i], codesetRecords);
        }
        fillColumnsBeforeData(data);
        
        for (int i = 0; i < codesetRecords.size(); i++)
        {
            // indexOf matches by equals and scans rowRecords once for each kept record.
            ExpressionData[] expressionDataRow = expressionData[rowRecords.indexOf(codesetRecords.get(i))];
            // Only the last column of each dataStep group is read: with dataStep 3, j takes 2, 5
            // and 8, landing in data rows 0, 1 and 2.
            for (int j = dataStep - 1; j < expressionDataRow.length; j+=dataStep)
            {
                // Each record takes the expressionData row of its place in the caller's list.
                data[j/dataStep + rowsBeforeData][i + columnsBeforeData] = expressionDataRow[j].getValue(tupleIndex);
            }
        }        
        
        return data;
    }
    
    /**
     * The default of 1 reads every column; a larger step makes buildData keep one column from each
     * group of that size.
     */
    protected int getDataStep()
    {
        return 1;
    }
    
    protected abstract int getRowsBeforeData();

    protected abstract void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records);

    protected abstract int getColumnsBeforeData();
    
    protected abstract void fillColumnsBeforeData(Object[][] rowData);
}
