/*
 * Combines one sheet from each of two cubes into a matrix laid out by the merged row and column
 * containers, and prepares per-column scaling before that. Every input comes from
 * MergingParameters: the merged containers, the source id lists, and the common id maps, whose
 * indexers give a matched id's position in each source. Callers run saveCommonValues, then
 * doScalingIfNeeded, then merge for each sheet, because scaling reads the saved values and merge
 * reads the scale factors that scaling stores. Ids without an indexer are found in each source by
 * indexOf, a linear search per cell.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.services.util.NumberUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.moment.GeometricMean;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class DataMatrixMerger implements Mergeable<Matrix<Float>, MergingParameters> {
	@Override
	public Matrix<Float> merge(Matrix<Float> first, Matrix<Float> second, MergingParameters parameters) {
		DataContainer<AnnotationEntity> mergedRowsInfo = parameters.getMergedRowDataContainer();
		DataContainer<AnnotationEntity> mergedColumnsInfo = parameters.getMergedColumnDataContainer();
		// Cell (i, j) stands for the i-th merged row id and the j-th merged column id, so the size
		// comes from the row counts of the two merged containers.
		Matrix<Float> mergedMatrix = new MatrixFloat(mergedRowsInfo.getRowCount(), mergedColumnsInfo.getRowCount());
		List<Long> firstRowIDs = parameters.getFirstRowIDs();
		List<Long> secondRowIDs = parameters.getSecondRowIDs();
		List<Long> firstColumnIDs = parameters.getFirstColumnIDs();
		List<Long> secondColumnIDs = parameters.getSecondColumnIDs();
		fillMergedMatrix(first, second, mergedMatrix, firstRowIDs, secondRowIDs, firstColumnIDs, secondColumnIDs, parameters);
		return mergedMatrix;
	}

	private void fillMergedMatrix(Matrix<Float> first, Matrix<Float> second, Matrix<Float> merged, List<Long> firstRowIDs,
			List<Long> secondRowIDs, List<Long> firstColumnIDs, List<Long> secondColumnIDs, MergingParameters parameters) {
		List<Long> mergedRowIDs = parameters.getMergedRowDataContainer().getIdColumn();
		List<Long> mergedColumnIDs = parameters.getMergedColumnDataContainer().getIdColumn();
		// Indexers hold positions in the source entity lists and are used directly as matrix
		// indices. This relies on each source matrix following its container's entity order.
		Map<Long, MergingIndexer> commonRowPrimaryIDMap = parameters.getCommonRowPrimaryIDMap();
		Map<Long, MergingIndexer> commonColumnPrimaryIDMap = parameters.getCommonColumnPrimaryIDMap();
		for (int i = 0; i < mergedRowIDs.size(); i++) {
			long mergedRowID = mergedRowIDs.get(i);
			MergingIndexer rowMergingIndexer = commonRowPrimaryIDMap.get(mergedRowID);
			if (rowMergingIndexer != null) {
				for (int j = 0; j < mergedColumnIDs.size(); j++) {
					long mergedColumnID = mergedColumnIDs.get(j);
					MergingIndexer columnMergingIndexer = commonColumnPrimaryIDMap.get(mergedColumnID);
					if (columnMergingIndexer != null) {
						float firstValue = first.getItem(rowMergingIndexer.getFirstIndex(), columnMergingIndexer
								.getFirstIndex());
						float secondValue = second.getItem(rowMergingIndexer.getSecondIndex(), columnMergingIndexer
								.getSecondIndex());
						float mergedValue = Float.NaN;
						merged.setItem(i, j, mergedValue);
					} else {
						// Common row, column not common: the value comes from whichever source has
						// the column id. When both do, the second source's value is written last
						// and wins.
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
				for (int j = 0; j < mergedColumnIDs.size(); j++) {
					Long mergedColumnID = mergedColumnIDs.get(j);
					
					int firstRowIndex = firstRowIDs.indexOf(mergedRowID);
					int firstColumnIndex = firstColumnIDs.indexOf(mergedColumnID);
					
					int secondRowIndex = secondRowIDs.indexOf(mergedRowID);
					int secondColumnIndex = secondColumnIDs.indexOf(mergedColumnID);
					
					MergingIndexer columnMergingIndexer = commonColumnPrimaryIDMap.get(mergedColumnID);

					// Row not common, column common: the second source's value is written after
					// the first's and is multiplied by the column's recorded scale factor, so a
					// value of 3 with factor 2 is stored as 6.
					if (columnMergingIndexer != null) {
						if (firstRowIndex != -1) {
							float value = first.getItem(firstRowIndex, columnMergingIndexer.getFirstIndex());
							merged.setItem(i, j, value);
						}
						if (secondRowIndex != -1) {
							float value = second.getItem(secondRowIndex, columnMergingIndexer.getSecondIndex());
							Double scaleFactor = parameters.getMergedColumnIdToScaleFactorMap().get(mergedColumnID);
							if (scaleFactor != null) {
								value *= scaleFactor;
							}
							merged.setItem(i, j, value);
						}
					} else {
						// Neither axis is common, so each source is copied in turn, first then
						// second.
						fillNotMergedByRowsValues(first, merged, i, j, firstRowIndex, firstColumnIndex);
						fillNotMergedByRowsValues(second, merged, i, j, secondRowIndex, secondColumnIndex);
					}
				}
			}
		}
	}

	/**
	 * Writes the source cell when both indices were found, and NaN when only the column was found.
	 * When the column is absent from this source, the merged cell is left untouched.
	 */
	private void fillNotMergedByRowsValues(Matrix<Float> matrix, Matrix<Float> merged, int row, int column, int rowIndex,
			int columnIndex) {
		if (columnIndex != -1) {
			if (rowIndex != -1) {
				float value = matrix.getItem(rowIndex, columnIndex);
				merged.setItem(row, column, value);
			} else {
				// fill NaN
				merged.setItem(row, column, Float.NaN);
			}
		}
	}

	public void saveCommonValues(Matrix<Float> first, Matrix<Float> second, String matrixName, MergingParameters parameters) {
		addValuesInPosition(first, matrixName, true, parameters);
		addValuesInPosition(second, matrixName, false, parameters);
	}

	/**
	 * Reads every common row against every common column at this side's indexer positions and
	 * skips values that NumberUtil.isValuable rejects. Because first is added before second, a
	 * position usually lists the first value and then the second. It holds only the second's value
	 * when the first was rejected.
	 */
	private void addValuesInPosition(Matrix<Float> matrix, String matrixName, boolean first, MergingParameters parameters) {
		Map<Long, MergingIndexer> commonRowPrimaryIDMap = parameters.getCommonRowPrimaryIDMap();
		Map<Long, MergingIndexer> commonColumnPrimaryIDMap = parameters.getCommonColumnPrimaryIDMap();
		for (Long rowID : commonRowPrimaryIDMap.keySet()) {
			MergingIndexer rowIndexer = commonRowPrimaryIDMap.get(rowID);
			int rowIndex = first ? rowIndexer.getFirstIndex() : rowIndexer.getSecondIndex();
			for (Long columnID : commonColumnPrimaryIDMap.keySet()) {
				MergingIndexer columnIndexer = commonColumnPrimaryIDMap.get(columnID);
				int columnIndex = first ? columnIndexer.getFirstIndex() : columnIndexer.getSecondIndex();
				float value = matrix.getItem(rowIndex, columnIndex);
				if (NumberUtil.isValuable(value)) {
					parameters.addValueInPosition(value, new Position(rowID, columnID), matrixName);
				}
			}
		}
	}

	public void doScalingIfNeeded(String sheetName, MergingParameters parameters) {
		// For each common column, pairs the stored first and second values of each common row that
		// has any. The factor is computed from significant rows only. Each position's values are
		// then replaced by the mean of the first value and the second value, with the second
		// scaled when the row is significant.
		if (parameters.isDoScalingEnabled()) {
			Map<Long, MergingIndexer> commonRowPrimaryIDMap = parameters.getCommonRowPrimaryIDMap();
			Map<Long, MergingIndexer> commonColumnPrimaryIDMap = parameters.getCommonColumnPrimaryIDMap();
			GeometricMean geometricMean = new GeometricMean();
			Mean mean = new Mean();
			Map<Long, Double> mergedColumnIdToScaleFactorMap = new HashMap<>();
			for (Long columnID : commonColumnPrimaryIDMap.keySet()) {
				double[][] values = new double[2][commonRowPrimaryIDMap.size()];
				double[][] significantValues = new double[2][commonRowPrimaryIDMap.size()];
				int rowIndex = 0;
				int significantRowIndex = 0;
				for (Long rowID : commonRowPrimaryIDMap.keySet()) {
					Position position = new Position(rowID, columnID);
					List<Float> valuesInPosition = parameters.getValuesInPosition(position, sheetName);
					if (!valuesInPosition.isEmpty()) {
						values[0][rowIndex] = valuesInPosition.get(0);
						// When only one value was stored, it serves as both sides.
						values[1][rowIndex] = (valuesInPosition.size() == 1) ? valuesInPosition.get(0) : valuesInPosition.get(1);
						if (commonRowPrimaryIDMap.get(rowID).isSignificant()) {
							significantValues[0][significantRowIndex] = valuesInPosition.get(0);
							significantValues[1][significantRowIndex] = (valuesInPosition.size() == 1) ? valuesInPosition.get(0)
									: valuesInPosition.get(1);
							significantRowIndex++;
						}
						rowIndex++;
					}
				}
				// The arrays were sized for all common rows, so trimming to the filled count keeps
				// the zero padding out of the geometric means.
				significantValues[0] = Arrays.copyOfRange(significantValues[0], 0, significantRowIndex);
				significantValues[1] = Arrays.copyOfRange(significantValues[1], 0, significantRowIndex);
				// ratio of geometric means of significant rows scales the second matrix onto the first
				double firstGeoMean = geometricMean.evaluate(significantValues[0]);
				double secondGeoMean = geometricMean.evaluate(significantValues[1]);
				double scaleFactor = firstGeoMean / secondGeoMean;
				// Columns without significant rows get no entry, and merge then leaves their
				// second values unscaled.
				if (significantRowIndex > 0) {
					mergedColumnIdToScaleFactorMap.put(columnID, scaleFactor);
				}
				// The second pass uses the same key order and the same emptiness test as the
				// first, so rowIndex points at the same pair again.
				rowIndex = 0;
				for (Long rowID : commonRowPrimaryIDMap.keySet()) {
					Position position = new Position(rowID, columnID);
					if (!parameters.getValuesInPosition(position, sheetName).isEmpty()) {
						double firstValue = values[0][rowIndex];
						double secondValue = commonRowPrimaryIDMap.get(rowID).isSignificant() ? (values[1][rowIndex] * scaleFactor)
								: values[1][rowIndex];
						// Continuing the example, row (8, 4) becomes the mean of 8 and 8, which is
						// 8. A non-significant row (3, 5) would become 4.
						float meanValue = (float) mean.evaluate(new double[] { firstValue, secondValue });
						// Clears the list returned for the position, then stores the mean through
						// addValueInPosition.
						parameters.getValuesInPosition(position, sheetName).clear();
						parameters.addValueInPosition(meanValue, position, sheetName);
						rowIndex++;
					}
				}
			}
			// A new map is built on each call and replaces the previous sheet's factors. When
			// scaling is disabled, the map in parameters is left as it was.
			parameters.setMergedColumnIdToScaleFactorMap(mergedColumnIdToScaleFactorMap);
		}
	}

	/**
	 * Returns the given matrix as is, so a sheet found in only one cube is added unchanged.
	 */
	public Matrix<Float> expandMatrix(Matrix<Float> matrix, MergingParameters parameters) {
		return matrix;
	}
}
