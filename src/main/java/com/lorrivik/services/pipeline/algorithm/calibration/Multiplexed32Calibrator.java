/*
 * Rescales multiplexed intensity data so that every set of columns is expressed on the scale of
 * one baseline set. calibrate first averages, per row, the reference lanes of each set index,
 * taking the reference lanes from the experiment's first calibration parameter. Then, for each
 * non-baseline set, it divides that set's columns row by row by the set's own reference average
 * and multiplies them by the baseline set's reference average. Results are written into the matrix
 * read from the default sheet, so baseline columns keep the values they were read with.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneSampleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Multiplexed32Calibrator extends AbstractCalibrator {

    /**
     * Instantiates a new Multiplexed 32 calibration.
     *
     * @param experiment the experiment
     */
    public Multiplexed32Calibrator(Experiment experiment) {
        super(experiment);
    }

    /**
     * Calibrate.
     *
     * @param dataCube the data cube
     */
    @Override
    public float[][] calibrate(DataCube dataCube) {
        DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[][] normalizedMatrix = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

        Map<Long, CalibrationResult> setIndexToSubcodeResultMap = new HashMap<>();

        int setCount = experiment.getSetCount();
        // Only the first calibration parameter is used: its baseline number picks the set whose
        // averages become the common scale, and its lane samples define the reference lanes.
        CalibrationParameter calibrationParameter = ExperimentUtil.getCalibrationParameters(experiment).get(0);
        final long baseIndex = calibrationParameter.getBaselineNumber();

        // Lane ids are collected so that each set's subcode samples can be matched to reference
        // lanes by lane rather than by sample identity.
        Set<Long> laneIds = new HashSet<>();
        for (LaneSample sample:CalibrationParameterUtil.getLaneSamples(calibrationParameter)){
            laneIds.add(sample.getLane().getId());
        }

        //calculate average values by row for subcodes
        List<Lane> experimentLanes = ExperimentUtil.getLanes(experiment);
        List<LaneSample> experimentLaneSamples = LaneSampleUtil.getLaneSamples(experimentLanes);
        for (int i=0; i<setCount; i++){
            List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(experimentLaneSamples, true, i);
            List<LaneSample> referenceSamples = new ArrayList<>();
            for (LaneSample sample: subcodeSamples) {
                if (laneIds.contains(sample.getLane().getId())) {
                    referenceSamples.add(sample);
                }
            }
            float[][] trimmedMatrix = DataCubeUtil.getDataCubeData(dataCube, referenceSamples, MatrixName.DEFAULT_SHEET.getName());
            // Set indexes are stored as longs so they match the long set indexes read from the
            // column annotations below.
            setIndexToSubcodeResultMap.put((long) i,
                    CalibrationResult.builder()
                            .averages(avg(trimmedMatrix))
                            .calibrationType(calibrationParameter.getCalibrationType())
                            .build());
        }

        // base is null when the baseline number is not one of the indexes 0 to setCount-1 averaged
        // above.
        CalibrationResult base = setIndexToSubcodeResultMap.get(baseIndex);
        long[] setIndexes = getSetIndexes(columnsInfo.getEntities());

        for (long groupIndex : setIndexes) {
            // The baseline set is skipped, so its columns keep their original values.
            if (groupIndex != baseIndex) {
                //select matrix of group
                int[] normIndexes = getSetElementIndexes(groupIndex, columnsInfo.getEntities());
                float[][] groupMatrix = DataCubeUtil.getDataCubeData(dataCube, normIndexes, MatrixName.DEFAULT_SHEET.getName());
                float[] baseForRatio = setIndexToSubcodeResultMap.get(groupIndex).getAverages();
                for (int i = 0; i < groupMatrix.length; i++) {
                    for (int j = 0; j < groupMatrix[i].length; j++) {
                        // Dividing by the set's own reference average turns each value into a
                        // ratio to that reference; under float division a zero average yields
                        // infinity or NaN.
                        groupMatrix[i][j] =  groupMatrix[i][j] / baseForRatio[i];
                    }
                }
                float[] baseForNormalize = base.getAverages();
                for (int i = 0; i < normalizedMatrix.length; i++) {
                    int count = 0;
                    for (int index : normIndexes) {
                        // count walks the extracted columns in step with normIndexes, mapping each
                        // one back to its position in the full matrix. Example: value 200, set
                        // reference average 100 and baseline average 150 give 200 / 100 * 150 =
                        // 300.
                        normalizedMatrix[i][index] = groupMatrix[i][count] * baseForNormalize[i];
                        count++;
                    }
                }
            }
        }
        return normalizedMatrix;
    }
}
