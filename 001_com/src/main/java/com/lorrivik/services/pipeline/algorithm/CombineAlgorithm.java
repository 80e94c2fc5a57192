/*
 * Collapses the lane-sample columns of a normalized cube into one column per condition, storing
 * the geometric mean of included values, their spread and two error-model deviations. It first
 * adds lower and upper error-model deviation sheets to the input cube and then reads them back.
 * For each sorted condition it gathers that condition's NormalizedData, combines each row, and
 * raises the condition's QC flag if any lane is flagged. Every condition then gets a saved
 * CombinedData whose id is used to annotate the output columns. The output cube keeps the input
 * rows and inherits the input's attributes.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CombineAlgorithm extends BaseAlgorithm {

    private static final Logger logger = Logger.getLogger(CombineAlgorithm.class);
    /**
     * Width factor for the error-model bounds: the bounds are log(raw) ± 1.96·sd, and the
     * resulting log differences are divided by 1.96 again.
     */
    private static final float MULTIPLIER = 1.96f;
    public static final String ID = "probeCombine";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataCube execute(final DataCube dataCube, PluginParams algorithmParams) {
        final long startTime = System.currentTimeMillis();

        final DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        final DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        final DataContainer<CombineColumn> combineColumnsContainer = new IdentityDataContainer<>();
        // Mutates the input cube; it has to run before the two reads below, which fetch the sheets
        // it adds.
        addErrorModelStdDevSheets(dataCube);
        final float[][] resultSLStdDev = DataCubeService.getFloatMatrix(dataCube,
                MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName());
        final float[][] resultSUStdDev = DataCubeService.getFloatMatrix(dataCube,
                MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName());

        final List<NormalizedData> normalizedDataList = fetchNormalizedData();
        // Entries that share an id are overwritten, so the last one in the fetched list is kept.
        final Map<Long, NormalizedData> laneId2NormalizedData = new HashMap<>();
        for (NormalizedData normalizedData : normalizedDataList) {
            laneId2NormalizedData.put(normalizedData.getLane().getId(), normalizedData);
        }

        // The set removes duplicate conditions, and sorting then fixes the column order that flags
        // and all result matrices index by.
        final Set<Condition> conditionSet = new HashSet<>(fetchConditions());
        final List<Condition> conditions = sortConditions(new ArrayList<>(conditionSet));
        final boolean flags[] = new boolean[conditions.size()];

        // Output is [row][condition]; a condition with no lane samples is skipped below, so its
        // column keeps the default 0 values while it still receives a CombinedData.
        final float[][] combinedData = new float[dataCube.getRowCount()][flags.length];
        final float[][] combinedStdDevData = new float[dataCube.getRowCount()][flags.length];
        final float[][] errorModelSLStdDevData = new float[dataCube.getRowCount()][flags.length];
        final float[][] errorModelSUStdDevData = new float[dataCube.getRowCount()][flags.length];

        // iterate over condition
        for (int currentConditionIndex = 0; currentConditionIndex < conditions.size(); currentConditionIndex++) {
            final Condition condition = conditions.get(currentConditionIndex);
            final List<LaneSample> laneSamples = condition.getLanes();

            if (laneSamples.size() == 0) {
                continue;
            }
            final List<NormalizedData> conditionNormData = new ArrayList<>();
            // update flags and prepare condition NormalizedData list
            for (final LaneSample laneSample : laneSamples) {
                final NormalizedData normalizedData = laneId2NormalizedData.get(laneSample.getId());
                conditionNormData.add(normalizedData);
                // One lane flagged YES is enough to flag the whole condition.
                if (normalizedData.getNormQCFlag() != null && normalizedData.getNormQCFlag() == QCFlag.YES) {
                    flags[currentConditionIndex] = true;
                }
            }

            //get lanes normalized values
            final float[][] probeNormData = getDataCubeData(dataCube, MatrixName.DEFAULT_SHEET.getName(),
                    conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));

            final float[][] stdSLData = getDataCubeData(dataCube, MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName(),
                    conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));
            final float[][] stdSUData = getDataCubeData(dataCube, MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName(),
                    conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));

            // Reassigned for every row but depends only on column count, so after the loop it is
            // true exactly when the condition has more than one lane sample.
            boolean hasStdDev = false;

            // calculate combined values, std dev
            for (int i = 0; i < probeNormData.length; i++) {
                double result = 1;
                final float[] normalizedLanesValues = probeNormData[i];
                final float[] stdSLValues = stdSLData[i];
                final float[] stdSUValues = stdSUData[i];
                hasStdDev = normalizedLanesValues.length > 1; // we have std dev cause condition has > 1 lane
                // First pass counts the included values, so the exponent 1/count is known before
                // any multiplication.
                int count = 0;
                for (int j = 0; j < normalizedLanesValues.length; j++) {
                    final NormalizedData normalizedData = conditionNormData.get(j);
                    final float normalizedLanesValue = normalizedLanesValues[j];
                    if (!normalizedData.isExcluded() && NumberUtil.isValuable(normalizedLanesValue)) {
                        count++;
                    }
                }

                final float[] includedValues = new float[count];
                int included = 0;
                for (int j = 0; j < normalizedLanesValues.length; j++) {
                    final NormalizedData normalizedData = conditionNormData.get(j);
                    final float normalizedLanesValue = normalizedLanesValues[j];
                    if (!normalizedData.isExcluded() && NumberUtil.isValuable(normalizedLanesValue)) {
                        includedValues[included++] = normalizedLanesValue;
                        if (count != 0) {
                            // Geometric mean taken as a product of count-th roots, which avoids
                            // forming the full product: values 4 and 9 with count 2 give 2·3 = 6.
                            // With no included values the result stays 1.
                            result *= Math.pow(normalizedLanesValue, 1.0 / count);
                        } else {
                            result *= normalizedLanesValue;
                        }
                    }
                }
                combinedData[i][currentConditionIndex] = (float) result;
                if (hasStdDev) {
                    // Spread around the geometric mean needs at least two included values;
                    // otherwise it is NaN.
                    combinedStdDevData[i][currentConditionIndex] = count > 1
                            ? ExperimentUtil.getStandardDeviation(includedValues, result) : Float.NaN;
                    errorModelSLStdDevData[i][currentConditionIndex] = getStdDevToGroup(stdSLValues);
                    errorModelSUStdDevData[i][currentConditionIndex] = getStdDevToGroup(stdSUValues);
                } else {
                    // A single-lane condition has nothing to pool, so it copies the error-model
                    // values from that lane sample's column in the input annotations.
                    int index = getLaneSampleIndex(laneSamples.get(0).getId(), columnsInfo.getEntities());
                    combinedStdDevData[i][currentConditionIndex] = Float.NaN;
                    errorModelSLStdDevData[i][currentConditionIndex] = resultSLStdDev[i][index];
                    errorModelSUStdDevData[i][currentConditionIndex] = resultSUStdDev[i][index];
                }
            }

            // Multi-lane conditions get their CombinedData attached here; the loop below still
            // covers every condition.
            if(hasStdDev) {
                CombinedData data = condition.getCombinedData();
                if (data == null) {
                    data = new CombinedData(condition.getConditionName(), condition);
                }
                condition.setCombinedData(data);
            }
        }

        // Every sorted condition, empty ones included, ends with a CombinedData carrying its QC
        // flag.
        final ArrayList<CombinedData> combinedDataList = new ArrayList<>();
        for (int i = 0; i < conditions.size(); i++) {
            final Condition condition = conditions.get(i);
            CombinedData data = condition.getCombinedData();
            if (data == null) {
                data = new CombinedData(condition.getConditionName(), condition);
            }
            data.setQcFlag(flags[i] ? QCFlag.YES : QCFlag.NO);
            combinedDataList.add(data);
            condition.setCombinedData(data);
        }


        for (final CombinedData data : combinedDataList) {
            // Saved before its id is read for the column annotation.
            session.save(data);
            final CombineColumn combineColumn = new CombineColumn(data.getId(), data.getCondition().getId());
            combineColumn.setAllFields(data);
            combineColumnsContainer.addEntity(combineColumn);
        }

        for (final Condition condition : conditions) {
            session.save(condition);
        }

        refreshTransaction();

        // Rows keep the input row annotations; columns follow the sorted condition order.
        final DataCube<RowAnnotation, CombineColumn> probeDataCube = new DataCube<>(Matrix.factory(combinedData),
                MatrixName.DEFAULT_SHEET.getName(), rowsInfo, combineColumnsContainer);
        probeDataCube.addSheet(MatrixName.STD_DEV_SHEET.getName(), Matrix.factory(combinedStdDevData));
        probeDataCube.addSheet(MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName(), Matrix.factory(errorModelSLStdDevData));
        probeDataCube.addSheet(MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName(), Matrix.factory(errorModelSUStdDevData));
        // Attributes are copied first, so the column type set next overrides the inherited one.
        DataCubeService.copyAttributes(dataCube, probeDataCube);
        probeDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.COMBINE);
        probeDataCube.setRowsDataType(LineDataType.Features);
        probeDataCube.setColumnsDataType(LineDataType.Samples);

        final long endTime = System.currentTimeMillis();
        logger.info("---Time--- Combine algorithm: " + (endTime - startTime) + "ms");

        return probeDataCube;
    }

    /**
     * Threshold is 15, or 30 when the cube's codeset type attribute is miRNA; an attribute naming
     * no CodesetType makes valueOf throw. Cells with a valid raw value and a valid positive
     * background-subtracted value get bounds that are shifted by that value; cells with a negative
     * one keep 0; all other cells copy the plain deviation.
     */
    private void addErrorModelStdDevSheets(DataCube dataCube) {
        final String codesetTypeName = (String) dataCube.getAttributes().get(DataCubeAttribute.CODESET_TYPE.toString());
        final CodesetType codesetType = codesetTypeName == null ? null : CodesetType.valueOf(codesetTypeName);
        float threshold = 15;
        if (codesetType != null && codesetType == CodesetType.miRNA) {
            threshold = 30;
        }
        final float[][] rawData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
        final float[][] standardDeviationMatrix = getStandardDeviationMatrixForErrorModel(rawData);
        // Takes its shape from the deviation matrix and reads row 0, so that matrix must be
        // non-empty and match the background-subtracted matrix it is looped over.
        final float[][] resultSLStdDev = new float[standardDeviationMatrix.length][standardDeviationMatrix[0].length];
        final float[][] resultSUStdDev = new float[standardDeviationMatrix.length][standardDeviationMatrix[0].length];
        final float[][] backgroundSubtractedMatrix = DataCubeService.getFloatMatrix(dataCube, MatrixName.BACKGROUND_SUBTRACT_SHEET.getName());
        for (int i = 0; i < backgroundSubtractedMatrix.length; i++) {
            for (int j = 0; j < backgroundSubtractedMatrix[0].length; j++) {
                if (NumberUtil.isValuable(rawData[i][j]) &&
                        NumberUtil.isValuable(backgroundSubtractedMatrix[i][j]) &&
                        backgroundSubtractedMatrix[i][j] != 0) {
                    if (backgroundSubtractedMatrix[i][j] > 0) {
                        float rawValue = rawData[i][j];
                        // Example with raw 100, sd 0.1 and background-subtracted 20: L = 4.605 -
                        // 0.196, so exp(L) ≈ 82.2 and LDash ≈ 62.2, and the lower deviation is (ln
                        // 80 - ln 62.2) / 1.96 ≈ 0.128.
                        float L = (float) (Math.log(rawValue) - (MULTIPLIER * standardDeviationMatrix[i][j]));
                        float U = (float) (Math.log(rawValue) + (MULTIPLIER * standardDeviationMatrix[i][j]));

                        // Clamping at 1 keeps every logarithm at 0 or above and avoids log of zero
                        // or of a negative.
                        float LDash = (float) Math.max(Math.exp(L) - backgroundSubtractedMatrix[i][j], 1);
                        float UDash = (float) Math.max(Math.exp(U) - backgroundSubtractedMatrix[i][j], 1);
                        resultSLStdDev[i][j] = (float) ((Math.log(Math.max(rawValue - backgroundSubtractedMatrix[i][j], 1)) - Math.log(LDash)) / MULTIPLIER);
                        // Raw values at or below the threshold replace only the lower deviation
                        // with 99; the upper one is still computed.
                        if (rawValue <= threshold) {
                            resultSLStdDev[i][j] = 99;
                        }
                        resultSUStdDev[i][j] = (float) ((Math.log(UDash) - Math.log(Math.max(rawValue - backgroundSubtractedMatrix[i][j], 1))) / MULTIPLIER);
                    }
                } else {
                    resultSLStdDev[i][j] = standardDeviationMatrix[i][j];
                    resultSUStdDev[i][j] = standardDeviationMatrix[i][j];
                }
            }
        }
        dataCube.addSheet(MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName(), Matrix.factory(resultSLStdDev));
        dataCube.addSheet(MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName(), Matrix.factory(resultSUStdDev));
    }

    /**
     * Returns sqrt(sum of squares) / n over the valid values, e.g. 0.3 and 0.4 give 0.5 / 2 =
     * 0.25; with no valid values this is 0/0, which is NaN.
     */
    private float getStdDevToGroup(float[] data) {
        float sum = 0;
        int length = 0;
        for (float element : data) {
            if (NumberUtil.isValuable(element)) {
                sum += Math.pow(element, 2.0);
                length++;
            }
        }
        return (float) Math.sqrt(sum / Math.pow(length, 2.0));
    }
}
