/*
 * Exports gene-level normalized data in a transposed layout. The header row lists every
 * PartekExportLaneAttribute name and then each gene's accession number. Each data row starts with
 * those attributes' values for the lane of one normalized data, followed by the values the base
 * class places. The lanes are gathered once in the constructor, in normalized-data order.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.PartekExportLaneAttribute;

import java.util.List;

public class GeneNormalizedDataPartekExporter extends GeneExpressionDataPartekExporter
{
    private final LaneSample[] lanes;
    private final NormalizedData[] normalizedData;
    
    public GeneNormalizedDataPartekExporter(Experiment experiment, List<Gene> records, NormalizedData[] normalizedData,
                                            ExpressionData[][] expressionData, int tupleIndex)
    {
        super(records, expressionData, tupleIndex);
        
        // Each expression column becomes an output row beside one lane, so the counts must match;
        // null or empty expression data has already failed in the base constructor.
        if (normalizedData.length != expressionData[0].length)
        {
            throw new IllegalStateException("Normalized data count = " + normalizedData.length + " but expression data column count = " 
                + expressionData[0].length);
        }
        
        this.normalizedData = normalizedData;
        this.lanes = new LaneSample[normalizedData.length];
        for (int i = 0; i < normalizedData.length; i++)
        {
            NormalizedData data = normalizedData[i];
            lanes[i] = data.getLane();
        }
    }
    
    @Override
    protected int getRowsBeforeData()
    {
        return 1;
    }

    @Override
    protected int getColumnsBeforeData()
    {
        // One leading column per attribute constant, so adding a constant widens every row.
        return PartekExportLaneAttribute.values().length;
    }
    
    @Override
    protected void fillRowBeforeData(int row, Object[] rowData, List<Gene> records)
    {
        PartekExportLaneAttribute[] laneAttributes = PartekExportLaneAttribute.values();
        
        for (int i = 0; i < laneAttributes.length; i++)
        {
            rowData[i] = laneAttributes[i].getName();
        }
        
        int index = laneAttributes.length;
        for (Gene record : records)
        {
            rowData[index++] = record.getAccessionNumber();
        }        
    }

    @Override
    protected void fillColumnsBeforeData(Object[][] rowData)
    {
        int rowsBeforeData    = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();

        PartekExportLaneAttribute[] laneAttributes = PartekExportLaneAttribute.values();
        for (int i = 0; i < lanes.length; i++)
        {
            for (int j = 0; j < columnsBeforeData; j++)
            {
                // Attribute j's value for lane i goes to row i + 1, column j; with three
                // attributes the gene values start at column 3.
                rowData[i + rowsBeforeData][j] = laneAttributes[j].getValue(lanes[i]);
            }
        }
    }
    
    @Override
    public String getDefaultFileName()
    {
        // Experiment "Run A " gives "Run APartek_Gene_NormalizedData.csv".
        return normalizedData[0].getExperiment().getName().trim() + "Partek_Gene_NormalizedData" + CSV_EXT;
    }
}
