/*
 * Builds merged float matrices whose rows and columns follow the merged row and column containers,
 * using the common ID maps and original ID lists kept in the merging parameters to find each cell
 * in the inputs. Before merging, saveCommonValues records both matrices' values at every common
 * row/column position, and doScalingIfNeeded may turn them into per-column scale factors and
 * averaged values. merge then fills each cell according to whether its row and column are common
 * or come from only one input. expandMatrix widens a sheet that exists in only one cube to the
 * merged shape.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixBoolean;
import com.lanteno.common.utils.datacube.MatrixDouble;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.datacube.MatrixInt;
import com.lanteno.common.utils.datacube.MatrixString;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.services.util.NumberUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.moment.GeometricMean;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

/**
 * Merging algorithm of datamatrices.
 * <p>
 * The merging of two datamatrices with only float values is supported.
 * <p>
 * All common values and theirs positions will be saved to further scale
 * in case scaling is enabled in incoming options.
 * All duplicates of common values will be merging with mean algorithm.
 */
public class DataMatrixMerger implements Mergeable<Matrix<Float>, MergingParameters> {

    @Override
    public Matrix<Float> merge(Matrix<Float> first, Matrix<Float> second, MergingParameters parameters) {
        DataContainer<AnnotationEntity> mergedRowsInfo = parameters.getMergedRowDataContainer();
        DataContainer<AnnotationEntity> mergedColumnsInfo = parameters.getMergedColumnDataContainer();

        // Each entity of a merged container stands for one matrix row or column, so their counts
        // give the merged matrix size.
        Matrix<Float> mergedMatrix = new MatrixFloat(mergedRowsInfo.getRowCount(), mergedColumnsInfo.getRowCount());

        List<Long> firstRowIDs = parameters.getFirstRowIDs();
        List<Long> secondRowIDs = parameters.getSecondRowIDs();
        List<Long> firstColumnIDs = parameters.getFirstColumnIDs();
        List<Long> secondColumnIDs = parameters.getSecondColumnIDs();

        fillMergedMatrix(first, second, mergedMatrix, firstRowIDs, secondRowIDs, firstColumnIDs, secondColumnIDs, parameters);
        return mergedMatrix;
    }

