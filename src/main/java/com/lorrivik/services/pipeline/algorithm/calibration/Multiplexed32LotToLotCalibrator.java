/*
 * Calibrates across lots as well as sets, with each calibration parameter describing one batch.
 * For each batch, the reference lanes of every set index are averaged per row. The batch flagged
 * as baseline supplies, at its baseline number, the row averages that every other batch and set is
 * scaled to. Each column group, identified by set index and batch id, is divided row by row by its
 * own batch-and-set reference average and multiplied by that common average. Only the baseline set
 * of the baseline batch is left as read. The common average can only be looked up after every
 * batch's averages are built, which is why the two loops in calibrate run in that order.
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
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type Multiplexed 32 lot to lot calibration.
 */
public class Multiplexed32LotToLotCalibrator extends AbstractCalibrator {

    /**
     * Instantiates a new Multiplexed 32 LT lt calibration.
     *
     * @param experiment the experiment
     */
    public Multiplexed32LotToLotCalibrator(Experiment experiment) {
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

        Map<String, BatchParameters> batchParametersMap = new HashMap<>();

        List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
        int setCount = experiment.getSetCount();
        // Entries are keyed by batch id, so a later parameter with the same batch id replaces the
        // earlier one.
        for(CalibrationParameter parameter:calibrationParameters) {
            Map<Long, CalibrationResult> setIndexToSubcodeResultMap = new HashMap<>();
            String batchId = parameter.getBatchId();

            // Reference lanes are specific to this batch's parameter.
            Set<Long> laneIds = new HashSet<>();
            for (LaneSample sample:CalibrationParameterUtil.getLaneSamples(parameter)){
                laneIds.add(sample.getLane().getId());
            }

            //calculate average values by row for subcodes
            List<Lane> experimentLanes = ExperimentUtil.getLanes(experiment);
            List<LaneSample> experimentLaneSamples = LaneSampleUtil.getLaneSamples(experimentLanes);
            for (int setIndex=0; setIndex<setCount; setIndex++){
                // Subcode samples are selected by batch id as well as set index, so each batch
                // averages only its own lanes.
                List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(experimentLaneSamples, setIndex, batchId);
                List<LaneSample> referenceSamples = new ArrayList<>();
                for (LaneSample sample: subcodeSamples) {
                    if (laneIds.contains(sample.getLane().getId())) {
                        referenceSamples.add(sample);
                    }
                }
                float[][] trimmedMatrix = DataCubeUtil.getDataCubeData(dataCube, referenceSamples, MatrixName.DEFAULT_SHEET.getName());
                setIndexToSubcodeResultMap.put((long)setIndex,
                        CalibrationResult.builder()
                                .averages(avg(trimmedMatrix))
                                .calibrationType(parameter.getCalibrationType())
                                .build());
            }
            // The baseline number and the batch baseline flag are stored alongside the averages so
            // that the scaling loop and getBaseCalibrationResult can read them per batch.
            batchParametersMap.put(batchId, new BatchParameters(setIndexToSubcodeResultMap,
                    parameter.getBaselineNumber(), parameter.isBatchBaselineFlag()));
        }

        // Resolved once, so every batch is scaled against the same reference row averages.
        CalibrationResult baseCalibrationResult = getBaseCalibrationResult(batchParametersMap);

        for(String batchId:batchParametersMap.keySet()) {
            BatchParameters batchParameters = batchParametersMap.get(batchId);
            final long baseIndex = batchParameters.getBaseIndex();
            Map<Long, CalibrationResult> setIndexToSubcodeResultMap = batchParameters.getSetIndexToSubcodeResultMap();
            long[] setIndexes = getSetIndexes(columnsInfo.getEntities());

            for (long groupIndex : setIndexes) {
                // In a non-baseline batch even the baseline set is rescaled, because its own
                // reference average comes from a different lot than the common one.
                if (!(groupIndex == baseIndex && batchParameters.isBaseBatch())) {
                    //select matrix of group
                    int[] normIndexes = getSetElementIndexes(groupIndex, batchId, columnsInfo.getEntities());
                    float[][] groupMatrix = DataCubeUtil.getDataCubeData(dataCube, normIndexes, MatrixName.DEFAULT_SHEET.getName());
                    // The divisor comes from this batch's own averages, so the same set index is
                    // divided by a different value in each batch.
                    float[] baseForRatio = setIndexToSubcodeResultMap.get(groupIndex).getAverages();
                    for (int i = 0; i < groupMatrix.length; i++) {
                        for (int j = 0; j < groupMatrix[i].length; j++) {
                            groupMatrix[i][j] = groupMatrix[i][j] / baseForRatio[i];
                        }
                    }
                    float[] baseForNormalize = baseCalibrationResult.getAverages();
                    for (int i = 0; i < normalizedMatrix.length; i++) {
                        int count = 0;
                        for (int index : normIndexes) {
                            // Example: a batch B, set 1 column reading 80, where B's set-1
                            // reference averages 40 and the common baseline averages 60, becomes
                            // 80 / 40 * 60 = 120.
                            normalizedMatrix[i][index] = groupMatrix[i][count] * baseForNormalize[i];
                            count++;
                        }
                    }
                }
            }
        }

        return normalizedMatrix;
    }

    /**
     * Returns the baseline-set averages of the first flagged batch that HashMap iteration reaches;
     * if several batches are flagged, which one wins is not fixed. Throws RuntimeException when no
     * batch is flagged, stopping calibration before any column is rescaled.
     */
    private CalibrationResult getBaseCalibrationResult(Map<String, BatchParameters> batchParametersMap) {
        for(String batchId:batchParametersMap.keySet()) {
            BatchParameters batchParameters = batchParametersMap.get(batchId);
            if (batchParameters.isBaseBatch()) {
                return batchParameters.getSetIndexToSubcodeResultMap().get(batchParameters.getBaseIndex());
            }
        }
        throw new RuntimeException("Base Calibration Result not found.");
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    private class BatchParameters {
        private Map<Long, CalibrationResult> setIndexToSubcodeResultMap;
        private long baseIndex;
        private boolean baseBatch;
    }
}
