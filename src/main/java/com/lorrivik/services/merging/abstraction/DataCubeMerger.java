/*
 * Merges two data cubes by merging rows, then columns, then each sheet both cubes share, and
 * finally widening sheets found in only one cube to the merged shape. The merging parameters carry
 * state between these steps: the original row and column ID lists, the common ID maps and merged
 * containers from the row and column merges, saved common values and per-column scale factors. The
 * order matters, since matrix merging reads the merged containers and common maps written by the
 * earlier steps, and scaling reads values saved just before it.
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

/**
 * Merging algorithm of two data cubes.
 *
 */
public class DataCubeMerger implements Mergeable<DataCube<AnnotationEntity, AnnotationEntity>, MergingParameters> {

    private final Matchable<AnnotationEntity> rowMatcher;
    private final Matchable<AnnotationEntity> columnMatcher;

    private final Mergeable<AnnotationEntity, MergingParameters> rowEntityMerger;
    private final Mergeable<AnnotationEntity, MergingParameters> columnEntityMerger;

    public DataCubeMerger(Matchable<AnnotationEntity> rowMatcher,
                          Matchable<AnnotationEntity> columnMatcher,
                          Mergeable<AnnotationEntity, MergingParameters> rowEntityMerger,
                          Mergeable<AnnotationEntity, MergingParameters> columnEntityMerger) {
        this.rowMatcher = rowMatcher;
        this.columnMatcher = columnMatcher;
        this.rowEntityMerger = rowEntityMerger;
        this.columnEntityMerger = columnEntityMerger;
    }

    @Override
    public DataCube<AnnotationEntity, AnnotationEntity> merge(DataCube<AnnotationEntity, AnnotationEntity> first, DataCube<AnnotationEntity, AnnotationEntity> second, MergingParameters parameters) {
        DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube = new DataCube();

        // The original ID lists let matrix code find where a given ID sits in each input cube.
        parameters.setFirstRowIDs(first.getRowsInfo().getIdColumn());
        parameters.setSecondRowIDs(second.getRowsInfo().getIdColumn());
        parameters.setFirstColumnIDs(first.getColumnsInfo().getIdColumn());
        parameters.setSecondColumnIDs(second.getColumnsInfo().getIdColumn());

        DataContainerMerger rowsInfoMerger = new DataContainerMerger(rowMatcher, rowEntityMerger, DataContainerType.ROW);
        DataContainer<AnnotationEntity> mergedRowsInfo = rowsInfoMerger.merge(first.getRowsInfo(), second.getRowsInfo(), parameters);
        mergedDataCube.setRowsInfo(mergedRowsInfo);

        // Stored for DataMatrixMerger, which sizes merged matrices and reads merged row IDs from
        // it.
        parameters.setMergedRowDataContainer(mergedRowsInfo);

        DataContainerMerger columnsInfoMerger = new DataContainerMerger(columnMatcher, columnEntityMerger, DataContainerType.COLUMN);
        DataContainer<AnnotationEntity> mergedColumnsInfo = columnsInfoMerger.merge(first.getColumnsInfo(), second.getColumnsInfo(), parameters);
        mergedDataCube.setColumnsInfo(mergedColumnsInfo);

        parameters.setMergedColumnDataContainer(mergedColumnsInfo);

        addMergedMatrices(mergedDataCube, first, second, parameters);
        return mergedDataCube;
    }

    private void addMergedMatrices(DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube,
                                   DataCube<AnnotationEntity, AnnotationEntity> first,
                                   DataCube<AnnotationEntity, AnnotationEntity> second,
                                   MergingParameters parameters) {
        Set<String> firstSheetNames = first.getSheetNames();
        Set<String> secondSheetNames = second.getSheetNames();

        // Names present in both cubes, in the first cube's sheet-name iteration order.
        List<String> commonSheetNames = new ArrayList<>();
        for (String name : firstSheetNames) {
            if (secondSheetNames.contains(name)) {
                commonSheetNames.add(name);
            }
        }

        DataMatrixMerger matrixMerger = new DataMatrixMerger();
        for (String name : commonSheetNames) {

            Matrix<Float> firstMatrix = first.getSheet(name);
            Matrix<Float> secondMatrix = second.getSheet(name);
            // Values at common row/column positions must be saved before scaling, which reads them
            // and replaces them with averages.
            matrixMerger.saveCommonValues(firstMatrix, secondMatrix, name, parameters);

            // Before scaling any sheet, whatever its name, the default common values are pointed
            // at the default sheet's saved values.
            parameters.setDefaultCommonValuesMap(parameters.getCommonValuesForSheet(MatrixName.DEFAULT_SHEET.getName()));
            matrixMerger.doScalingIfNeeded(name, parameters);

            // After the default sheet is scaled, its scale factors and its now-averaged common
            // values are kept as the defaults.
            if (name.equals(MatrixName.DEFAULT_SHEET.getName())) {
                parameters.setDefaultMergedColumnIdToScaleFactorMap(parameters.getMergedColumnIdToScaleFactorMap());
                parameters.setDefaultCommonValuesMap(parameters.getCommonValuesForSheet(MatrixName.DEFAULT_SHEET.getName()));
            }
            // The merge multiplies second-cube values in common columns by the factors from the
            // most recent scaling call.
            Matrix<Float> mergedMatrix = matrixMerger.merge(firstMatrix, secondMatrix, parameters);

            mergedDataCube.addSheet(name, mergedMatrix);
        }

        // The first cube's own sheets are added before the second's; each is expanded with the
        // first or second original ID lists, as the flag selects.
        addExpandedSheets(mergedDataCube, first, commonSheetNames, matrixMerger, parameters, true);
        addExpandedSheets(mergedDataCube, second, commonSheetNames, matrixMerger, parameters, false);
    }

    private void addExpandedSheets(DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube,
                                   DataCube<AnnotationEntity, AnnotationEntity> dataCube,
                                   List<String> commonSheetNames,
                                   DataMatrixMerger matrixMerger,
                                   MergingParameters parameters,
                                   boolean takeFirst) {
        // Sizes come from the already merged containers, so every expanded sheet has the merged
        // cube's row and column count.
        for (String name : dataCube.getSheetNames()) {
            if (!commonSheetNames.contains(name)) {
                Matrix<Float> matrix = dataCube.getSheet(name);

                mergedDataCube.addSheet(name, matrixMerger.expandMatrix(
                        matrix,
                        mergedDataCube.getRowsInfo().getIdColumn(),
                        mergedDataCube.getColumnsInfo().getIdColumn(),
                        parameters,
                        takeFirst));
            }
        }
    }
}
