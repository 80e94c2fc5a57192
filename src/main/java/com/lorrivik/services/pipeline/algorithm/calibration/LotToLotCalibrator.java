/*
 * Brings every batch's columns onto the baseline batch's scale. For each calibration parameter,
 * the rows of the default sheet are averaged over that parameter's lane samples and stored under
 * its batch ID. Then, for each batch in the experiment's lanes, each value in that batch's columns
 * is divided by its own batch's row average and multiplied by the baseline's row average. A value
 * of 300 with a batch average of 200 and a baseline average of 100 becomes 150. SNV rows are left
 * as they are.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.CalibrationParameterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import static com.lorrivik.services.pipeline.algorithm.MatrixName.DEFAULT_SHEET;
import static com.lorrivik.services.util.DataCubeService.getFloatMatrix;
import static com.lorrivik.services.util.DataCubeUtil.getDataCubeData;
import static com.lorrivik.services.util.DataCubeUtil.rowContainsAnalyteType;
import static com.lorrivik.services.util.ExperimentUtil.getCalibrationParameters;
import static com.lorrivik.services.util.ExperimentUtil.getLanes;
import static com.lorrivik.services.util.LaneUtil.getUniqueBatchIds;

public class LotToLotCalibrator extends AbstractCalibrator {

    public LotToLotCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[][] normalizedMatrix = getFloatMatrix(dataCube, DEFAULT_SHEET.getName());
        Map<String, CalibrationResult> batchIdToSubcodeResultMap = new HashMap<>();
        // Stays null unless some parameter has the baseline flag, and base below is then null;
        // with several flagged parameters the last one wins.
        String baseSubcodeBatchId = null;

        for (CalibrationParameter parameter : getCalibrationParameters(experiment)) {
            List<LaneSample> laneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
            float[][] trimedMatrix = getDataCubeData(dataCube, laneSamples, DEFAULT_SHEET.getName());

            batchIdToSubcodeResultMap.put(parameter.getBatchId(),
                    CalibrationResult.builder()
                            .averages(avg(trimedMatrix))
                            .calibrationType(parameter.getCalibrationType())
                            .build());

            if (parameter.isBaselineFlag()) baseSubcodeBatchId = parameter.getBatchId();
        }

        CalibrationResult base = batchIdToSubcodeResultMap.get(baseSubcodeBatchId);
        List<String> uniqueBatchIds = getUniqueBatchIds(getLanes(experiment));

        for (String batchId : uniqueBatchIds) {
            int[] normIndexes = getSetElementIndexes(batchId, columnsInfo.getEntities());
            float[][] groupMatrix = getDataCubeData(dataCube, normIndexes, DEFAULT_SHEET.getName());
            // Each batch ID found in the lanes needs a matching calibration parameter, otherwise
            // this lookup returns null. A zero average yields infinite or NaN ratios under float
            // division.
            float[] baseForRatio = batchIdToSubcodeResultMap.get(batchId).getAverages();

            for (int i = 0; i < groupMatrix.length; i++) {
                for (int j = 0; j < groupMatrix[i].length; j++) {
                    groupMatrix[i][j] = groupMatrix[i][j] / baseForRatio[i];
                }
            }

            float[] baseForNormalize = base.getAverages();

            for (int i = 0; i < normalizedMatrix.length; i++) {
                boolean containsSNV = rowContainsAnalyteType(dataCube.getRowsInfo(), i, AnalyteType.SNV);
                if (containsSNV) continue;

                int index = 0;

                for (int normIndex : normIndexes) {
                    // groupMatrix holds the batch's columns in normIndexes order, so index walks
                    // it in step with the original column positions.
                    normalizedMatrix[i][normIndex] = groupMatrix[i][index] * baseForNormalize[i];
                    index = index + 1;
                }
            }
        }

        return normalizedMatrix;
    }

    /**
     * Batch-only overload; it calls equals on batchId, so annotations with a null batch ID simply
     * do not match.
     */
    protected int[] getSetElementIndexes(String batchId, List<ColumnAnnotation> columnAnnotations) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < columnAnnotations.size(); i++) {
            if (batchId.equals(columnAnnotations.get(i).getBatchId())) indexes.add((i));
        }
        return ArrayUtils.toPrimitive(indexes.toArray(new Integer[indexes.size()]));
    }
}
