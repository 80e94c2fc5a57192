/*
 * Supplies the single header row for a grouped-data table: a label, two blank cells, then one
 * grouped data name per column starting at column 3.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;

public class CombinedDataCsvExporter extends ExpressionDataCsvExporter
{
    private final CombinedData[] combinedData;
    
    public CombinedDataCsvExporter(CombinedData[] combinedData, Object[][] expressionData)
    {
        super(expressionData);
        
        this.combinedData = combinedData;
    }
    
    @Override
    protected int getRowsBeforeData()
    {
        return 1;
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData)
    {
        // Names start at column 3, so the table must have at least three more columns than there
        // are grouped data.
        rowData[0] = "Grouped Data Name";
        rowData[1] = "";
        rowData[2] = "";
        
        for (int i = 0; i < combinedData.length; i++)
        {
            rowData[i + 3] = combinedData[i].getCombinedDataName();
        }
    }
    
    @Override
    public String getDefaultFileName()
    {
        return combinedData[0].getExperiment().getName().trim() + "_GroupedData" + CSV_EXT;
    }
}
