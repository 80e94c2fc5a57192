/*
 * Supplies the single header row for a gene-level grouped-data table, a label in column 0 and then
 * each grouped data name from column 1, and names the file after the first grouped data's
 * experiment.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;

public class GeneCombinedDataCsvExporter extends GeneExpressionDataCsvExporter
{
    private final CombinedData[] combinedData;
    
    public GeneCombinedDataCsvExporter(CombinedData[] combinedData, Object[][] expressionData)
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
        rowData[0] = "Grouped Data Name";
        
        for (int i = 0; i < combinedData.length; i++)
        {
            rowData[i + 1] = combinedData[i].getCombinedDataName();
        }
    }
    
    @Override
    public String getDefaultFileName()
    {
        // An experiment named "Run A " gives "Run A_GroupedData.csv".
        return combinedData[0].getExperiment().getName().trim() + "_GroupedData" + CSV_EXT;
    }
}
