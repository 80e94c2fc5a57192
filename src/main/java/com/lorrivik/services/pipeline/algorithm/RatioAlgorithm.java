/*
 * Builds a result cube of per-ratio statistics from a combined-level data cube. For each
 * RatioData, sorted by EntityComparator, it divides the condition's column by its baseline's
 * column row by row and makes an error-model significance call from the standard-deviation sheets.
 * When both sides have at least two lanes, it also runs two-sample t-tests and confidence
 * intervals on normalized per-lane data read from disk. Every result matrix is rows × ratios, with
 * column k tied to the k-th sorted ratio and the k-th RatioColumn. The work runs inside
 * wrapExecutionWithTransaction, then adds optional FDR, a fold-change or copy-number sheet, and
 * keeps only ratios whose build flag is set.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.analysis.algorithm.statistics.FDR;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.DECallType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.pipeline.algorithm.ci.ConfidenceInterval;
import com.lorrivik.services.pipeline.algorithm.ci.ConfidenceIntervalCalculator;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.stat.inference.TTest;
import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Pipeline step registered under the ID returned by getId.
 */
public class RatioAlgorithm extends BaseAlgorithm {
    public static final String ID = "probeRatio";
    private static final Logger LOGGER = Logger.getLogger(RatioAlgorithm.class);

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(DataCube currentDataCube, PluginParams algorithmParams) {
        final long startTime = System.currentTimeMillis();

        // When AnalyteTypeUtil reports the experiment's analyte types as SNV alone, no ratios are
        // computed and the incoming cube is returned as is.
        if (AnalyteTypeUtil.containsExactlyOneAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV)) {
            return currentDataCube;
        } else {
            // The normalized cube is loaded from file before the transaction opens, so its
            // per-lane values can feed the t-tests for every ratio.
            String pathToDataCube = DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.NORMALIZED);
            final File target = FileUtil.getActualFile(pathToDataCube);
            final DataCube normalizedDataCube = DataCubeService.readDataCube(target, experiment, ExperimentDataKind.NORMALIZED);
            return wrapExecutionWithTransaction(session -> {
                DataCube dataCube = currentDataCube;
                boolean isFDREnabled = false;
                // If any parameter is null, disabled or has no ratio data, the whole step returns
                // the cube unchanged; otherwise isFDREnabled ends true when any parameter enables
                // FDR.
                for (RatioParameter ratioParameter : ExperimentUtil.getRatioParameters(experiment, session)) {
                    if (ratioParameter != null && ratioParameter.isFDREnabled()) {
                        isFDREnabled = ratioParameter.isFDREnabled();
                    }
                    if (ratioParameter == null || !ratioParameter.isEnabled() || ratioParameter.getRatioDataList().size() == 0) {
                        return dataCube;
                    }
                }

                // Controls are stripped from both the current and the normalized cube, so their
                // row indices line up when the two are read side by side below.
                dataCube = DataCubeService.getDataCubeWithoutPosNegControls(dataCube);

                DataContainer<CombineColumn> columnsInfo = dataCube.getColumnsInfo();
                DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
                DataContainer<RatioColumn> resultColumnsInfo = new IdentityDataContainer<>();

                boolean hasTTestSheet = false;
                DataCube normalizedDataCubeWithoutPosNegControls = DataCubeService.getDataCubeWithoutPosNegControls(normalizedDataCube);

                Matrix<Float> matrix = dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
                Matrix<Float> ratioSLStdDevMatrix = dataCube.getSheet(MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName());
                Matrix<Float> ratioSUStdDevMatrix = dataCube.getSheet(MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName());
                Matrix<Float> stdDevMatrix = dataCube.getSheet(MatrixName.STD_DEV_SHEET.getName());

                List<RatioData> ratioDataList = experiment.getRatioDataList();
                // The experiment's list is sorted in place; this order fixes which output column
                // each ratio occupies.
                Collections.sort(ratioDataList, new EntityComparator());

                Gender[] denominatorGenders = new Gender[ratioDataList.size()];
                float[][] ratioProbeData = new float[dataCube.getRowCount()][ratioDataList.size()];
                String[][] errorModelSignificanceFlags = new String[dataCube.getRowCount()][ratioDataList.size()];
                // Statistical matrices start as NaN, so SNV rows, ratios with too few lanes and
                // rows whose calculation threw keep NaN instead of a misleading 0.
                float[][] FDRLog2 = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] pValues = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] pValuesLog2 = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] pValuesLog10 = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] tStatisticLog2 = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] lowerConfidenceIntervals = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] lowerConfidenceFoldChangeIntervals = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] lowerConfidenceLog2Intervals = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] upperConfidenceIntervals = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] upperConfidenceFoldChangeIntervals = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
                float[][] upperConfidenceLog2Intervals = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);

                // These four and ratioProbeData default to 0, and the flag matrix defaults to
                // null, for SNV rows and for ratios that are not built.
                float[][] numeratorAvgData = new float[dataCube.getRowCount()][ratioDataList.size()];
                float[][] denominatorAvgData = new float[dataCube.getRowCount()][ratioDataList.size()];
                float[][] numeratorStdDevData = new float[dataCube.getRowCount()][ratioDataList.size()];
                float[][] denominatorStdDevData = new float[dataCube.getRowCount()][ratioDataList.size()];

                ConfidenceIntervalCalculator confidenceIntervalCalculator = new ConfidenceIntervalCalculator(true);
                for (int k = 0; k < ratioDataList.size(); k++) {
                    boolean hasPValue;
                    RatioData ratioData = ratioDataList.get(k);
                    denominatorGenders[k] = ExperimentUtil.getDenominatorGender(ratioData, session);

                    // Refreshing reloads the ratio's state, which matters because the session is
                    // cleared at the end of every iteration.
                    if (session != null) {
                        session.refresh(ratioData);
                    }

                    Condition condition = ratioData.getCondition();
                    Condition baselineCondition = ratioData.getBaselineCondition();

                    final List<LaneSample> laneSamples = condition.getLanes();
                    final List<LaneSample> baseLaneSamples = baselineCondition.getLanes();

                    // Two-sample t-tests need at least two observations per side, so a condition
                    // or baseline with fewer than two lanes gets no p-values; for example, 3 lanes
                    // against 1 lane gives hasPValue false.
                    if (laneSamples.size() < 2 || baseLaneSamples.size() < 2) {
                        hasPValue = false;
                    } else {
                        // Set once any ratio qualifies; it decides whether the t-test and
                        // confidence-interval sheets are added at all.
                        hasTTestSheet = true;
                        hasPValue = true;

                        float[][] laneSamplesData = DataCubeUtil.getDataCubeData(normalizedDataCubeWithoutPosNegControls, laneSamples, MatrixName.DEFAULT_SHEET.getName());
                        float[][] baseLaneSamplesData = DataCubeUtil.getDataCubeData(normalizedDataCubeWithoutPosNegControls, baseLaneSamples, MatrixName.DEFAULT_SHEET.getName());
                        // Log2 and log10 copies are computed once per ratio so each row can be
                        // tested on raw, log2 and log10 scales.
                        float[][] laneSampleLog2Data = MatrixUtil.convertMatrixToLog2(laneSamplesData);
                        float[][] baseLaneLog2SampleData = MatrixUtil.convertMatrixToLog2(baseLaneSamplesData);
                        float[][] laneSampleLog10Data = MatrixUtil.convertMatrixToLog10(laneSamplesData);
                        float[][] baseLaneLog10SampleData = MatrixUtil.convertMatrixToLog10(baseLaneSamplesData);

                        // commons-math TTest.tTest and TTest.t on two arrays give the two-sided
                        // p-value and t statistic without assuming equal variances.
                        final TTest tTest = new TTest();
                        for (int i = 0; i < dataCube.getRowCount(); i++) {
                            // SNV rows are skipped, leaving their NaN entries in place.
                            if (!DataCubeUtil.rowContainsAnalyteType(dataCube.getRowsInfo(), i, AnalyteType.SNV)) {
                                double[] value1 = ArrayUtil.castToDouble(laneSamplesData[i]);
                                double[] value2 = ArrayUtil.castToDouble(baseLaneSamplesData[i]);

                                double[] value1Log2 = ArrayUtil.castToDouble(laneSampleLog2Data[i]);
                                double[] value2Log2 = ArrayUtil.castToDouble(baseLaneLog2SampleData[i]);

                                double[] value1Log10 = ArrayUtil.castToDouble(laneSampleLog10Data[i]);
                                double[] value2Log10 = ArrayUtil.castToDouble(baseLaneLog10SampleData[i]);
                                // Any exception is only printed, so values already written for
                                // this row stay and the later ones remain NaN.
                                try {
                                    pValues[i][k] = getPValue(tTest, value1, value2);
                                    pValuesLog2[i][k] = getPValue(tTest, value1Log2, value2Log2);
                                    pValuesLog10[i][k] = getPValue(tTest, value1Log10, value2Log10);
                                    tStatisticLog2[i][k] = getTStatistic(tTest, value1Log2, value2Log2);

                                    // The interval is computed from the log10 per-lane values, and
                                    // its lower and upper bounds are stored in three forms.
                                    ConfidenceInterval confidenceIntervals = confidenceIntervalCalculator.calculate(value1Log10, value2Log10);
                                    lowerConfidenceIntervals[i][k] = (float) confidenceIntervals.getLower();
                                    // Bounds below 1 are expressed as negative fold changes: a
                                    // bound of 0.5 becomes -1/0.5 = -2, while 2.0 stays 2.0.
                                    lowerConfidenceFoldChangeIntervals[i][k] = (float) ((confidenceIntervals.getLower() < 1) ? -1d / confidenceIntervals.getLower() : confidenceIntervals.getLower());
                                    // Natural log divided by ln 2 gives log2, so a bound of 0.5
                                    // becomes -1 and a bound of 4 becomes 2.
                                    lowerConfidenceLog2Intervals[i][k] = (float) (Math.log(confidenceIntervals.getLower()) / Math.log(2));

                                    upperConfidenceIntervals[i][k] = (float) confidenceIntervals.getUpper();
                                    upperConfidenceFoldChangeIntervals[i][k] = (float) ((confidenceIntervals.getUpper() < 1) ? -1d / confidenceIntervals.getUpper() : confidenceIntervals.getUpper());
                                    upperConfidenceLog2Intervals[i][k] = (float) (Math.log(confidenceIntervals.getUpper()) / Math.log(2));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    CombinedData combinedData = condition.getCombinedData();
                    CombinedData baselineCombinedData = baselineCondition.getCombinedData();

                    // The ratio is QC-flagged when either its condition or its baseline combined
                    // data is flagged YES.
                    boolean qcFlag = baselineCombinedData.getQcFlag() == QCFlag.YES || combinedData.getQcFlag() == QCFlag.YES;
                    ratioData.setQcFlag(qcFlag ? QCFlag.YES : QCFlag.NO);
                    ratioData.setHasPValue(hasPValue);

                    // A column is added for every ratio, built or not, so resultColumnsInfo stays
                    // aligned with matrix column k; unbuilt columns are removed by the sample
                    // filter near the end.
                    RatioColumn ratioColumn = new RatioColumn(ratioData.getId(), combinedData.getCondition().getId(), baselineCombinedData.getCondition().getId());
                    ratioColumn.setAllFields(ratioData);
                    resultColumnsInfo.addEntity(ratioColumn);

                    // Unbuilt ratios still have their flags persisted, and their t-test values are
                    // kept in the matrices, but their ratio and error-model columns are skipped.
                    if (!ratioData.isBuildFlag()) {
                        session.update(ratioData);
                        session.flush();
                        session.clear();
                        continue;
                    }

                    // Locates the condition's and baseline's columns in the current cube, so the
                    // slices below read the matching combined values.
                    int index = getCombinedDataIndex(combinedData.getId(), columnsInfo.getEntities());
                    int baselineIndex = getCombinedDataIndex(baselineCombinedData.getId(), columnsInfo.getEntities());

                    float[] counts = ((MatrixFloat) ((Object) matrix)).getPrimitiveColumnSlice(index);
                    float[] ratioSLStdDevCounts = ((MatrixFloat) ((Object) ratioSLStdDevMatrix)).getPrimitiveColumnSlice(index);
                    float[] ratioSUStdDevCounts = ((MatrixFloat) ((Object) ratioSUStdDevMatrix)).getPrimitiveColumnSlice(index);
                    float[] stdDevCounts = ((MatrixFloat) ((Object) stdDevMatrix)).getPrimitiveColumnSlice(index);
                    float[] baselineCounts = ((MatrixFloat) ((Object) matrix)).getPrimitiveColumnSlice(baselineIndex);
                    float[] ratioBaselineSLStdDevCounts = ((MatrixFloat) ((Object) ratioSLStdDevMatrix)).getPrimitiveColumnSlice(baselineIndex);
                    float[] ratioBaselineSUStdDevCounts = ((MatrixFloat) ((Object) ratioSUStdDevMatrix)).getPrimitiveColumnSlice(baselineIndex);
                    float[] baselineStdDevCounts = ((MatrixFloat) ((Object) stdDevMatrix)).getPrimitiveColumnSlice(baselineIndex);

                    double[] SE = new double[counts.length];

                    for (int i = 0; i < counts.length; i++) {
                        float sx;
                        float sy;
                        // Picks the error-model deviations by direction: when the condition is at
                        // or above baseline, it uses the condition's SL and the baseline's SU
                        // deviation; otherwise the reverse.
                        if (counts[i] >= baselineCounts[i]) {
                            sx = ratioSLStdDevCounts[i];
                            sy = ratioBaselineSUStdDevCounts[i];
                        } else {
                            sx = ratioSUStdDevCounts[i];
                            sy = ratioBaselineSLStdDevCounts[i];
                        }
                        // The two deviations are combined in quadrature; for example, sx = 0.3 and
                        // sy = 0.4 give SE = 0.5.
                        SE[i] = Math.sqrt(Math.pow(sx, 2) + Math.pow(sy, 2));
                    }

                    double[] CLMax = new double[counts.length];
                    for (int i = 0; i < counts.length; i++) {
                        // The bounds are the natural-log ratio ± MULTIPLIER·SE; with a log ratio
                        // of 0.2 and MULTIPLIER·SE of 0.5, CLMax is 0.7 and CLMin is -0.3.
                        CLMax[i] = Math.log(counts[i]) - Math.log(baselineCounts[i]) + MULTIPLIER * SE[i];
                    }

                    double[] CLMin = new double[counts.length];
                    for (int i = 0; i < counts.length; i++) {
                        CLMin[i] = Math.log(counts[i]) - Math.log(baselineCounts[i]) - MULTIPLIER * SE[i];
                    }

                    for (int i = 0; i < counts.length; i++) {
                        if (DataCubeUtil.rowContainsAnalyteType(dataCube.getRowsInfo(), i, AnalyteType.SNV)) {
                            errorModelSignificanceFlags[i][k] = DECallType.NA.getLabel();
                        } else {
                            // A zero numerator yields ratio 0 even when the baseline is also 0,
                            // avoiding NaN from 0/0; a positive numerator over a zero baseline
                            // still divides.
                            ratioProbeData[i][k] = counts[i] == 0 ? 0 : counts[i] / baselineCounts[i];

                            // The error-model call is used only when no t-test ran: NO when the
                            // interval strictly contains 0, as in (-0.3, 0.7), and YES otherwise.
                            // Ratios with p-values get NA.
                            if (!ratioData.isHasPValue()) {
                                errorModelSignificanceFlags[i][k] = (0.0 > CLMin[i] && 0.0 < CLMax[i]) ? DECallType.NO.getLabel() : DECallType.YES.getLabel();
                            } else {
                                errorModelSignificanceFlags[i][k] = DECallType.NA.getLabel();
                            }

                            // The raw condition and baseline values and their deviations are kept
                            // next to the ratio for the numerator and denominator sheets.
                            numeratorAvgData[i][k] = counts[i];
                            numeratorStdDevData[i][k] = stdDevCounts[i];
                            denominatorAvgData[i][k] = baselineCounts[i];
                            denominatorStdDevData[i][k] = baselineStdDevCounts[i];
                        }
                    }

                    // Update, flush and clear write this ratio's QC and p-value flags and empty
                    // the session before the next ratio.
                    session.update(ratioData);
                    session.flush();
                    session.clear();
                }

                // After transposing, each row holds one ratio's log2 p-values across all features,
                // which is the unit FDR.benjaminiYekute is applied to.
                float[][] transposedPValuesLog2 = MatrixUtil.transposeMatrix(pValuesLog2);
                float[][] transposedFDRLog2 = MatrixUtil.transposeMatrix(FDRLog2);
                if (isFDREnabled) {
                    for (int i = 0; i < transposedPValuesLog2.length; i++) {
                        transposedFDRLog2[i] = FDR.benjaminiYekute(transposedPValuesLog2[i]);
                    }
                }
                // When FDR is disabled this transposes the untouched NaN matrix back, and its
                // sheet is never added.
                FDRLog2 = MatrixUtil.transposeMatrix(transposedFDRLog2);


                // The secondary sheet is built from a copy, so converting it leaves the plain
                // ratios in the default sheet unchanged.
                float[][] secondaryProbeLevelData = MatrixUtil.getArrayCopy(ratioProbeData);
                // CNV experiments get copy-number values, which need each ratio's denominator
                // gender and the row annotations; other experiments get fold changes.
                if (AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment, session), AnalyteType.CNV)) {
                    secondaryProbeLevelData = MatrixUtil.convertProbeMatrixToCopyNumber(secondaryProbeLevelData, denominatorGenders, rowsInfo.getEntities());
                } else {
                    secondaryProbeLevelData = MatrixUtil.convertMatrixToFoldChange(secondaryProbeLevelData);
                }
                // The numerator averages seed the new cube, which uses the original row info and
                // the ratio columns as its column info.
                DataCube probeDataCube = new DataCube(Matrix.factory(numeratorAvgData), MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName(), rowsInfo, resultColumnsInfo);
                probeDataCube.addSheet(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName(), Matrix.factory(numeratorStdDevData));
                probeDataCube.addSheet(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName(), Matrix.factory(denominatorAvgData));
                probeDataCube.addSheet(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName(), Matrix.factory(denominatorStdDevData));

                probeDataCube.addSheet(MatrixName.DEFAULT_SHEET.getName(), Matrix.factory(ratioProbeData));
                probeDataCube.addSheet(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName(), Matrix.factory(secondaryProbeLevelData));
                probeDataCube.addSheet(MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName(), Matrix.factory(errorModelSignificanceFlags));

                // P-value, t-statistic and interval sheets are added only when at least one ratio
                // was tested; untested ratios show NaN in them.
                if (hasTTestSheet) {
                    probeDataCube.addSheet(MatrixName.P_VALUES_SHEET.getName(), Matrix.factory(pValues));
                    probeDataCube.addSheet(MatrixName.P_VALUES_LOG2_SHEET.getName(), Matrix.factory(pValuesLog2));
                    probeDataCube.addSheet(MatrixName.P_VALUES_LOG10_SHEET.getName(), Matrix.factory(pValuesLog10));
                    probeDataCube.addSheet(MatrixName.T_STATISTIC_LOG2_SHEET.getName(), Matrix.factory(tStatisticLog2));

                    probeDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(), Matrix.factory(lowerConfidenceIntervals));
                    probeDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), Matrix.factory(lowerConfidenceFoldChangeIntervals));
                    probeDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), Matrix.factory(lowerConfidenceLog2Intervals));
                    probeDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(), Matrix.factory(upperConfidenceIntervals));
                    probeDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), Matrix.factory(upperConfidenceFoldChangeIntervals));
                    probeDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), Matrix.factory(upperConfidenceLog2Intervals));
                }

                if (isFDREnabled) {
                    probeDataCube.addSheet(MatrixName.FDR_LOG2_SHEET.getName(), Matrix.factory(FDRLog2));
                }

                // The input cube's attributes are copied first, and then the column type is set to
                // RATIO.
                DataCubeService.copyAttributes(dataCube, probeDataCube);
                probeDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.RATIO);
                probeDataCube.setRowsDataType(LineDataType.Features);
                probeDataCube.setColumnsDataType(LineDataType.Samples);

                // Ratio IDs serve as the sample IDs for filtering, because each RatioColumn was
                // created from the ratio's ID.
                List<Long> sampleIDs = new ArrayLongList();
                for (RatioData ratioData : ratioDataList) {
                    if (ratioData.isBuildFlag()) {
                        sampleIDs.add(ratioData.getId());
                    }
                }

                // The cube is narrowed to built ratios; when none is built, its raw sheets are
                // cleared instead.
                if (sampleIDs.size() > 0) {
                    probeDataCube = DataCubeService.getDataCubeFilteredBySamples(probeDataCube, sampleIDs);
                } else {
                    probeDataCube.getRawSheets().clear();
                }

                LOGGER.info(TimeMeasuringUtil.measureAndGet("RatioAlgorithm.execute(DataCube dataCube)", startTime));
                return probeDataCube;
            });
        }
    }

    /**
     * Returns NaN when either side has fewer than two values, the minimum the commons-math
     * two-sample test accepts.
     */
    private float getPValue(TTest tTest, double[] value1, double[] value2) {
        return value1.length > 1 && value2.length > 1 ? (float) tTest.tTest(value1, value2) : Float.NaN;
    }

    /**
     * The same two-value guard applies to the t statistic, which then falls back to NaN.
     */
    private float getTStatistic(TTest tTest, double[] value1, double[] value2) {
        return value1.length > 1 && value2.length > 1 ? (float) tTest.t(value1, value2) : Float.NaN;
    }
}
