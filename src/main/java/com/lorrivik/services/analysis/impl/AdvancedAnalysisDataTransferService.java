/*
 * Prepares the files an R pipeline reads. saveAll writes the data cube and its annotations as CSV
 * through DataCubeService, converting integer "flag" annotations to booleans and rewriting slashes
 * in string column annotations. It then writes each uploaded file, and appends arguments.r: the
 * path.data vector, the annotation paths, path.pipeline.base, a comment line, and every property
 * as a "key = value" line. prepareAdditionalGeneData builds per-row probe, gene/class, assay-type
 * and normalization-flag columns from the cube's row info. saveAdditionalGeneInfo writes those
 * columns to GeneAnnotations_additional.csv. Every R-file write appends, so arguments.r keeps
 * anything already in it.
 */
package com.lorrivik.services.analysis.impl;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.AnnotationTransformer;
import com.lanteno.datacube.internal.impl.AnnotationWrapper;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.analysis.UploadedFilesParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayBooleanList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class AdvancedAnalysisDataTransferService {

    /**
     * CRLF ending shared by arguments.r lines and the additional CSV rows.
     */
    private static final String NEW_LINE = "\r\n";


    /**
     * These strings become R variable names on the left of "=" in arguments.r.
     */
    public static final String PATH_DATA = "path.data";
    public static final String PATH_SAMPLE_ANNOTATION = "path.sampleannot";
    public static final String PATH_GENE_ANNOTATION = "path.geneannot";
    public static final String SAMPLE_ANNOTATION_ID_COLUMN = "sample.annotation.id.column";
    public static final String GENE_ANNOTATION_ID_COLUMN = "gene.annotation.id.column";
    public static final String MIN_SAMPLE_COVARIATE = "min.sample.covariate";
    public static final String MIN_GENE_COVARIATE = "min.gene.covariate";

    /**
     * Lines follow the map's keySet iteration order, which a HashMap does not fix. The file is
     * reopened for each property.
     */
    public static void savePropertiesAsRFile(Map<String, Object> properties, File rFile) throws IOException {

        for (String key : properties.keySet()) {
            savePropertyToRFile(key, properties.get(key), rFile);
        }
    }

    /**
     * The value is written through its toString without quoting, so string values must already
     * carry R quotes. For example, key "min.gene.covariate" with value 3 writes
     * "min.gene.covariate = 3".
     */
    public static void savePropertyToRFile(String key, Object value, File rFile) throws IOException {

        StringBuilder line = new StringBuilder();

        line.append(key);
        line.append(" = ");
        line.append(value);
        saveStringToRFile(line.toString(), rFile);
    }

    /**
     * Opens the file in append mode, writes the text plus CRLF, and closes it on every call. A
     * write failure propagates after the close.
     */
    public static void saveStringToRFile(String text, File rFile) throws IOException {

        BufferedWriter out = null;

        try {
            FileWriter fileWriter = new FileWriter(rFile, true);
            out = new BufferedWriter(fileWriter);
            out.write(text);
            out.write(NEW_LINE);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static void saveCommentToRFile(String comment, File rFile) throws IOException {

        // Adds "#" only when missing, so "ARGUMENTS" and "#ARGUMENTS" both become "#ARGUMENTS".
        if (comment.startsWith("#")) {
            saveStringToRFile(comment, rFile);
        } else {
            saveStringToRFile("#" + comment, rFile);
        }
    }

    /**
     * Builds an R character vector with one quoted CSV path per sheet, all in outDir. Sheets A and
     * B give c("<dir>/A.csv", "<dir>/B.csv") after StringUtil's backslash conversion, and no
     * sheets give c().
     */
    public static void saveDataFilesPathsToRFile(File outDir, DataCube dataCube, File rFile) throws IOException {

        StringBuilder pathData = new StringBuilder();
        pathData.append("c(");

        int count = 0;

        for (Object key : dataCube.getSheetNames()) {
            count++;

            pathData.append("\"");

            String path = StringUtil.changeBackSlashAsDoubleForwardSlashes(outDir.getAbsolutePath() +
                    "/" + key + ".csv");

            pathData.append(path);
            pathData.append("\"");

            // A separator follows every entry except the one where count reaches the sheet count,
            // so the last path has no trailing comma.
            if (count != dataCube.getSheetNames().size()) {
                pathData.append(", ");
            }

        }

        pathData.append(")");

        savePropertyToRFile(PATH_DATA, pathData.toString(), rFile);

        // Both annotation paths use fixed file names in outDir and are written as quoted R
        // strings.
        savePropertyToRFile(PATH_SAMPLE_ANNOTATION, "\"" + StringUtil.changeBackSlashAsDoubleForwardSlashes(new StringBuilder()
                .append(outDir.getAbsolutePath()).append("/").append("SampleAnnotations").
                        append(".csv").append("\"").toString()), rFile);

        savePropertyToRFile(PATH_GENE_ANNOTATION, "\"" + StringUtil.changeBackSlashAsDoubleForwardSlashes(outDir.getAbsolutePath() +
                "/" + "GeneAnnotations" + ".csv") + "\"", rFile);

    }

    /**
     * Runs in order: data and annotation CSVs, uploaded files, then arguments.r. properties is
     * modified, gaining one quoted path per uploaded file under that file's component name.
     */
    public static void saveAll(String pathToSaving, DataCube dataCube,
                               List<DataColumn> allRowAnnotations, List<DataColumn> allColumnAnnotations,
                               String rowId, String columnId, String pipelineBaseDirectory,
                               Map<String, Object> properties, List<UploadedFilesParameter> uploadedFilesParameters) throws IOException {

        List<AnnotationWrapper> rows = new LinkedList<AnnotationWrapper>();
        List<AnnotationWrapper> columns = new LinkedList<AnnotationWrapper>();

        for (DataColumn dataColumn : allRowAnnotations) {

            // An annotation counts as a flag when its name contains "flag" in any case and its
            // data class is Integer. For example, "Quality Flag" values 0/1 become false/true.
            if (dataColumn.getName().toLowerCase().contains("flag") &&
                    dataColumn.getDataClass() == Integer.class) {
                rows.add(new AnnotationWrapper(dataColumn.getName(), new BooleanTransformer()));
            } else {
                rows.add(new AnnotationWrapper(dataColumn.getName()));
            }
        }

        for (DataColumn dataColumn : allColumnAnnotations) {

            if (dataColumn.getName().toLowerCase().contains("flag") &&
                    dataColumn.getDataClass() == Integer.class) {
                columns.add(new AnnotationWrapper(dataColumn.getName(), new BooleanTransformer()));
            } else if (dataColumn.getDataClass() == String.class) {
                columns.add(new AnnotationWrapper(dataColumn.getName(), new SlashTransformer()));
            } else {
                columns.add(new AnnotationWrapper(dataColumn.getName()));
            }
        }

        // Default id column names when the caller passes none.
        if (columnId == null) {
            columnId = "File Name";
        }

        if (rowId == null) {
            rowId = "Gene Name";
        }

        // Id names go through StringUtil's special-character-to-dot replacement before being used
        // in the CSV export.
        String columnIdToDots = StringUtil.replaceAllSpecialCharactersAsDot(columnId);
        String rowIdToDots = StringUtil.replaceAllSpecialCharactersAsDot(rowId);
        DataCubeService.saveDataCubeToCSV(dataCube, rows, columns, rowIdToDots, columnIdToDots, pathToSaving);

        for (UploadedFilesParameter parameter : uploadedFilesParameters) {

            File file = new File(FileUtil.getActualFile(pathToSaving), parameter.getFileName());

            // Overwrites any existing file with the uploaded content as given.
            FileWriter fileWriter = new FileWriter(file, false);
            fileWriter.write(parameter.getFileContent());
            fileWriter.close();

            properties.put(parameter.getComponentName(), convertPath(file.getAbsolutePath()));
        }

        // If arguments.r exists from an earlier run, the new lines are appended after its
        // contents.
        File rFile = new File(FileUtil.getActualFile(pathToSaving), "arguments.r");


        try {
            saveDataFilesPathsToRFile(FileUtil.getActualFile(pathToSaving), dataCube, rFile);

            // NEW_LINE plus the CRLF that saveStringToRFile adds leaves a blank line between
            // sections.
            saveStringToRFile(NEW_LINE, rFile);
            savePropertyToRFile("path.pipeline.base", convertPath(pipelineBaseDirectory), rFile);

            saveStringToRFile(NEW_LINE, rFile);
            saveCommentToRFile("ARGUMENTS", rFile);

            saveStringToRFile(NEW_LINE, rFile);
            savePropertiesAsRFile(properties, rFile);

        } catch (IOException e) {
            // The stack trace is printed and the exception rethrown, leaving any partially written
            // arguments.r in place.
            e.printStackTrace();
            throw e;
        }
    }

    private static String convertPath(String path) {
        return "\"" + path.replace("\\", "//") + "\"";
    }

    /**
     * Parses each value's text as an int; only 1 maps to true. Text that is not an integer throws
     * NumberFormatException.
     */
    private static class BooleanTransformer implements AnnotationTransformer {
        @Override
        public PrimitiveList transform(PrimitiveList data) {
            ArrayBooleanList booleans = new ArrayBooleanList();
            for (Object value : data) {
                booleans.add(Integer.parseInt(value.toString()) == 1);
            }

            return booleans;
        }
    }

    /**
     * Rewrites each value's text with StringUtil.replaceSlashesAsDot.
     */
    private static class SlashTransformer implements AnnotationTransformer {
        @Override
        public PrimitiveList transform(PrimitiveList data) {
            ArrayObjectList<String> strings = new ArrayObjectList<String>();
            for (Object value : data) {
                strings.add(StringUtil.replaceSlashesAsDot(value.toString()));
            }

            return strings;
        }
    }

    /**
     * PrintWriter replaces any existing file. The row count is the first column's size plus one
     * header row, so the list must be non-empty and all columns at least that long.
     */
    public static void saveAdditionalGeneInfo(String parentDir, List<DataColumn> dataColumns) throws IOException {
        File file = new File(FileUtil.getActualFile(parentDir), "GeneAnnotations_additional.csv");
        try (Writer writer = new PrintWriter(file)) {
            writeTo(writer, dataColumns, dataColumns.get(0).size() + 1);
        }
    }

    /**
     * Returns four columns in a fixed order, each holding one value per cube row in row order.
     */
    public static List<DataColumn> prepareAdditionalGeneData(DataCube dataCube) {
        ColumnInfo[] columnInfo = new ColumnInfo[]{
                new ColumnInfo(new String[]{"probeName"}, "Probe.Name"),
                new ColumnInfo(new String[]{"geneName", "className"}, "Gene.Name.Class.Name"),
                new ColumnInfo(new String[]{"codesetType"}, "Assay.Type"),
                new ColumnInfo(new String[]{"usingForContentNormalization"}, "Used.For.Content.Normalization.Flag")
        };

        List<DataColumn> dataColumns = new ArrayList<DataColumn>();

        DataContainer rowsInfo = dataCube.getRowsInfo();
        for (int i = 0; i < columnInfo.length; i++) {
            ColumnInfo column = columnInfo[i];
            // The argument only sets capacity; the list starts empty and is filled below.
            dataColumns.add(new DataColumn(column.getOutputColumn(), new ArrayObjectList(dataCube.getRowCount() + 1)));
            if (column.getOutputColumn().equals("Assay.Type")) {
                DataColumn codesetIdColumn = rowsInfo.getColumn("codesetId");
                // Deduplicates codeset IDs through a HashSet so each codeset is looked up once.
                List<Long> codesetIds = new ArrayList<Long>(new HashSet<Long>(codesetIdColumn.getData()));
                List<Codeset> codesets = CodesetUtil.findCodesetsByIDs(codesetIds);
                // A code set's assay type is recorded as its analyte types (e.g. "mRNA"), as the
                // sample annotation "Analyte Types" shows them.
                Map<Long, String> codesetToAssayMap = new HashMap<Long, String>();
                for (Codeset codeset : codesets) {
                    codesetToAssayMap.put(codeset.getId(), AnalyteTypeDetailsUtil.getAnalyteTypesAsString(CodesetUtil.getAnalyteTypeDetailsListExceptSystem(codeset)));
                }
                // j runs from 1 to rowCount and reads index j - 1. A row whose codeset ID was not
                // found gets a null assay type.
                for (int j = 1; j < dataCube.getRowCount() + 1; j++) {
                    Long id = (Long) codesetIdColumn.getData().get(j - 1);
                    dataColumns.get(i).getData().add(codesetToAssayMap.get(id));
                }
            } else {
                for (int j = 1; j < dataCube.getRowCount() + 1; j++) {
                    // A single input column is copied value for value, without change.
                    if (column.getInputColumns().length == 1) {
                        DataColumn dataColumn = rowsInfo.getColumn(column.getInputColumns()[0]);
                        dataColumns.get(i).getData().add(dataColumn.getData().get(j - 1));
                    } else {
                        // Multiple inputs are joined with dots; a repeat gains the first free
                        // numeric suffix. For example, geneName "ABC" and className "Endogenous"
                        // give "ABC.Endogenous", then "ABC.Endogenous_1", then "ABC.Endogenous_2".
                        String concatenatedValue = getConcatenatedValue(rowsInfo, column, j);
                        String uniqueValue = concatenatedValue;
                        int index = 0;
                        // Append a numeric suffix until the value is unique within the column
                        while (dataColumns.get(i).getData().contains(uniqueValue)) {
                            uniqueValue = concatenatedValue + "_" + ++index;
                        }
                        dataColumns.get(i).getData().add(uniqueValue);
                    }
                }
            }
        }

        return dataColumns;
    }

    /**
     * j is 1-based, matching the caller's loop, so values are read at index j - 1.
     */
    private static String getConcatenatedValue(DataContainer rowsInfo, ColumnInfo column, int j) {
        StringBuilder result = new StringBuilder();
        for (int k = 0; k < column.getInputColumns().length; k++) {
            String name = column.getInputColumns()[k];
            DataColumn dataColumn = rowsInfo.getColumn(name);
            result.append(dataColumn.getData().get(j - 1));
            if (k < column.getInputColumns().length - 1) {
                result.append(".");
            }
        }
        return result.toString();
    }

    /**
     * Maps one or more row-info column names to one output header.
     */
    private static class ColumnInfo {
        private String[] inputColumns;
        private String outputColumn;

        public ColumnInfo(String[] inputColumns, String outputColumn) {
            this.inputColumns = inputColumns;
            this.outputColumn = outputColumn;
        }

        public String[] getInputColumns() {
            return inputColumns;
        }

        public String getOutputColumn() {
            return outputColumn;
        }
    }

    /**
     * Row 0 writes the column names and row i writes data index i - 1. Rows are separated by CRLF,
     * with none after the last.
     */
    private static void writeTo(Writer out, List<DataColumn> data, int rowCount) throws IOException {
        boolean firstRow = true;
        for (int i = 0; i < rowCount; i++) {
            if (!firstRow) {
                out.write(NEW_LINE);
            }

            boolean firstColumn = true;
            for (DataColumn dataColumn : data) {
                final Object value = firstRow ? dataColumn.getName() : dataColumn.getData().get(i - 1);

                // The first column is always written, even when null. Later columns write nothing
                // for null, leaving an empty field after the comma.
                if (firstColumn) {
                    out.write(ObjectUtil.prepareValueForExport(value));
                    firstColumn = false;
                } else {
                    out.write(",");
                    if (value != null) {
                        // The two-digit fraction setting is applied only before later columns. The
                        // first column uses whatever ObjectUtil setting is already in place.
                        ObjectUtil.setMaximumFractionDigits(2);
                        out.write(ObjectUtil.prepareValueForExport(value));
                    }
                }
            }
            firstRow = false;
        }
    }


}
