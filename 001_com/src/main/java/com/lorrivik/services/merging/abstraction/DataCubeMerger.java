/*
 * Merges two data cubes of annotation entities: rows first, then columns, each through a
 * DataContainerMerger built with that axis's matcher and entity merger, and the sheets last.
 * MergingParameters is the shared state. This class stores both cubes' id lists and the merged
 * containers in it, DataContainerMerger adds the common id maps, and DataMatrixMerger reads all of
 * them, so the steps must run in this order. Sheets present in both cubes are combined cell by
 * cell, and sheets found in only one cube go through expandMatrix.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DataCubeMerger implements Mergeable<DataCube<AnnotationEntity, AnnotationEntity>, MergingParameters> {

	private final Matchable<AnnotationEntity> rowMatcher;
	private final Matchable<AnnotationEntity> columnMatcher;
	private final Mergeable<AnnotationEntity, MergingParameters> rowEntityMerger;
	private final Mergeable<AnnotationEntity, MergingParameters> columnEntityMerger;

	public DataCubeMerger(Matchable<AnnotationEntity> rowMatcher, Matchable<AnnotationEntity> columnMatcher,
						  Mergeable<AnnotationEntity, MergingParameters> rowEntityMerger,
						  Mergeable<AnnotationEntity, MergingParameters> columnEntityMerger) {
		this.rowMatcher = rowMatcher;
		this.columnMatcher = columnMatcher;
		this.rowEntityMerger = rowEntityMerger;
		this.columnEntityMerger = columnEntityMerger;
	}

	@Override
	public DataCube<AnnotationEntity, AnnotationEntity> merge(DataCube<AnnotationEntity, AnnotationEntity> first,
			DataCube<AnnotationEntity, AnnotationEntity> second, MergingParameters parameters) {

		DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube = new DataCube<>();
		// Source id lists are stored before any merge so that DataMatrixMerger can find a merged
		// id's index in each source with indexOf.
		parameters.setFirstRowIDs(first.getRowsInfo().getIdColumn());
		parameters.setSecondRowIDs(second.getRowsInfo().getIdColumn());
		parameters.setFirstColumnIDs(first.getColumnsInfo().getIdColumn());
		parameters.setSecondColumnIDs(second.getColumnsInfo().getIdColumn());
		
		DataContainerMerger rowsInfoMerger = new DataContainerMerger(rowMatcher, rowEntityMerger, DataContainerType.ROW);

		DataContainer<AnnotationEntity> mergedRowsInfo = rowsInfoMerger.merge(first.getRowsInfo(), second.getRowsInfo(),
																			  parameters);
		mergedDataCube.setRowsInfo(mergedRowsInfo);
		// DataMatrixMerger takes the merged row ids and the merged matrix height from this
		// container.
		parameters.setMergedRowDataContainer(mergedRowsInfo);

		DataContainerMerger columnsInfoMerger = new DataContainerMerger(columnMatcher, columnEntityMerger, DataContainerType.COLUMN);

		DataContainer<AnnotationEntity> mergedColumnsInfo = columnsInfoMerger.merge(first.getColumnsInfo(),
				second.getColumnsInfo(), parameters);
		mergedDataCube.setColumnsInfo(mergedColumnsInfo);
		parameters.setMergedColumnDataContainer(mergedColumnsInfo);

		// This runs last because it needs the common row and column maps and both merged
		// containers set above.
		addMergedMatrices(mergedDataCube, first, second, parameters);

		return mergedDataCube;
	}

	private void addMergedMatrices(DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube, DataCube<AnnotationEntity, AnnotationEntity> first,
			DataCube<AnnotationEntity, AnnotationEntity> second, MergingParameters parameters) {
		Set<String> firstSheetNames = first.getSheetNames();
		Set<String> secondSheetNames = second.getSheetNames();
		List<String> commonSheetNames = new ArrayList<>();
		// Common sheets are processed in the iteration order of the first cube's sheet names.
		for (String name : firstSheetNames) {
			if (secondSheetNames.contains(name)) {
				commonSheetNames.add(name);
			}
		}
		DataMatrixMerger matrixMerger = new DataMatrixMerger();
		for (String name : commonSheetNames) {
			Matrix<Float> firstMatrix = first.getSheet(name);
			Matrix<Float> secondMatrix = second.getSheet(name);
			// Common-cell values are saved into parameters before scaling, because
			// doScalingIfNeeded reads them from there.
			matrixMerger.saveCommonValues(firstMatrix, secondMatrix, name, parameters);
			// Default-sheet common values are read after each sheet's values are saved, and again
			// after scaling when this is the default sheet, so that second read follows the
			// rewrite doScalingIfNeeded makes.
			parameters.setDefaultCommonValuesMap(parameters.getCommonValuesForSheet(MatrixName.DEFAULT_SHEET.getName()));
			matrixMerger.doScalingIfNeeded(name, parameters);
			if (name.equals(MatrixName.DEFAULT_SHEET.getName())) {
				// Only the default sheet's scale factors are copied to the default map. When
				// scaling is on, doScalingIfNeeded replaces the current map for every sheet, and
				// the merge below uses the current one.
				parameters.setDefaultMergedColumnIdToScaleFactorMap(parameters.getMergedColumnIdToScaleFactorMap());
				parameters.setDefaultCommonValuesMap(parameters.getCommonValuesForSheet(MatrixName.DEFAULT_SHEET.getName()));
			}
			Matrix<Float> mergedMatrix = matrixMerger.merge(firstMatrix, secondMatrix, parameters);
			mergedDataCube.addSheet(name, mergedMatrix);
		}
		// A name cannot be unique to both cubes, since it would then be common, so the two passes
		// add distinct sheets, the first cube's before the second's.
		addExpandedSheets(mergedDataCube, first, commonSheetNames, matrixMerger, parameters);
		addExpandedSheets(mergedDataCube, second, commonSheetNames, matrixMerger, parameters);
	}

	private void addExpandedSheets(DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube,
			DataCube<AnnotationEntity, AnnotationEntity> dataCube, List<String> commonSheetNames, DataMatrixMerger matrixMerger,
			MergingParameters parameters) {
		for (String name : dataCube.getSheetNames()) {
			if (!commonSheetNames.contains(name)) {
				Matrix<Float> firstMatrix = dataCube.getSheet(name);
				mergedDataCube.addSheet(name, matrixMerger.expandMatrix(firstMatrix, parameters));
			}
		}
	}

}
