/*
 * Collapses a per-lane data cube into one column per experimental condition and saves a
 * CombinedData record for each condition. execute first adds lower and upper error-model standard
 * deviation sheets to the input cube. Then, for each sorted condition, it reads that condition's
 * lanes from the default and error-model sheets and takes a geometric mean of the non-excluded
 * valid values in each row. Four rows-by-conditions matrices are filled side by side, all indexed
 * by the same condition position that also indexes the QC flags and the saved CombinedData
 * columns. All work runs in one transaction, which is flushed and cleared before the output cube
 * is built.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class CombineAlgorithm extends BaseAlgorithm{

    public static final String ID = "probeCombine";
    private static final Logger LOGGER = Logger.getLogger(CombineAlgorithm.class);
    /**
     * z-value for a two-sided 95% normal interval; the error model builds log-space bounds as
     * ln(raw) ± 1.96·sd and divides by it again to turn the adjusted bounds back into standard
     * deviations.
     */
    private static final float MULTIPLIER = 1.96f;

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(final DataCube inputDataCube, final PluginParams algorithmParams){
        final long startTime = System.currentTimeMillis();
        // When AnalyteTypeUtil reports exactly one analyte type, SNV, the cube is returned as is
        // and no transaction or database work happens.
        if (AnalyteTypeUtil.containsExactlyOneAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV)) {
            return inputDataCube;
        }
        return wrapExecutionWithTransaction(session -> {
            @SuppressWarnings("unchecked") final DataContainer<ColumnAnnotation> columnsDataContainer = inputDataCube.getColumnsInfo();
            @SuppressWarnings("unchecked") final DataContainer<RowAnnotation> rowsDataContainer = inputDataCube.getRowsInfo();
            final DataContainer<CombineColumn> resultColumnsDataContainer = new IdentityDataContainer<>();

            // Must run before the next two reads and the per-condition reads below, because it is
            // what adds the SL and SU sheets to inputDataCube.
            addErrorModelStdDevSheets(inputDataCube, session);
            final float[][] resultSLStdDev = DataCubeService.getFloatMatrix(inputDataCube, MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName());
            final float[][] resultSUStdDev = DataCubeService.getFloatMatrix(inputDataCube, MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName());

            final List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment, session);
            //laneId -> NormalizedData
            final Map<Long, NormalizedData> laneId2NormalizedData = new HashMap<>();
            for (final NormalizedData normalizedData : normalizedDataList) {
                laneId2NormalizedData.put(normalizedData.getLane().getId(), normalizedData);
            }

            // The set removes duplicate conditions and the sort fixes their order, so condition
            // index k is column k in all four matrices, in flags and in the saved CombineColumn
            // list.
            final Set<Condition> conditionSet = new HashSet<>(ExperimentUtil.getConditions(experiment, session));
            final List<Condition> conditions = new ArrayList<>(conditionSet);
            sortConditions(conditions);

            // Per condition: true when any of its lanes has a normalization QC flag of YES; it
            // becomes the CombinedData QC flag further down.
            final boolean[] flags = new boolean[conditions.size()];

            final float[][] combinedMatrix = new float[inputDataCube.getRowCount()][flags.length];
            final float[][] combinedStdDevMatrix = new float[inputDataCube.getRowCount()][flags.length];
            final float[][] errorModelSLStdDevMatrix = new float[inputDataCube.getRowCount()][flags.length];
            final float[][] errorModelSUStdDevMatrix = new float[inputDataCube.getRowCount()][flags.length];

            for (int currentConditionIndex = 0; currentConditionIndex < conditions.size(); currentConditionIndex++) {
                final Condition condition = conditions.get(currentConditionIndex);
                final List<LaneSample> laneSamples =  condition.getLanes();
                // A condition with no lanes leaves its column at Java's default 0 in all four
                // matrices, yet it still gets a CombinedData entry in the loop below.
                if (laneSamples.size() == 0) {
                    continue;
                }
                final List<NormalizedData> conditionNormData = new ArrayList<>();
                for (final LaneSample laneSample : laneSamples) {
                    final NormalizedData normalizedData = laneId2NormalizedData.get(laneSample.getId());
                    conditionNormData.add(normalizedData);
                    if ((normalizedData.getNormQCFlag() != null) && (normalizedData.getNormQCFlag() == QCFlag.YES)) {
                        flags[currentConditionIndex] = true;
                    }
                }

                // Column j of each returned array is read together with conditionNormData.get(j)
                // below, so these reads are expected to give one column per entry, in that list's
                // order.
                final float[][] probeNormData = DataCubeUtil.getDataCubeData(inputDataCube, MatrixName.DEFAULT_SHEET.getName(),
                        conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));
                final float[][] stdSLData = DataCubeUtil.getDataCubeData(inputDataCube, MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName(),
                        conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));
                final float[][] stdSUData = DataCubeUtil.getDataCubeData(inputDataCube, MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName(),
                        conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));

                boolean hasStdDev = false;
                for (int i = 0; i < probeNormData.length; i ++) {
                    // SNV rows are skipped, so their cells keep the default 0.
                    if (DataCubeUtil.rowContainsAnalyteType(inputDataCube.getRowsInfo(), i, AnalyteType.SNV)) {
                        continue;
                    }
                    double result = 1;
                    final float[] normalizedLanesValues = probeNormData[i];
                    final float[] stdSLValues = stdSLData[i];
                    final float[] stdSUValues = stdSUData[i];
                    // True when the condition has more than one lane column; single-lane
                    // conditions take the else branch below.
                    hasStdDev = (normalizedLanesValues.length > 1);
                    //skip values with Exclude flag
                    //count of results, which have Exclude flag FALSE and valid value
                    int count = 0;
                    // First pass only counts the lanes that are not excluded and whose value
                    // passes NumberUtil.isValuable; the count sizes includedValues and sets the
                    // 1/count exponent used in the second pass.
                    for (int j = 0; j < normalizedLanesValues.length; j ++) {
                        final NormalizedData normalizedData = conditionNormData.get(j);
                        final float normalizedLanesValue = normalizedLanesValues[j];
                        if (!normalizedData.isExcluded() && NumberUtil.isValuable(normalizedLanesValue)) {
                            count ++;
                        }
                    }
                    final float[] includedValues = new float[count];
                    int included = 0;
                    for (int j = 0; j < normalizedLanesValues.length; j ++) {
                        final NormalizedData normalizedData = conditionNormData.get(j);
                        final float normalizedLanesValue = normalizedLanesValues[j];
                        if (!normalizedData.isExcluded() && NumberUtil.isValuable(normalizedLanesValue)) {
                            includedValues[included++] = normalizedLanesValue;
                            if (count != 0) {
                                // Multiplying each value's count-th root gives the geometric mean;
                                // for values 4 and 9, count is 2 and result is 2 · 3 = 6.
                                result *= Math.pow(normalizedLanesValue, 1.0 / count);
                            }
                            else {
                                result *= normalizedLanesValue;
                            }
                        }
                    }
                    combinedMatrix[i][currentConditionIndex] = (float) result;
                    if (hasStdDev) {
                        // Spread is taken over the counted lane values around the geometric mean.
                        combinedStdDevMatrix[i][currentConditionIndex] = count > 1
                                ? MathUtil.getStandardDeviation(includedValues, result) : Float.NaN;
                        // The per-lane error-model deviations are merged with getStdDevToGroup; it
                        // filters only on isValuable, not on the lane exclude flag.
                        errorModelSLStdDevMatrix[i][currentConditionIndex] = getStdDevToGroup(stdSLValues);
                        errorModelSUStdDevMatrix[i][currentConditionIndex] = getStdDevToGroup(stdSUValues);
                    } else {
                        // With a single lane there is no spread, so the combined deviation is NaN
                        // and the error-model values are copied from the full sheets at that
                        // lane's column position.
                        int index = getLaneSampleIndex(laneSamples.get(0).getId(), columnsDataContainer.getEntities());
                        combinedStdDevMatrix[i][currentConditionIndex] = Float.NaN;
                        errorModelSLStdDevMatrix[i][currentConditionIndex] = resultSLStdDev[i][index];
                        errorModelSUStdDevMatrix[i][currentConditionIndex] = resultSUStdDev[i][index];
                    }
                }
                // Multi-lane conditions get a CombinedData attached here; the loop that follows
                // does the same for every condition and also sets the QC flag.
                if (hasStdDev) {
                    CombinedData data = condition.getCombinedData();
                    if(data == null) {
                        // create new combinedData
                        data = new CombinedData(condition.getConditionName(), condition);
                    }
                    condition.setCombinedData(data);
                }
            }
            final List<CombinedData> combinedDataList = new ArrayList<>();

            for (int i = 0; i < conditions.size(); i ++) {
                final Condition condition = conditions.get(i);
                CombinedData data = condition.getCombinedData();
                if (data == null) {

                    data = new CombinedData(condition.getConditionName(), condition);
                }
                // Maps the boolean from flags to the entity's QCFlag, so a condition with no
                // flagged lane gets NO.
                data.setQcFlag(flags[i] ? QCFlag.YES : QCFlag.NO);

                combinedDataList.add(data);
                condition.setCombinedData(data);
            }

            for (final CombinedData data : combinedDataList){
                // Saving first lets Hibernate assign the identifier that CombineColumn takes from
                // data.getId() on the next line.
                session.save(data);
                final CombineColumn combineColumn = new CombineColumn(data.getId(), data.getCondition().getId());
                combineColumn.setAllFields(data);
                // Columns are added in condition order, matching the column order of the matrices
                // passed to the new cube.
                resultColumnsDataContainer.addEntity(combineColumn);
            }

            for (final Condition condition : conditions) {
                // Saving the conditions stores the CombinedData link set on each of them above.
                session.save(condition);
            }

            session.flush();
            // Writes pending changes and then detaches every entity from the session; the
            // CombineColumns already hold their fields from setAllFields.
            session.clear();
            // The output keeps the input row annotations but replaces the columns with one per
            // condition; the default sheet holds the geometric means.
            final DataCube<RowAnnotation, CombineColumn> probeDataCube = new DataCube<>(Matrix.factory(combinedMatrix),
                    MatrixName.DEFAULT_SHEET.getName(), rowsDataContainer, resultColumnsDataContainer);
            probeDataCube.addSheet(MatrixName.STD_DEV_SHEET.getName(), Matrix.factory(combinedStdDevMatrix));
            probeDataCube.addSheet(MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName(), Matrix.factory(errorModelSLStdDevMatrix));
            probeDataCube.addSheet(MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName(), Matrix.factory(errorModelSUStdDevMatrix));
            DataCubeService.copyAttributes(inputDataCube, probeDataCube);
            // Set after copyAttributes, so COMBINE replaces any column type copied from the input
            // cube.
            probeDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.COMBINE);
            // Rows are features and columns are samples, the reverse of the cube built from lanes.
            probeDataCube.setRowsDataType(LineDataType.Features);
            probeDataCube.setColumnsDataType(LineDataType.Samples);

            LOGGER.info(TimeMeasuringUtil.measureAndGet("CombineAlgorithm.execute(DataCube dataCube)", startTime));
            return probeDataCube;
        });
    }

    /**
     * Builds per-cell lower (SL) and upper (SU) log-scale deviations after subtracting the
     * BACKGROUND_SUBTRACT_SHEET value b from raw value r. With L = ln r − 1.96s and U = ln r +
     * 1.96s, it sets SL = (ln max(r−b,1) − ln max(e^L−b,1))/1.96 and SU = (ln max(e^U−b,1) − ln
     * max(r−b,1))/1.96. Example: 1.96s = ln 2, r = 100, b = 40 gives e^L = 50 and e^U = 200, so SL
     * = ln(60/10)/1.96 ≈ 0.914 and SU = ln(160/60)/1.96 ≈ 0.500.
     */
    private void addErrorModelStdDevSheets(final DataCube inputDataCube, final Session session) {
        final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment, session);
        // Raw values at or below this threshold get an SL of 99; it is 30 when any analyte type is
        // miRNA, otherwise 15.
        float threshold = 15;
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.miRNA)) {
            threshold = 30;
        }

        final float[][] rawData =
                DataCubeService.getFloatMatrix(inputDataCube, MatrixName.RAW_DATA_SHEET.getName());
        final float[][] standardDeviationMatrix = getStandardDeviationMatrixForErrorModel(analyteTypes, rawData);
        // Output sizes are taken from row 0, so the deviation matrix needs at least one row.
        final float[][] resultSLStdDev = new float[standardDeviationMatrix.length][standardDeviationMatrix[0].length];
        final float[][] resultSUStdDev = new float[standardDeviationMatrix.length][standardDeviationMatrix[0].length];
        
        final float[][] backgroundSubtractedMatrix = DataCubeService.getFloatMatrix(
                inputDataCube, MatrixName.BACKGROUND_SUBTRACT_SHEET.getName());

        for (int i = 0; i < backgroundSubtractedMatrix.length; i++) {
            for (int j = 0; j < backgroundSubtractedMatrix[0].length; j++) {
                // Invalid raw or subtracted values, or a subtracted value of 0, keep the plain
                // error-model deviation for both bounds.
                if (!NumberUtil.isValuable(rawData[i][j]) || !NumberUtil.isValuable(
                        backgroundSubtractedMatrix[i][j]) || (backgroundSubtractedMatrix[i][j] == 0)) {
                    resultSLStdDev[i][j] = standardDeviationMatrix[i][j];
                    resultSUStdDev[i][j] = standardDeviationMatrix[i][j];
                    continue;
                }

                // A negative subtracted value matches neither branch, so that cell keeps the array
                // default of 0.
                if (backgroundSubtractedMatrix[i][j] > 0) {
                    final float rawValue = rawData[i][j];
                    final float L = (float) (Math.log(rawValue) - MULTIPLIER * standardDeviationMatrix[i][j]);
                    final float U = (float) (Math.log(rawValue) + MULTIPLIER * standardDeviationMatrix[i][j]);

                    // Flooring at 1 keeps the logarithms below finite and non-negative when the
                    // subtracted value exceeds the interval bound.
                    final float LDash = (float) Math.max((Math.exp(L) - backgroundSubtractedMatrix[i][j]), 1);
                    final float UDash = (float) Math.max((Math.exp(U) - backgroundSubtractedMatrix[i][j]), 1);

                    resultSLStdDev[i][j] = (float) ((Math.log(Math.max(rawValue - backgroundSubtractedMatrix[i][j], 1))
                            - Math.log(LDash)) / MULTIPLIER);
                    if(rawValue <= threshold){
                        //Stddev should be very high so that the normalized thresholded value above 0.5 will
                        //be made to 0.5
                        resultSLStdDev[i][j] = 99;
                    }
                    resultSUStdDev[i][j] = (float)((Math.log(UDash) - Math.log(Math.max(rawValue - backgroundSubtractedMatrix[i][j], 1)))/MULTIPLIER);
                }
            }
        }
        inputDataCube.addSheet(MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName(), Matrix.factory(resultSLStdDev));
        inputDataCube.addSheet(MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName(), Matrix.factory(resultSUStdDev));
    }

    /**
     * Returns sqrt(sum of squares) / n over the values that pass isValuable; for 0.3 and 0.4 that
     * is sqrt(0.25 / 4) = 0.25. With no valid value it computes 0/0 and returns NaN.
     */
    private float getStdDevToGroup(float[] data) {
        float sum = 0;
        int length = 0;
        for (final float element : data) {
            if (NumberUtil.isValuable(element)) {
                sum = (float) (sum + Math.pow(element, 2));
                length++;
            }
        }
        return (float) Math.sqrt(sum / Math.pow(length, 2));
    }
}
