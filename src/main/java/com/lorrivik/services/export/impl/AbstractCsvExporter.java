/*
 * Turns the table a subclass builds into delimited text, one line per row. writeTo calls buildData
 * once, then writes each cell with a format chosen by column. A cell whose text carries a
 * statistic label marks its column as high precision, and a "Variant Call:" cell marks its column
 * for enum-label output; these marks hold for every later row. The delimiter and locale come from
 * properties read for each cell, and the optional row selection is kept sorted here for subclasses
 * to read through isRowSelected.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.SNVDetectionType;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.export.ExportersSettings;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.PropertiesUtil;

import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang3.math.NumberUtils;

public abstract class AbstractCsvExporter implements CsvExporter
{
    /**
     * Floor for p values: a numeric p value below it, such as 3.2E-12, is replaced by 1E-8 before
     * formatting.
     */
    private static final double P_VALUE_MIN = 1E-8;
    
    private int[] selectedRows;
    
    @Override
    public void setSelectedRows(int[] selectedRows)
    {
        // The caller's own array is kept and sorted in place, so the caller sees it reordered; a
        // null array makes Arrays.sort throw.
        this.selectedRows = selectedRows;
        Arrays.sort(this.selectedRows);
    }
    
    protected int[] getSelectedRows()
    {
        return selectedRows;
    }
    
    protected boolean isSelectedRowsSupplied()
    {
        return selectedRows != null && selectedRows.length > 0;
    }

    protected boolean isRowSelected(int row)
    {
        // With no selection every row counts as selected. The binary search depends on the sort in
        // setSelectedRows: a selection of {7, 2} becomes {2, 7}, so row 7 is selected and row 3 is
        // not.
        return !isSelectedRowsSupplied() || Arrays.binarySearch(selectedRows, row) >= 0;
    }

    protected abstract Object[][] buildData();
    
    protected String getDelimiter()
    {
		// A null or empty delimiter property falls back to a comma; writeTo calls this for every
		// cell, so the property is looked up each time.
		if(PropertiesUtil.getProperty(ExportersSettings.DELIMITER_PROPERTY_KEY) == null || PropertiesUtil.getProperty(ExportersSettings.DELIMITER_PROPERTY_KEY).isEmpty())
		{
			return CSV_DELIMITER;
		}
		else
		{
			return PropertiesUtil.getProperty(ExportersSettings.DELIMITER_PROPERTY_KEY); 
		}		
    }
    
    @Override
    public void writeTo(Writer out) throws IOException
    {
        boolean firstRow = true;
        
        // Column indexes tagged while scanning; the sets are never cleared, so a label in a header
        // row fixes the format of that column in all later rows. Example: "P-Value: A" in column 4
        // marks column 4, so a later 2E-9 there is written as 1E-8.
        Set<Integer> highPrecisionValueIndexes = new HashSet<Integer>();
        Set<Integer> pValueIndexes             = new HashSet<Integer>();
        Set<Integer> variantDetectionCallIndexes = new HashSet<Integer>();
        Object[][] data = buildData();
        
        for (Object[] rowData : data) 
        {
            // Line breaks go only between rows, so the text ends without a trailing newline.
            if (!firstRow) 
            {
                out.write(NEW_LINE);
            }
            firstRow = false;
            
            boolean firstColumn = true;
            for (int i = 0; i < rowData.length; i++)
            {
                Object value = rowData[i];
                // High precision is tested first, so a cell matching both kinds is tagged only as
                // high precision; every p value is also a high-precision value.
                if (isHighPrecisionValue(value))
                {
                    highPrecisionValueIndexes.add(i);
                    if (isPValue(value))
                    {
                        pValueIndexes.add(i);
                    }
                }
                else if (isVariantDetectionCall(value))
                {
                	variantDetectionCallIndexes.add(i);            		
                }
                
                // The delimiter is written even before a null cell, so a null becomes an empty
                // field and each line keeps its column count.
                if (!firstColumn)
                {
                    out.write(getDelimiter());
                }
                firstColumn = false;
                if (value != null)
                {
                    if (highPrecisionValueIndexes.contains(i)) 
                    {
                		// High-precision columns get up to 8 fraction digits and ordinary ones 2;
                		// variant-call columns make no call to change the digit count.
                		ObjectUtil.setMaximumFractionDigits(8);
                		// Only p-value columns are clamped, and only when the text parses as a
                		// number; any number below 1E-8, zero and negatives included, becomes
                		// 1E-8.
                		if (pValueIndexes.contains(i) && 
                		    NumberUtils.isNumber(value.toString()) && 
                		    NumberUtils.createNumber(value.toString()).doubleValue() < P_VALUE_MIN)
                		{
                		    value = P_VALUE_MIN;
                		}
                    } 
                    else if (variantDetectionCallIndexes.contains(i))
                    {
                    	// Integer values below the constant count are replaced by the label at
                    	// that ordinal, so 0 gives the first constant's label; non-Integers and
                    	// larger integers pass through unchanged.
                    	if(value instanceof Integer && (int)value < SNVDetectionType.values().length)
                    	{
                    		value = SNVDetectionType.values()[(int) value].getLabel();
                    	}
                    } 
                    else
                    {
                        ObjectUtil.setMaximumFractionDigits(2);
                    }
                    // With no locale property the value goes through ObjectUtil's default
                    // formatting; otherwise a locale string such as "de_DE" is parsed by
                    // LocaleUtils and a new NumberFormat is built for that cell.
                    if(PropertiesUtil.getProperty(ExportersSettings.LOCALE_PROPERTY_KEY) == null || PropertiesUtil.getProperty(ExportersSettings.LOCALE_PROPERTY_KEY).isEmpty())
            		{
                    	out.write(ObjectUtil.prepareValueForExport(value));
            		}
            		else
            		{
            			Locale locale = LocaleUtils.toLocale(PropertiesUtil.getProperty(ExportersSettings.LOCALE_PROPERTY_KEY));
            			NumberFormat numberFormat = NumberFormat.getInstance(locale);
            			// Grouping is off, so the format adds no thousands separators to numbers
            			// it renders.
            			numberFormat.setGroupingUsed(false);
            			out.write(ObjectUtil.prepareValueForExport(value, numberFormat));
            		}
                }
            }
        }
    }

    /**
     * Matches on the cell's text, so header labels such as "Log2FC: X" mark a column while plain
     * numbers never match.
     */
    private boolean isHighPrecisionValue(Object value)
    {
        if (value == null)
        {
            return false;
        }
        
        String valueAsString = value.toString();
        return isPValue(value) || 
               valueAsString.contains("t-statistic of:") || 
               valueAsString.contains("SNV_VAR/SNV_REF:") || 
               valueAsString.contains("Log2FC:") ||
               valueAsString.contains("CI High:") || 
               valueAsString.contains("CI Low:");
    }

    private boolean isVariantDetectionCall(Object value)
    {
    	if (value == null)
    	{
    		return false;
    	}
    	
    	String valueAsString = value.toString();
    	return valueAsString.contains("Variant Call:");
    }
    
    private boolean isPValue(Object value)
    {
        if (value == null)
        {
            return false;
        }
        
        String valueAsString = value.toString();
        return valueAsString.contains("P value of:") || 
               valueAsString.contains("P-Value:");
    }
}
