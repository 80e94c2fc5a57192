/*
 * Exports grouped data in a transposed layout: a header row of "Sample", "Sample_GeneRLF" and the
 * gene names, then one row per grouped data starting with its name and the codeset name. The base
 * class fills the value cells and hands the filtered, sorted records to the header hook.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

public class CombinedDataPartekExporter extends ExpressionDataPartekExporter
{
    private final CombinedData[] combinedData;
    
    public CombinedDataPartekExporter(List<CodesetRecord> records, CombinedData[] combinedData,
                                          ExpressionData[][] expressionData, int tupleIndex)
    {
        super(records, expressionData, tupleIndex);
        
        // Each expression data column becomes one output row, so the counts must match; null or
        // empty expression data has already failed in the base constructor.
        if (combinedData.length != expressionData[0].length)
        {
            throw new IllegalStateException("Grouped data count = " + combinedData.length + " but expression data column count = " 
                + expressionData[0].length);
        }
        this.combinedData = combinedData;
    }
    
    @Override
    protected int getRowsBeforeData()
    {
        return 1;
    }

    @Override
    protected int getColumnsBeforeData()
    {
        return 2;
    }
    
    @Override
    protected void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records)
    {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";
        
        int index = 2;
        for (CodesetRecord record : records)
        {
            rowData[index++] = record.getGeneName();
        }        
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData)
    {
        int rowsBeforeData = getRowsBeforeData();
        
        // Every row gets the name of the first codeset of the first grouped data's experiment, so
        // an empty array throws here.
        String codesetName = combinedData[0].getExperiment().getCodesets().get(0).getCodesetName();
        for (int i = 0; i < combinedData.length; i++)
        {
            rowData[i + rowsBeforeData][0] = combinedData[i].getCombinedDataName();
            rowData[i + rowsBeforeData][1] = codesetName;
        }
    }
    
    @Override
    public String getDefaultFileName()
    {
        return combinedData[0].getExperiment().getName().trim() + "_Partek_GroupedData" + CSV_EXT;
    }
}
