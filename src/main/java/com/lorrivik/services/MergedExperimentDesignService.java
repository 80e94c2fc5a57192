/*
 * Computes the average raw count of each codeset record in every merged experiment that has a
 * normalized data cube, and stores it on the record. populateStatisticValues first loads each
 * available cube with its experiment's single codeset, keeping both lists aligned by index.
 * calculateStatistic then trims each cube to the rows of the overlapped probes' records and the
 * columns of the given normalized data before averaging. The results are written into the record
 * entities in place; nothing is returned or saved here.
 */
package com.lorrivik.services;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class MergedExperimentDesignService {

    public void populateStatisticValues(List<Experiment> experiments, List<Probe> overlappedProbes, List<NormalizedData> normalizedDataList) {
        ExperimentDataKind dataKind = ExperimentDataKind.NORMALIZED;
        List<DataCube> dataCubes = new ArrayList<>();
        // codesets of the experiments whose data cubes were read, kept in the same order
        List<Codeset> codesets = new ArrayList<>();
        for (Experiment mergedExperiment : experiments) {
            String pathToDataCube = DataCubeService.getPathToDataCube(mergedExperiment, dataKind);
            // Experiments without a cube path are skipped, so positions in dataCubes need not
            // match positions in experiments.
            if (pathToDataCube != null) {
                File target = FileUtil.getActualFile(pathToDataCube);
                DataCube dataCube = DataCubeService.readDataCube(target, mergedExperiment, dataKind);
                dataCubes.add(dataCube);
                codesets.add(mergedExperiment.getSingleCodeset());
            }
        }

        for (int i = 0; i < dataCubes.size(); i++) {
            DataCube dataCube = dataCubes.get(i);
            Codeset codeset = codesets.get(i);
            calculateStatistic(dataCube, codeset, overlappedProbes, normalizedDataList);
        }
    }

    private void calculateStatistic(DataCube dataCube, Codeset codeset, List<Probe> overlappedProbes, List<NormalizedData> normalizedDataList) {
        // The cast assumes the id columns are ArrayLongList; any other list type throws
        // ClassCastException.
        ArrayLongList rowIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        ArrayLongList columnIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        ArrayLongList usedRowIDs = new ArrayLongList();
        ArrayLongList usedColumnIDs = new ArrayLongList();

        // Column ids keep the order of normalizedDataList and are added once per matching entry.
        for (NormalizedData normalizedData : normalizedDataList) {
            if (columnIDs.contains(normalizedData.getId())) {
                usedColumnIDs.add(normalizedData.getId());
            }
        }

        for (Probe probe : overlappedProbes) {
            for (CodesetRecord record : probe.getRecords()) {
                if (rowIDs.contains(record.getId())) {
                    usedRowIDs.add(record.getId());
                }
            }
        }

        // Row lookups below treat the position of an id in usedRowIDs as its row index in the
        // trimmed matrix.
        DataCube trimmedDataCube = dataCube.trim(usedRowIDs, usedColumnIDs);
        float[][] matrix = DataCubeService.getFloatMatrix(trimmedDataCube, MatrixName.RAW_DATA_SHEET.getName());

        for (CodesetRecord codesetRecord : codeset.getRecords()) {
            // With usedRowIDs [12, 7, 30], record 7 maps to row 1; records outside the overlapped
            // probes get -1 and keep their earlier average.
            int rowIndex = usedRowIDs.indexOf(codesetRecord.getId());
            if (rowIndex != -1) {
                float[] values = matrix[rowIndex];
                // Averages the record's values across the used columns only.
                float average = MathUtil.getAverage(values);
                codesetRecord.setAverageCount(average);
            }
        }
    }
}