    private void fillMergedMatrix(Matrix<Float> first, Matrix<Float> second, Matrix<Float> merged,
                                  List<Long> firstRowIDs, List<Long> secondRowIDs, List<Long> firstColumnIDs,
                                  List<Long> secondColumnIDs, MergingParameters parameters) {
        // Only when both inputs are float-typed is the matrix filled; otherwise merge returns it
        // as created.
        if (first.getPrimitiveType() == float.class && second.getPrimitiveType() == float.class) {
            List<Long> mergedRowIDs = parameters.getMergedRowDataContainer().getIdColumn();
            List<Long> mergedColumnIDs = parameters.getMergedColumnDataContainer().getIdColumn();

            Map<Long, MergingIndexer> commonRowPrimaryIDMap = parameters.getCommonRowPrimaryIDMap();
            Map<Long, MergingIndexer> commonColumnPrimaryIDMap = parameters.getCommonColumnPrimaryIDMap();

            // i and j are positions in the merged matrix, which follow the merged containers'
            // ascending-ID order.
            for (int i = 0; i < mergedRowIDs.size(); i++) {
                long mergedRowID = mergedRowIDs.get(i);
                // A non-null indexer means the row is a kept matched pair, so its row index in
                // each input is known directly.
                MergingIndexer rowMergingIndexer = commonRowPrimaryIDMap.get(mergedRowID);
                if (rowMergingIndexer != null) {
                    for (int j = 0; j < mergedColumnIDs.size(); j++) {
                        long mergedColumnID = mergedColumnIDs.get(j);
                        MergingIndexer columnMergingIndexer = commonColumnPrimaryIDMap.get(mergedColumnID);
                        if (columnMergingIndexer != null) {
                            // common row and common column: the (i, j) position is set to NaN

                            float firstValue = first.getItem(rowMergingIndexer.getFirstIndex(), columnMergingIndexer.getFirstIndex());
                            float secondValue = second.getItem(rowMergingIndexer.getSecondIndex(), columnMergingIndexer.getSecondIndex());

                            float mergedValue = Float.NaN;

                            merged.setItem(i, j, mergedValue);
                        } else {
                            // column is not common: take the value from the matrix that contains the column

                            int firstColumnIndex = firstColumnIDs.indexOf(mergedColumnID);
                            int secondColumnIndex = secondColumnIDs.indexOf(mergedColumnID);

                            if (firstColumnIndex != -1) {
                                float value = first.getItem(rowMergingIndexer.getFirstIndex(), firstColumnIndex);
                                merged.setItem(i, j, value);
                            }
                            if (secondColumnIndex != -1) {
                                float value = second.getItem(rowMergingIndexer.getSecondIndex(), secondColumnIndex);
                                merged.setItem(i, j, value);
                            }
                        }
                    }
                } else {
                    // row is not common

                    for (int j = 0; j < mergedColumnIDs.size(); j++) {
                        Long mergedColumnID = mergedColumnIDs.get(j);
                        // A non-common row may come from either cube, so it is searched in both ID
                        // lists, where -1 means absent.
                        int firstRowIndex = firstRowIDs.indexOf(mergedRowID);
                        int firstColumnIndex = firstColumnIDs.indexOf(mergedColumnID);
                        int secondRowIndex = secondRowIDs.indexOf(mergedRowID);
                        int secondColumnIndex = secondColumnIDs.indexOf(mergedColumnID);

                        MergingIndexer columnMergingIndexer = commonColumnPrimaryIDMap.get(mergedColumnID);
                        if (columnMergingIndexer != null) {
                            // place only value from first or second matrices

                            if (firstRowIndex != -1) {
                                float value = first.getItem(firstRowIndex, columnMergingIndexer.getFirstIndex());
                                merged.setItem(i, j, value);
                            }
                            if (secondRowIndex != -1) {
                                float value = second.getItem(secondRowIndex, columnMergingIndexer.getSecondIndex());

                                // Only second-cube values are scaled toward the first; NaN or
                                // infinite factors, for example from a zero geometric mean, are
                                // ignored. A factor of 2.0 turns 3.5 into 7.0.
                                Double scaleFactor = parameters.getMergedColumnIdToScaleFactorMap().get(mergedColumnID);
                                if (scaleFactor != null && !scaleFactor.isNaN() && !scaleFactor.isInfinite()) {
                                    value *= scaleFactor;
                                }
                                merged.setItem(i, j, value);
                            }
                        } else {
                            // Called for the first matrix, then the second, so when both write the
                            // cell the second write stays.
                            fillNotMergedByRowsValues(first, merged, i, j, firstRowIndex, firstColumnIndex);
                            fillNotMergedByRowsValues(second, merged, i, j, secondRowIndex, secondColumnIndex);
                        }
                    }
                }
            }
        }
    }

    private void fillNotMergedByRowsValues(Matrix<Float> matrix, Matrix<Float> merged,
                                           int row, int column, int rowIndex, int columnIndex) {
        // Writes nothing when this matrix lacks the column; when it has the column but not the
        // row, the cell becomes NaN.
        if (columnIndex != -1) {
            if (rowIndex != -1) {
                float value = matrix.getItem(rowIndex, columnIndex);
                merged.setItem(row, column, value);
            } else {
                merged.setItem(row, column, Float.NaN);
            }
        }
    }


    /**
     * Adds positional values(value and position of this value:
     * rowID and columnID).
     */
    public void saveCommonValues(Matrix<Float> first, Matrix<Float> second, String matrixName, MergingParameters parameters) {
        addValuesInPosition(first, matrixName, true, parameters);
        addValuesInPosition(second, matrixName, false, parameters);
    }

