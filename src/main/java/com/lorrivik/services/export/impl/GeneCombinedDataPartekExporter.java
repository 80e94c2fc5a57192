/*
 * Exports gene-level grouped data in a transposed layout: a header row of "Sample",
 * "Sample_GeneRLF" and each gene's accession number, then one row per grouped data beginning with
 * its name and a codeset name, ahead of the values the base class places by position.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

public class GeneCombinedDataPartekExporter extends GeneExpressionDataPartekExporter
{
    private final CombinedData[] combinedData;
    
    public GeneCombinedDataPartekExporter(List<Gene> records, CombinedData[] combinedData,
                                          ExpressionData[][] expressionData, int tupleIndex)
    {
        super(records, expressionData, tupleIndex);
        
        // Each expression column becomes an output row, so there must be exactly one grouped data
        // per column; the base constructor has already rejected null or empty expression data.
        if (combinedData.length != expressionData[0].length)
        {
            throw new IllegalStateException("Combined data count = " + combinedData.length + " but expression data column count = " 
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
    protected void fillRowBeforeData(int row, Object[] rowData, List<Gene> records)
    {
        rowData[0] = "Sample";
        rowData[1] = "Sample_GeneRLF";
        
        int index = 2;
        for (Gene record : records)
        {
            rowData[index++] = record.getAccessionNumber();
        }        
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData)
    {
        int rowsBeforeData = getRowsBeforeData();
        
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
        // No separator is added: experiment "Run A " gives "Run APartek_Gene_GroupedData.csv".
        return combinedData[0].getExperiment().getName().trim() + "Partek_Gene_GroupedData" + CSV_EXT;
    }
}
