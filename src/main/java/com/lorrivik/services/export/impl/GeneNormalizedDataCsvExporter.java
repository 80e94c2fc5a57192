/*
 * Heads a gene-level normalized-data table with one row per lane attribute listed in
 * LaneBasedCsvExporter, filled for the lanes of the normalized data after one label column, and
 * names the file after the first entry's experiment.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.NormalizedData;

public class GeneNormalizedDataCsvExporter extends GeneExpressionDataCsvExporter
{
    private final NormalizedData[] normalizedData;
    
    public GeneNormalizedDataCsvExporter(NormalizedData[] normalizedData, Object[][] expressionData)
    {
        super(expressionData);
        
        this.normalizedData = normalizedData;
    }
    
    @Override
    protected int getRowsBeforeData()
    {
        return LaneBasedCsvExporter.LANE_ATTRIBUTES.size();
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData)
    {
        // The header row number doubles as the index into the lane attribute list.
        LaneBasedCsvExporter.fillLaneAttributeRow(rowData, NormalizedDataCsvExporter.getLanes(normalizedData), 
                                      LaneBasedCsvExporter.LANE_ATTRIBUTES.get(row), getColumnsBeforeData());
    }
    
    @Override
    public String getDefaultFileName()
    {
        return normalizedData[0].getExperiment().getName().trim() + "_NormalizedData" + CSV_EXT;
    }
}