    private void addValuesInPosition(Matrix<Float> matrix, String matrixName,
                                     boolean first, MergingParameters parameters) {
        // Non-float matrices contribute no saved values.
        if (matrix.getPrimitiveType() != float.class) {
            return;
        }
        Map<Long, MergingIndexer> commonRowPrimaryIDMap = parameters.getCommonRowPrimaryIDMap();
        Map<Long, MergingIndexer> commonColumnPrimaryIDMap = parameters.getCommonColumnPrimaryIDMap();

        // Visits every pairing of common row ID and common column ID; the flag picks this matrix's
        // own row and column indexes from each indexer.
        for (Long rowID : commonRowPrimaryIDMap.keySet()) {
            MergingIndexer rowIndexer = commonRowPrimaryIDMap.get(rowID);
            int rowIndex = first ? rowIndexer.getFirstIndex() : rowIndexer.getSecondIndex();

            for (Long columnID : commonColumnPrimaryIDMap.keySet()) {
                MergingIndexer columnIndexer = commonColumnPrimaryIDMap.get(columnID);
                int columnIndex = first ? columnIndexer.getFirstIndex() : columnIndexer.getSecondIndex();
                float value = matrix.getItem(rowIndex, columnIndex);

                // Only values NumberUtil accepts are stored, so a position can hold zero, one or
                // two values; when both are accepted, the first matrix's value is added before the
                // second's.
                if (NumberUtil.isValuable(value)) {
                    parameters.addValueInPosition(value, new Position(rowID, columnID), matrixName);
                }
            }
        }
    }

    /**
     * If scaling is enabled, calculates a scale factor for each common column
     * as the ratio of the geometric means of the significant common values
     * of the first and the second datamatrices, multiplies the second values
     * of significant rows by this factor and replaces the values of each
     * common position with the mean of the first and the second value.
     */
    public void doScalingIfNeeded(String sheetName, MergingParameters parameters) {
        if (parameters.isDoScalingEnabled()) {
            Map<Long, MergingIndexer> commonRowPrimaryIDMap = parameters.getCommonRowPrimaryIDMap();
            Map<Long, MergingIndexer> commonColumnPrimaryIDMap = parameters.getCommonColumnPrimaryIDMap();

            GeometricMean geometricMean = new GeometricMean();
            Mean mean = new Mean();

            Map<Long, Double> mergedColumnIdToScaleFactorMap = new HashMap<>();

            // Each common column gets its own scale factor, computed over all common rows in that
            // column.
            for (Long columnID : commonColumnPrimaryIDMap.keySet()) {
                int rowIndex;

                // Row 0 holds first-matrix values and row 1 second-matrix values; positions
                // without saved values are skipped, so only the leading rowIndex slots are filled.
                double[][] values = new double[2][commonRowPrimaryIDMap.size()];
                double[][] significantValues = new double[2][commonRowPrimaryIDMap.size()];

                rowIndex = 0;
                int significantRowIndex = 0;

                for (Long rowID : commonRowPrimaryIDMap.keySet()) {
                    Position position = new Position(rowID, columnID);

                    List<Float> valuesInPosition = parameters.getValuesInPosition(position, sheetName);
                    if (!valuesInPosition.isEmpty()) {
                        values[0][rowIndex] = valuesInPosition.get(0);
                        // With a single saved value, that value stands for both sides.
                        values[1][rowIndex] = valuesInPosition.size() == 1 ? valuesInPosition.get(0) :
                                valuesInPosition.get(1);

                        // Entries that DataContainerMerger puts in the map are always created
                        // significant, so for maps it builds, every row with values is counted
                        // here.
                        if (commonRowPrimaryIDMap.get(rowID).isSignificant()) {
                            significantValues[0][significantRowIndex] = valuesInPosition.get(0);
                            significantValues[1][significantRowIndex] = valuesInPosition.size() == 1 ? valuesInPosition.get(0) :
                                    valuesInPosition.get(1);
                            significantRowIndex++;
                        }
                        rowIndex++;
                    }
                }

                // Trimmed so the unused zero slots do not enter the geometric mean.
                significantValues[0] = Arrays.copyOfRange(significantValues[0], 0, significantRowIndex);
                significantValues[1] = Arrays.copyOfRange(significantValues[1], 0, significantRowIndex);

                double firstGeoMean = geometricMean.evaluate(significantValues[0]);
                double secondGeoMean = geometricMean.evaluate(significantValues[1]);

                // Example: first significant values 2 and 8 give a geometric mean of 4, and second
                // values 1 and 4 give 2, so the factor is 2.0; with no significant values both
                // means are NaN, and so is the factor.
                double scaleFactor = firstGeoMean / secondGeoMean;
                mergedColumnIdToScaleFactorMap.put(columnID, scaleFactor);

                // This pass iterates the same map and applies the same non-empty test as the
                // first, so rowIndex reaches the same slots filled above.
                rowIndex = 0;
                for (Long rowID : commonRowPrimaryIDMap.keySet()) {
                    Position position = new Position(rowID, columnID);
                    if (!parameters.getValuesInPosition(position, sheetName).isEmpty()) {
                        double firstValue = values[0][rowIndex];
                        // Continuing the example, a significant row with first 2 and second 1
                        // gives (2 + 1 × 2) / 2 = 2.0.
                        double secondValue = commonRowPrimaryIDMap.get(rowID).isSignificant() ? values[1][rowIndex] * scaleFactor : values[1][rowIndex];

                        float meanValue = (float) mean.evaluate(new double[]{firstValue, secondValue});
                        // The saved values for this position are replaced by the single mean.
                        parameters.getValuesInPosition(position, sheetName).clear();
                        parameters.addValueInPosition(meanValue, position, sheetName);
                        rowIndex++;
                    }
                }
            }
            // merge reads these factors for non-common rows in common columns, and DataCubeMerger
            // copies them as defaults after the default sheet.
            parameters.setMergedColumnIdToScaleFactorMap(mergedColumnIdToScaleFactorMap);
        }
    }

