/*
 * Reads and writes float sheets of a DataCube by column position, picks rows by class code or
 * control gene name, and maps lane samples to column indexes. Row lookups go through the cube's
 * row annotations and column lookups through its column annotation ids. Both produce index arrays
 * that the slice get and set methods then use. extendDataCubeByAdditionalSamples builds a wider
 * cube. Its extra columns hold counts read from code summary files, for reference samples whose
 * codeset is not among the experiment's codesets.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.annotation.AnalyteTypeAnnotation;
import com.lorrivik.model.annotation.ClassNameAnnotation;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.primitives.list.PrimitiveList;

public class DataCubeUtil {

    /**
     * Supplies the column annotation for each column that extendDataCubeByAdditionalSamples
     * appends; it receives the input cube, not the new one.
     */
    public static interface ColumnAnnotationBuilder {
        public ColumnAnnotation createColumnAnnotation(LaneSample laneSample, DataCube dataCube);
    }

    /**
     * Maps positive control rows of the given class to slots A to F by a case-insensitive
     * substring match on the gene name, so "POS_A(128)" fills slot A. Rows matching no pattern are
     * skipped, and when two rows match the same letter the later row wins.
     */
    public static ControlsContainer getPositiveControlsContainer(DataCube dataCube, ClassCode classCode) {
        int[] rows = getRowsByClassCodes(dataCube, classCode);


        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        ControlsContainer container = new ControlsContainer();
        for (int row : rows) {
            String geneName = rowAnnotations.get(row).getGeneName();
            geneName = geneName.toLowerCase();
            // The branches are tried in order, so a name holding several patterns goes to the
            // first one listed.
            if (geneName.contains("pos_a")) {
                container.setARow(row);
            } else if (geneName.contains("pos_b")) {
                container.setBRow(row);
            } else if (geneName.contains("pos_c")) {
                container.setCRow(row);
            } else if (geneName.contains("pos_d")) {
                container.setDRow(row);
            } else if (geneName.contains("pos_e")) {
                container.setERow(row);
            } else if (geneName.contains("pos_f")) {
                container.setFRow(row);
            }
        }
        return container;
    }

    /**
     * Same as the positive lookup but matches "neg_a" to "neg_f"; a slot with no matching row is
     * never set here.
     */
    public static ControlsContainer getNegativeControlsContainer(DataCube dataCube, ClassCode classCode) {
        int[] rows = getRowsByClassCodes(dataCube, classCode);

        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        ControlsContainer container = new ControlsContainer();
        for (int row : rows) {
            String geneName = rowAnnotations.get(row).getGeneName();
            geneName = geneName.toLowerCase();
            if (geneName.contains("neg_a")) {
                container.setARow(row);
            } else if (geneName.contains("neg_b")) {
                container.setBRow(row);
            } else if (geneName.contains("neg_c")) {
                container.setCRow(row);
            } else if (geneName.contains("neg_d")) {
                container.setDRow(row);
            } else if (geneName.contains("neg_e")) {
                container.setERow(row);
            } else if (geneName.contains("neg_f")) {
                container.setFRow(row);
            }
        }
        return container;
    }

    /**
     * Returns, in ascending order, the index of every row whose class name converts through
     * ClassCode.getClassCode to one of the given codes; with no codes given the result is empty.
     */
    public static int[] getRowsByClassCodes(DataCube dataCube, ClassCode... classCodes) {
        List<Integer> indexes = new ArrayList<Integer>();
        List<ClassNameAnnotation> classNameAnnotations = dataCube.getRowsInfo().getEntities();
        for (int i = 0; i < classNameAnnotations.size(); i++) {
            ClassNameAnnotation classNameAnnotation = classNameAnnotations.get(i);
            if (ArrayUtils.contains(classCodes, ClassCode.getClassCode(classNameAnnotation.getClassName()))) {
                indexes.add(i);
            }
        }
        return ArrayUtil.unboxToPrimitive(indexes, int[].class);
    }

    /**
     * Builds a rows-by-holders array where column k holds the sheet column whose id equals the id
     * of dataHolders[k]. A holder whose id is not among the column ids leaves its column at 0,
     * since new float arrays are zero-filled. The sheet must be a MatrixFloat or the cast throws.
     */
    public static float[][] getDataCubeData(DataCube dataCube, String sheetName, ProbeGeneLevelsDataHolder... dataHolders) {
        Matrix<Float> matrix = dataCube.getSheet(sheetName);

        PrimitiveList<Long> dataColumn = dataCube.getColumnsInfo().getIdColumn();

        float[][] probeLevelData = new float[matrix.getRowCount()][dataHolders.length];
        int indexColumn = 0;
        for (ProbeGeneLevelsDataHolder data : dataHolders) {
            int index = dataColumn.indexOf(data.getId());
            if (index != -1) {
                float[] d = ((MatrixFloat) matrix).getPrimitiveColumnSlice(index);
                for (int i = 0; i < d.length; i++) {
                    probeLevelData[i][indexColumn] = d[i];
                }
            }
            // Advanced even when no column matched, so result columns stay aligned with holder
            // positions.
            indexColumn++;
        }
        return probeLevelData;
    }

    /**
     * Copies the listed sheet columns side by side: with indexes {3, 1}, result column 0 is sheet
     * column 3 and result column 1 is sheet column 1.
     */
    public static float[][] getDataCubeData(DataCube dataCube, int[] indexes, String sheetName) {
        Matrix<Float> matrix = dataCube.getSheet(sheetName);

        float[][] probeLevelData = new float[matrix.getRowCount()][indexes.length];
        int indexColumn = 0;
        for (int index : indexes) {
            float[] def = ((MatrixFloat) matrix).getPrimitiveColumnSlice(index);
            for (int i = 0; i < def.length; i++) {
                probeLevelData[i][indexColumn] = def[i];
            }
            indexColumn++;
        }
        return probeLevelData;
    }

    /**
     * Writes data column k into sheet column indexes[k] for each row of the cube. data needs at
     * least getRowCount() rows and indexes.length columns, or an ArrayIndexOutOfBoundsException is
     * thrown after earlier columns were already written.
     */
    public static void setDataCubeData(DataCube dataCube, float[][] data, int[] indexes, String sheetName) {
        Matrix<Float> matrix = dataCube.getSheet(sheetName);
        int colIndex = 0;
        for (int col : indexes) {
            for (int row = 0; row < dataCube.getRowCount(); row++) {
                matrix.setItem(row, col, data[row][colIndex]);
            }
            colIndex++;
        }
    }

    public static void setDataCubeData(DataCube dataCube, float[][] data, List<LaneSample> laneSamples, String sheetName) {
        setDataCubeData(dataCube, data, getColumnsByLaneSamples(dataCube, laneSamples), sheetName);
    }

    /**
     * For each lane sample, scans every column annotation for the same lane sample id; the last
     * match wins, and a sample with no match keeps index 0, so it is read or written as column 0.
     */
    public static int[] getColumnsByLaneSamples(DataCube dataCube, List<LaneSample> laneSamples) {
        DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();

        List<ColumnAnnotation> columnAnnotations = columnsInfo.getEntities();
        int[] indexes = new int[laneSamples.size()];
        for (int i = 0; i < laneSamples.size(); i++) {
            LaneSample laneSample = laneSamples.get(i);
            for (int j = 0; j < columnAnnotations.size(); j++) {
                ColumnAnnotation columnAnnotation = columnAnnotations.get(j);
                if (laneSample.getId() == columnAnnotation.getLaneSampleId()) {
                    indexes[i] = j;
                }
            }
        }
        return indexes;
    }

    public static float[][] getDataCubeData(DataCube dataCube, List<LaneSample> laneSamples, String sheetName) {
        return getDataCubeData(dataCube, getColumnsByLaneSamples(dataCube, laneSamples), sheetName);
    }

    /**
     * A null or empty analyte type string gives false without calling AnalyteType.getAnalyteType.
     */
    public static boolean rowContainsAnalyteType(DataContainer rowsInfo, int rowIndex, AnalyteType... analyteTypes) {
        List<AnalyteTypeAnnotation> entities = rowsInfo.getEntities();
        String rowAnalyteType = entities.get(rowIndex).getAnalyteType();
        if (rowAnalyteType != null && !rowAnalyteType.isEmpty()) {
            return ArrayUtils.contains(analyteTypes, AnalyteType.getAnalyteType(rowAnalyteType));
        }
        return false;
    }

    /**
     * Returns a new cube with one extra column per reference sample whose codeset is not in the
     * experiment. It returns the input cube unchanged when there are no such samples or when
     * loading fails. Row annotations are shared with the input cube, while column annotations are
     * a clone extended through the builder.
     */
    public static DataCube extendDataCubeByAdditionalSamples(
            DataCube dataCube,
            List<LaneSample> referenceLaneSamples,
            Experiment experiment,
            ColumnAnnotationBuilder columnAnnotationBuilder,
            boolean fillDefaultSheet) {
        List<LaneSample> additionalReferenceSamples = new ArrayList<>();
        for (LaneSample referenceLaneSample : referenceLaneSamples) {
            if (!experiment.getCodesets().contains(referenceLaneSample.getCodesetSample().getCodeset())) {
                additionalReferenceSamples.add(referenceLaneSample);
            }
        }
        if (!additionalReferenceSamples.isEmpty()) {
            try {
                Map<String, float[][]> newSheets = new HashMap<>();
                // Maps probe id to row index so codeset records land on the matching row; records
                // for probes absent from the cube are skipped.
                Map<Long, Integer> probeIdToIndexMap = new HashMap<>();
                DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo().clone();

                List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
                for (int i = 0; i < rowAnnotations.size(); i++) {
                    RowAnnotation rowAnnotation = rowAnnotations.get(i);
                    probeIdToIndexMap.put(rowAnnotation.getProbeId(), i);
                }

                // Each float sheet is widened, e.g. 4 columns plus 2 added samples gives 6, with
                // new columns 4 and 5 starting as NaN. Sheets that are not MatrixFloat are skipped
                // and are not carried into the new cube.
                for (Object sheetName : dataCube.getRawSheets().keySet()) {
                    int colCount = dataCube.getColumnCount();
                    int newColCount = colCount + additionalReferenceSamples.size();
                    int rowCount = dataCube.getRowCount();
                    if (!(dataCube.getSheet((String) sheetName) instanceof MatrixFloat)) {
                        continue;
                    }
                    float[][] resultMatrix = MatrixUtil.createMatrix(rowCount, newColCount, Float.NaN);
                    float[][] currentMatrix = ((MatrixFloat) dataCube.getSheet((String) sheetName)).getPrimitiveMatrix();
                    // copy existing data
                    for (int row = 0; row < currentMatrix.length; row++) {
                        for (int col = 0; col < currentMatrix[row].length; col++) {
                            resultMatrix[row][col] = currentMatrix[row][col];
                        }
                    }

                    int columnIndex = colCount;
                    for (LaneSample laneSample : additionalReferenceSamples) {
                        Lane lane = laneSample.getLane();
                        // Counts from the lane's code summary file are indexed by each codeset
                        // record's order number.
                        int[] counts = FileUtil.loadCodeSummary(lane.getCodeSummaryFilePath());
                        for (CodesetRecord codesetRecord : CodesetUtil.getCodesetRecords(lane.getCodeset())) {
                            if (probeIdToIndexMap.containsKey(codesetRecord.getProbe().getId())) {
                                int row = probeIdToIndexMap.get(codesetRecord.getProbe().getId());
                                // Only the raw data sheet, and the default sheet when
                                // fillDefaultSheet is set, receive counts; every other sheet keeps
                                // NaN in the added columns.
                                if (sheetName.equals(MatrixName.RAW_DATA_SHEET.getName()) ||
                                        (fillDefaultSheet && sheetName.equals(MatrixName.DEFAULT_SHEET.getName()))) {
                                    resultMatrix[row][columnIndex] = counts[codesetRecord.getOrderNumber()];
                                } else {
                                    resultMatrix[row][columnIndex] = Float.NaN;
                                }
                            }
                        }
                        columnIndex++;
                    }
                    newSheets.put((String) sheetName, resultMatrix);
                }

                for (LaneSample laneSample : additionalReferenceSamples) {
                    columnsInfo.addEntity(columnAnnotationBuilder.createColumnAnnotation(laneSample, dataCube));
                }

                // The default sheet array goes straight to Matrix.factory as the base matrix,
                // while every other sheet goes through MatrixUtil.getArrayCopy first.
                DataCube newDataCube = new DataCube(Matrix.factory(newSheets.get(MatrixName.DEFAULT_SHEET.getName())), dataCube.getRowsInfo(), columnsInfo);
                for (String sheetName : newSheets.keySet()) {
                    if (!sheetName.equals(MatrixName.DEFAULT_SHEET.getName())) {
                        newDataCube.addSheet(sheetName, Matrix.factory(MatrixUtil.getArrayCopy(newSheets.get(sheetName))));
                    }
                }

                // Attributes and row and column data types are carried over from the input cube.
                DataCubeService.copyAttributes(dataCube, newDataCube);
                newDataCube.setRowsDataType(dataCube.getRowsDataType());
                newDataCube.setColumnsDataType(dataCube.getColumnsDataType());
                return newDataCube;
            } catch (IOException | ClassNotFoundException | CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return dataCube;
    }

}
