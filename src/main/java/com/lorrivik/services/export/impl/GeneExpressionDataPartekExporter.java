/*
 * Pivots gene-level ExpressionData into a transposed layout: gene i becomes column i after the
 * label columns and takes its values from expression row i, while each expression column becomes
 * an output row. Genes are neither filtered nor sorted here, and the row selection is not used.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneExpressionDataPartekExporter extends AbstractCsvExporter
{
    private final List<Gene> records;
    private final ExpressionData[][] expressionData;
    private final int tupleIndex;
    
    public GeneExpressionDataPartekExporter(List<Gene> records, ExpressionData[][] expressionData, int tupleIndex)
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
        
        // A copy of the list, so later changes to the caller's list cannot shift columns; a null
        // list throws here.
        this.records = new ArrayList<Gene>(records);
        
        this.expressionData = expressionData;
        this.tupleIndex = tupleIndex;
    }
    
    @Override
    protected Object[][] buildData()
    {
        int rowsBeforeData    = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();
        int dataStep          = getDataStep();
        
        Object[][] data = new Object[rowsBeforeData + expressionData[0].length/dataStep][columnsBeforeData + records.size()];
        
        for (int i = 0; i < getRowsBeforeData(); i++)
        {
            fillRowBeforeData(i, data[i], records);
        }
        fillColumnsBeforeData(data);
        
        for (int i = 0; i < records.size(); i++)
        {
            // Pairing is by position, so there must be no more genes than expression rows; extra
            // expression rows are ignored.
            ExpressionData[] expressionDataRow = expressionData[i];
            for (int j = dataStep - 1; j < expressionDataRow.length; j+=dataStep)
            {
                // With dataStep 1 and one header row, expression column j goes to output row j +
                // 1.
                data[j/dataStep + rowsBeforeData][i + columnsBeforeData] = expressionDataRow[j].getValue(tupleIndex);
            }
        }        
        
        return data;
    }
    
    protected int getDataStep()
    {
        return 1;
    }
    
    protected abstract int getRowsBeforeData();

    protected abstract void fillRowBeforeData(int row, Object[] rowData, List<Gene> records);

    protected abstract int getColumnsBeforeData();
    
    protected abstract void fillColumnsBeforeData(Object[][] rowData);
}