    /**
     * Expands the specified matrix depending on the new number of rows and cols
     */
    public Matrix<Float> expandMatrix(Matrix<Float> matrix, List<Long> mergedRowIds, List<Long> mergedColIds, MergingParameters parameters, boolean takeFirst) {
        // The new matrix keeps the input's element type but takes the merged row and column
        // counts.
        int rows = mergedRowIds.size();
        int cols = mergedColIds.size();

        Matrix extendedMatrix = createMatrixExtendedMatrix(matrix, rows, cols);
        List<Long> rowIds = takeFirst ? parameters.getFirstRowIDs() : parameters.getSecondRowIDs();

        // Walks the input's rows using the original row ID list chosen by takeFirst; a row or
        // column missing from the merged IDs is skipped, leaving that cell as the new matrix was
        // created.
        for (int i = 0; i < rowIds.size(); i++) {
            long rowId = rowIds.get(i);
            int mergedRowIndex = mergedRowIds.indexOf(rowId);

            for (int j = 0; j < mergedColIds.size(); j++) {
                int colIndexInCurrentMatrix = getMergedColIndex(parameters, mergedColIds.get(j), takeFirst);

                if (mergedRowIndex != -1 && colIndexInCurrentMatrix != -1) {
                    extendedMatrix.setItem(mergedRowIndex, j, matrix.getItem(i, colIndexInCurrentMatrix));
                }
            }
        }
        return extendedMatrix;
    }

    /**
     * A common column uses its stored pair index; any other column is found by ID in the chosen
     * original list, giving -1 when absent.
     */
    private int getMergedColIndex(MergingParameters parameters, long mergedColId, boolean takeFirst) {
        MergingIndexer mergingIndexer = parameters.getCommonColumnPrimaryIDMap().get(mergedColId);
        int mergedColIndex;
        if (mergingIndexer != null) {
            mergedColIndex = takeFirst ? mergingIndexer.getFirstIndex() : mergingIndexer.getSecondIndex();
        } else {
            List<Long> colIds = takeFirst ? parameters.getFirstColumnIDs() : parameters.getSecondColumnIDs();
            mergedColIndex = colIds.indexOf(mergedColId);
        }
        return mergedColIndex;
    }

    /**
     * Any element type other than float, double, boolean or int gets a string matrix.
     */
    private Matrix createMatrixExtendedMatrix(Matrix matrix, int rows, int cols) {
        if (matrix.getPrimitiveType() == float.class) {
            return new MatrixFloat(rows, cols);
        } else if  (matrix.getPrimitiveType() == double.class) {
            return new MatrixDouble(rows, cols);
        }  else if  (matrix.getPrimitiveType() == boolean.class) {
            return new MatrixBoolean(rows, cols);
        } else if  (matrix.getPrimitiveType() == int.class) {
            return new MatrixInt(rows, cols);
        } else {
            return new MatrixString(rows, cols);
        }
    }
}
