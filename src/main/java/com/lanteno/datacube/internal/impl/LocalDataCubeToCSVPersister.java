package com.lanteno.datacube.internal.impl;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;

/**
 * Writes a data cube as CSV files into a folder: one file per sheet, named after the sheet with
 * ".csv", whose lines are the cube's rows (the row's identifier, then its values) and whose
 * columns are the cube's columns; and the annotation files {@value #ROW_ANNOTATIONS_FILE} (one
 * line per row) and {@value #COLUMN_ANNOTATIONS_FILE} (one line per column) with the values of
 * the named annotations. With a header, each file starts with a line of the column names: for a
 * sheet the row identifier's name and the columns' identifiers, for annotations their names.
 * A line's identifier is the value of the named annotation, or the line's id where the info has
 * no annotation of that name. Values are written as they are (null as nothing), strings in
 * double quotes when quoting is on.
 */
public class LocalDataCubeToCSVPersister {

    public static final String ROW_ANNOTATIONS_FILE = "GeneAnnotations.csv";
    public static final String COLUMN_ANNOTATIONS_FILE = "SampleAnnotations.csv";

    private final File targetFolder;
    private final Delimiter delimiter;
    private final boolean quoteStrings;
    private final boolean header;

    public LocalDataCubeToCSVPersister(File targetFolder, Delimiter delimiter, boolean quoteStrings, boolean header) {
        this.targetFolder = targetFolder;
        this.delimiter = delimiter;
        this.quoteStrings = quoteStrings;
        this.header = header;
    }

    public void persist(DataCube dataCube, List<AnnotationWrapper> rowAnnotations, List<AnnotationWrapper> columnAnnotations,
                        String rowId, String columnId) {
        targetFolder.mkdirs();
        // Worked out once for all sheets. The named column's data is used if there is one,
        // otherwise the ids.
        List<?> rowIds = identifiers(dataCube.getRowsInfo(), rowId);
        List<?> columnIds = identifiers(dataCube.getColumnsInfo(), columnId);
        Map<String, Matrix> sheets = dataCube.getRawSheets();
        for (Map.Entry<String, Matrix> sheet : sheets.entrySet()) {
            List<List<?>> lines = new ArrayList<List<?>>();
            if (header) {
                List<Object> names = new ArrayList<Object>();
                // The header's first cell is this name even when the info had no such column and
                // the ids were used instead.
                names.add(rowId);
                // Column identifiers appear only in the header. The cells come from the matrix.
                names.addAll(columnIds);
                lines.add(names);
            }
            Matrix<?> matrix = sheet.getValue();
            for (int i = 0; i < matrix.getRowCount(); i++) {
                List<Object> line = new ArrayList<Object>();
                // Row i of every sheet takes the i-th identifier. A sheet with more rows than
                // identifiers makes get throw IndexOutOfBoundsException.
                line.add(rowIds.get(i));
                for (int j = 0; j < matrix.getColumnCount(); j++) {
                    line.add(matrix.getItem(i, j));
                }
                lines.add(line);
            }
            // The sheet name is used as is, so two sheets mapping to the same name write the same
            // file and the later one wins.
            write(sheet.getKey() + ".csv", lines);
        }
        // Always written, even with no annotations: then every line, header included, is empty.
        writeAnnotations(ROW_ANNOTATIONS_FILE, dataCube.getRowsInfo(), rowAnnotations);
        writeAnnotations(COLUMN_ANNOTATIONS_FILE, dataCube.getColumnsInfo(), columnAnnotations);
    }

    private List<?> identifiers(DataContainer<?> info, String name) {
        DataColumn column = info.getColumn(name);
        return column != null ? column.getData() : info.getIdColumn();
    }

    /** A line per line of the info; an annotation the info lacks gives empty values. */
    private void writeAnnotations(String fileName, DataContainer<?> info, List<AnnotationWrapper> annotations) {
        List<PrimitiveList> values = new ArrayList<PrimitiveList>();
        List<Object> names = new ArrayList<Object>();
        for (AnnotationWrapper annotation : annotations) {
            DataColumn column = info.getColumn(annotation.getName());
            // A missing column is kept as null so it still takes its place in each line.
            values.add(column == null ? null : annotation.transform(column.getData()));
            names.add(annotation.getName());
        }
        List<List<?>> lines = new ArrayList<List<?>>();
        if (header) {
            lines.add(names);
        }
        for (int i = 0; i < info.getRowCount(); i++) {
            List<Object> line = new ArrayList<Object>();
            for (PrimitiveList data : values) {
                line.add(data == null ? null : data.get(i));
            }
            lines.add(line);
        }
        write(fileName, lines);
    }

    private void write(String fileName, List<List<?>> lines) {
        File file = new File(targetFolder, fileName);
        // Creates or truncates the file. A missing folder surfaces as FileNotFoundException, an
        // IOException. println ends each line with the platform's line separator.
        try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            for (List<?> line : lines) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < line.size(); i++) {
                    Object value = line.get(i);
                    // n values give n-1 delimiters, and null adds nothing: [a, null, 3] becomes
                    // a,,3, or "a",,3 with quoting.
                    if (i > 0) {
                        text.append(delimiter.getValue());
                    }
                    // Only String values are quoted. Numbers and other objects are written through
                    // toString.
                    if (value instanceof String && quoteStrings) {
                        text.append('"').append(value).append('"');
                    } else if (value != null) {
                        text.append(value);
                    }
                }
                writer.println(text);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }
}
