/*
 * Contract for the exporters: optionally restrict output to chosen row indexes, get a suggested
 * file name, then stream the table as text to a Writer; the constants hold shared extensions, line
 * break and default delimiter.
 */
package com.lorrivik.services.export;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface CsvExporter
{
    public static final String CSV_EXT = ".csv";
    public static final String TXT_EXT = ".txt";
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    public static final String NEW_LINE = "\n"; 
    public static final String CSV_DELIMITER = ",";

    public void setSelectedRows(int[] selectedRows);

    public String getDefaultFileName();
    
    public void writeTo(Writer out) throws IOException;
}
