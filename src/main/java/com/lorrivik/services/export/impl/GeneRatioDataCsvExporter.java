/*
 * Heads a gene-level ratio table with one row, "Ratio Data Name" in column 0 and then each ratio
 * name from column 1, so the table needs one more column than there are ratios.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.RatioData;

public class GeneRatioDataCsvExporter extends GeneExpressionDataCsvExporter
{
    private final RatioData[] ratioData;
    
    public GeneRatioDataCsvExporter(RatioData[] ratioData, Object[][] expressionData)
    {
        super(expressionData);
        
        this.ratioData = ratioData;
    }
    
    @Override
    protected int getRowsBeforeData()
    {
        return 1;
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData)
    {
        rowData[0] = "Ratio Data Name";
        
        for (int i = 0; i < ratioData.length; i++)
        {
            rowData[1 + i] = ratioData[i].getRatioName();
        }
    }
    
    @Override
    public String getDefaultFileName()
    {
        // Uses the first ratio's experiment, so an empty array throws.
        return ratioData[0].getExperiment().getName().trim() + "_RatioData" + CSV_EXT;
    }
}
