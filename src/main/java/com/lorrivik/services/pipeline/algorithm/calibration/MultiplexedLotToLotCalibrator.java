/*
 * Lot-to-lot calibration in which each calibration parameter names its own reference lane samples
 * and a subcode number, instead of having them selected by set index. Parameters are grouped by
 * batch id, and each one adds a row-average result under its subcode number. The parameter flagged
 * as baseline sets its batch's baseline subcode. The flagged baseline batch's baseline result
 * becomes the common scale, and every other column group is divided by its batch-and-subcode
 * average and multiplied by that scale. Rows holding SNV analytes are left as read.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Multiplexed lot to lot calibration.
 */
public class MultiplexedLotToLotCalibrator extends AbstractCalibrator {
    /**
     * Instantiates a new Multiplexed LT lt calibration.
     *
     * @param experiment the experiment
     */
    public MultiplexedLotToLotCalibrator(Experiment experiment) {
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
        for(CalibrationParameter parameter: ExperimentUtil.getCalibrationParameters(experiment)) {
            // The entry is created by the first parameter seen for a batch, with baseline index 0
            // and that parameter's batch baseline flag; flags on later parameters of the same
            // batch are ignored.
            batchParametersMap.putIfAbsent(parameter.getBatchId(),
                    new BatchParameters(new HashMap<>(), 0, parameter.isBatchBaselineFlag()));

            List<LaneSample> laneSamples = CalibrationParameterUtil.getLaneSamples(parameter);

            // Averages come from exactly the lane samples listed on this parameter, with no
            // filtering by lane or set.
            float[][] trimmedMatrix = DataCubeUtil.getDataCubeData(dataCube, laneSamples, MatrixName.DEFAULT_SHEET.getName());

            BatchParameters batchParameters = batchParametersMap.get(parameter.getBatchId());
            // Keyed by subcode number; a later parameter with the same subcode in the same batch
            // overwrites this result.
            batchParameters.getSetIndexToSubcodeResultMap().put(parameter.getSubcodeNumber(),
                    CalibrationResult.builder()
                            .averages(avg(trimmedMatrix))
                            .calibrationType(parameter.getCalibrationType())
                            .build());

            // If no parameter in a batch is flagged, the baseline index stays 0; if several are
            // flagged, the last one processed wins.
            if (parameter.isBaselineFlag()) {
                batchParameters.setBaseIndex(parameter.getSubcodeNumber());
            }
        }

        CalibrationResult baseCalibrationResult = getBaseCalibrationResult(batchParametersMap);

        for(String batchId:batchParametersMap.keySet()) {
            BatchParameters batchParameters = batchParametersMap.get(batchId);
            final long baseIndex = batchParameters.getBaseIndex();
            Map<Long, CalibrationResult> setIndexToSubcodeResultMap = batchParameters.getSetIndexToSubcodeResultMap();
            long[] setIndexes = getSetIndexes(columnsInfo.getEntities());

            for (long groupIndex : setIndexes) {
                if (!(groupIndex == baseIndex && batchParameters.isBaseBatch())) {
                    //select matrix of group
                    int[] normIndexes = getSetElementIndexes(groupIndex, batchId, columnsInfo.getEntities());
                    float[][] groupMatrix = DataCubeUtil.getDataCubeData(dataCube, normIndexes, MatrixName.DEFAULT_SHEET.getName());
                    // Column set indexes are looked up as subcode numbers, so every set present in
                    // the columns needs a parameter with that subcode in this batch; otherwise get
                    // returns null and getAverages throws.
                    float[] baseForRatio = setIndexToSubcodeResultMap.get(groupIndex).getAverages();
                    for (int row = 0; row < groupMatrix.length; row++) {
                        for (int col = 0; col < groupMatrix[row].length; col++) {
                            groupMatrix[row][col] = groupMatrix[row][col] / baseForRatio[row];
                        }
                    }

                    float[] baseForNormalize = baseCalibrationResult.getAverages();
                    for (int row = 0; row < normalizedMatrix.length; row++) {
                        // SNV rows keep their raw values in every column; the division above still
                        // runs for them, but its result is not written back.
                        if(!DataCubeUtil.rowContainsAnalyteType(dataCube.getRowsInfo(), row, AnalyteType.SNV)) {
                            int count = 0;
                            for (int index : normIndexes) {
                                // Example: a value of 50 with a batch-subcode average of 25 and a
                                // common baseline average of 40 becomes 50 / 25 * 40 = 80.
                                normalizedMatrix[row][index] = groupMatrix[row][count] * baseForNormalize[row];
                                count++;
                            }
                        }
                    }
                }
            }
        }

        return normalizedMatrix;
    }

    /**
     * Picks the baseline-subcode result of the first flagged batch in HashMap iteration order, or
     * throws RuntimeException when no batch is flagged.
     */
    private CalibrationResult getBaseCalibrationResult(Map<String, BatchParameters> batchParametersMap) {
        for(String batchId:batchParametersMap.keySet()) {
            BatchParameters batchParameters = batchParametersMap.get(batchId);
            if (batchParameters.isBaseBatch()){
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
