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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegularCalibrator extends AbstractCalibrator{
    public RegularCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[][] normalizedMatrix = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        Map<Long, CalibrationResult> setIndexToSubcodeResultMap = new HashMap<>();
        // When no parameter has the baseline flag set, the first set is the baseline, as the
        // calibration page marks it.
        Long baseIndex = null;

        // 0. Get calibration parameters
        for(CalibrationParameter parameter : ExperimentUtil.getCalibrationParameters(experiment)){
            // 1. Exclude parameters of analyte type SNV
            if(parameter.getAnalyteType() == AnalyteType.SNV) continue;

            // 2. For each calibration parameter get the corresponding lane samples
            List<LaneSample> laneSamples = CalibrationParameterUtil.getLaneSamples(parameter);

            // 3. Get the trimmed matrix
            float[][] trimmedMatrix = DataCubeUtil.getDataCubeData(dataCube, laneSamples, MatrixName.DEFAULT_SHEET.getName());

            // 4. Map: set number => averages of the trimmed data matrix
            setIndexToSubcodeResultMap.put(parameter.getSubcodeNumber(), CalibrationResult.builder()
                    .averages(avg(trimmedMatrix))
                    .calibrationType(parameter.getCalibrationType())
                    .build());

            // 6. If current calibration parameter is basement
            if(parameter.isBaselineFlag() || baseIndex == null){
                // Save the set index indicated as basement, or the first set until a flagged one comes
                baseIndex = parameter.getSubcodeNumber();
            }
        }

        CalibrationResult base = setIndexToSubcodeResultMap.get(baseIndex);
        long[] setIndexes = getSetIndexes(columnsInfo.getEntities());

        // 7. Normalize the data cube
        for (long groupIndex : setIndexes) {
            // 7.1 Skip normalizing to basement calibrator set
            if (groupIndex == baseIndex) continue;

            // 7.2 Obtain the column indexes related to the current set
            int[] normIndexes = getSetElementIndexes(groupIndex, columnsInfo.getEntities());

            // 7.3 Obtain the subcode number related raw data matrix
            float[][] groupMatrix = DataCubeUtil.getDataCubeData(dataCube, normIndexes, MatrixName.DEFAULT_SHEET.getName());

            // 7.4 Normalize each value in the raw data matrix of the current set to the corresponding set averages
            float[] baseForRatio = setIndexToSubcodeResultMap.get(groupIndex).getAverages();
            for (int row = 0; row < groupMatrix.length; row++) {
                for (int col = 0; col < groupMatrix[row].length; col++) {
                    // Averages are per row, so each row is divided by that row's mean within its
                    // own set.
                    groupMatrix[row][col] /= baseForRatio[row];
                }
            }

            // 8. Set the normalized values
            float[] baseForNormalize = base.getAverages();
            for (int row = 0; row < normalizedMatrix.length; row++) {
                // Skip rows that have the analyte type "SNV"
                if (!DataCubeUtil.rowContainsAnalyteType(dataCube.getRowsInfo(), row, AnalyteType.SNV)) {
                    int count = 0;
                    for (int index : normIndexes) {
                        // The result is value / set average * baseline average. For example, 50 /
                        // 25 * 40 gives 80.
                        normalizedMatrix[row][index] = groupMatrix[row][count] * baseForNormalize[row];
                        count++;
                    }
                }
            }
        }

        return normalizedMatrix;
    }
}
