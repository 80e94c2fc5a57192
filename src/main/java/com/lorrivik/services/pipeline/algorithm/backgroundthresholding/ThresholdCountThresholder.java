/*
 * Applies a user-defined threshold count to a data cube and records how many values pass it, per
 * sample and per probe. doBackgroundThresholding reads the experiment's background parameters.
 * When the first one is an enabled ThresholdCountValue parameter, it passes the value of the first
 * enabled such parameter to performTresholding; otherwise the cube is returned unchanged.
 * performTresholding calls the inherited doThresholding on the default and raw arrays, counts
 * values above the threshold in both, and builds a new cube with the default data, a constant
 * background sheet, the raw sheet and any SNV sheets. It also rewrites the experiment's stored RAW
 * cube on disk.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundthresholding;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;

import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

import static com.lorrivik.model.ExperimentDataKind.RAW;
import static com.lorrivik.services.util.BackgroundThresholdUtil.getProbesAboveThreshold;
import static com.lorrivik.services.util.BackgroundThresholdUtil.getRecordIDsCount;
import static com.lorrivik.services.util.BackgroundThresholdUtil.getSamplesAboveThreshold;
import static com.lorrivik.services.util.CodesetUtil.getAnalyteTypeDetailsList;
import static com.lorrivik.services.util.ExperimentUtil.getBackgroundParameters;

public class ThresholdCountThresholder extends AbstractThresholder {

    public ThresholdCountThresholder(Experiment experiment) {
        super(experiment);
    }

    @Override
    public DataCube doBackgroundThresholding(DataCube dataCube) {
        List<BackgroundParameter> backgroundParameters = getBackgroundParameters(experiment);

        // Only the first parameter decides whether thresholding runs at all, and an empty list
        // throws at get(0). An enabled ThresholdCountValue parameter later in the list is ignored
        // if the first one is of another type or disabled.
        if (isThresholdCountValueEnabled(backgroundParameters.get(0))) {
            Codeset codeset = experiment.getSingleCodeset();
            List<AnalyteTypeDetails> analyteTypeList = getAnalyteTypeDetailsList(codeset);

            // The loop returns on the first match, so with several enabled ThresholdCountValue
            // parameters only the first one's value is applied.
            for (BackgroundParameter parameter : backgroundParameters) {
                if (isThresholdCountValueEnabled(parameter)) {
                    // perProbe is true for cross-RLF or multiplexed experiments and chooses how
                    // both the record IDs and their count are gathered from the analyte types.
                    boolean perProbe = experiment.isCrossRLF() || experiment.isMultiplexed();
                    List<Long> recordIDsToApply = getRecordIDsToApply(analyteTypeList, perProbe);
                    Integer recordIDsCount = getRecordIDsCount(analyteTypeList, perProbe);
                    return performTresholding(dataCube, parameter.getUserDefinableValue(), recordIDsToApply, recordIDsCount);
                }
            }
        }

        return dataCube;
    }

    public DataCube performTresholding(DataCube dataCube, float userDefinedValue, List<Long> recordIDsToApply, int recordIDsCount) {
        Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
        float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        float[][] rawData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());

        // Every cell holds userDefinedValue. The shape comes from the default sheet, whose first
        // row sets the column count, so that sheet needs at least one row.
        float[][] backgroundThresholdingMatrix = new float[defaultData.length][defaultData[0].length];

        for (int i = 0; i < defaultData.length; i++) {
            for (int j = 0; j < defaultData[i].length; j++) {
                backgroundThresholdingMatrix[i][j] = userDefinedValue;
            }
        }

        // The cube's ID column must be an ArrayLongList, or this cast throws ClassCastException.
        List<Long> allIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();

        boolean perProbe = experiment.isCrossRLF() || experiment.isMultiplexed();

        doThresholding(allIDs, recordIDsToApply, defaultData, rawData, userDefinedValue);

        // Counts are taken after doThresholding has been called on the same rawData and
        // defaultData arrays; the probe counts additionally receive recordIDsCount.
        float[] rawSamplesAboveThreshold = getSamplesAboveThreshold(rawData, userDefinedValue, allIDs, recordIDsToApply);
        float[] normalizedSamplesAboveThreshold = getSamplesAboveThreshold(defaultData, userDefinedValue, allIDs, recordIDsToApply);
        float[] rawProbesAboveThreshold = getProbesAboveThreshold(rawData, userDefinedValue, allIDs, recordIDsToApply, recordIDsCount);
        float[] normalizedProbesAboveThreshold = getProbesAboveThreshold(defaultData, userDefinedValue, allIDs, recordIDsToApply, recordIDsCount);

        final DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
        probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundThresholdingMatrix));
        // The raw sheet attached here is the Matrix taken from the input cube at the start, not
        // the rawData array passed to doThresholding.
        probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);

        // Any of these SNV sheets may be null; addSheetIfExists carries over only the ones that
        // are present.
        Matrix<Float> snvLog2FCMatrix = dataCube.getSheet(MatrixName.SNV_LOG2FC_SHEET.getName());
        Matrix<Float> snvCIHighMatrix = dataCube.getSheet(MatrixName.SNV_CI_HIGH_SHEET.getName());
        Matrix<Float> snvCILowMatrix = dataCube.getSheet(MatrixName.SNV_CI_LOW_SHEET.getName());
        Matrix<Float> snvPValueMatrix = dataCube.getSheet(MatrixName.SNV_P_VALUE_SHEET.getName());
        Matrix<Integer> snvDetectionCallMatrix = dataCube.getSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName());

        addSheetIfExists(probeDataCube, snvLog2FCMatrix, MatrixName.SNV_LOG2FC_SHEET);
        addSheetIfExists(probeDataCube, snvCIHighMatrix, MatrixName.SNV_CI_HIGH_SHEET);
        addSheetIfExists(probeDataCube, snvCILowMatrix, MatrixName.SNV_CI_LOW_SHEET);
        addSheetIfExists(probeDataCube, snvPValueMatrix, MatrixName.SNV_P_VALUE_SHEET);
        addSheetIfExists(probeDataCube, snvDetectionCallMatrix, MatrixName.SNV_DETECTION_CALL_SHEET);

        DataCubeService.copyAttributes(dataCube, probeDataCube);

        // Normalized sample counts go to the returned cube, while normalized probe counts are
        // written into the input cube through updateNormalizedData.
        setDataToDataCube(probeDataCube, normalizedSamplesAboveThreshold);
        updateNormalizedData(dataCube, normalizedProbesAboveThreshold);

        // The RAW cube is read from its stored file, given the raw sample and probe counts, and
        // saved back to the same path, so the stored file changes on every call that reaches here.
        String pathToDataCube = DataCubeService.getPathToDataCube(experiment, RAW);
        DataCube rawDataCube = DataCubeService.readDataCube(FileUtil.getActualFile(pathToDataCube), experiment, RAW);

        setDataToDataCube(rawDataCube, rawSamplesAboveThreshold);
        updateLaneSamples(rawDataCube, rawProbesAboveThreshold);

        DataCubeService.saveDataCube(rawDataCube, pathToDataCube);

        return probeDataCube;
    }

    private void addSheetIfExists(DataCube dataCube, Matrix matrix, MatrixName matrixName) {
        if (matrix != null) {
            dataCube.addSheet(matrixName.getName(), matrix);
        }
    }

    private boolean isThresholdCountValueEnabled(BackgroundParameter backgroundParameter) {
        return backgroundParameter.getType() == BackgroundType.ThresholdCountValue && backgroundParameter.isEnabled();
    }
}
