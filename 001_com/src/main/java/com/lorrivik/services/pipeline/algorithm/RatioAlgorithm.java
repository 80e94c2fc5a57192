/*
 * Builds a per-probe ratio data cube that compares each configured condition with its baseline
 * condition. execute first checks every ratio parameter and returns the input unchanged unless all
 * are enabled and non-empty. It then reads the normalized cube from disk for per-lane values, and
 * the input cube's combined sheets for averages and error-model standard deviations. Each ratio,
 * in ascending id order, becomes one output column holding a ratio, an error-model call and, when
 * both conditions have at least two lanes, Welch t-test p-values, t statistics and confidence
 * bounds. Ratio entities are refreshed and updated through the inherited session inside the loop,
 * and the finished cube is then cut down to ratios whose build flag is set.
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
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.DECallType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.pipeline.algorithm.ci.ConfidenceInterval;
import com.lorrivik.services.pipeline.algorithm.ci.ConfidenceIntervalCalculator;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MatrixUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.math3.stat.inference.TTest;
import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Pipeline algorithm identified by "probeRatio"; it relies on the experiment, session and helper
 * methods inherited from BaseAlgorithm.
 */
public class RatioAlgorithm extends BaseAlgorithm {

    private static final Logger logger = Logger.getLogger(RatioAlgorithm.class);

    public static final String ID = "probeRatio";

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Returns the input cube untouched when ratios are not fully configured; otherwise returns a
     * new cube with one row per probe of the filtered input and one column per built ratio.
     * algorithmParams is not read here.
     */
    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        final List<RatioParameter> ratioParameters = experiment.getRatioParameters();
        boolean isFDREnabled = false;

        // FDR is switched on if any parameter checked before an early return has it enabled. One
        // null, disabled or empty parameter ends the method with the original cube, so FDR state
        // is only used when every parameter passes.
        for (RatioParameter ratioParameter : ratioParameters) {
            if (ratioParameter != null && ratioParameter.isFDREnabled()) {
                isFDREnabled = ratioParameter.isFDREnabled();
            }
            if (ratioParameter == null || !ratioParameter.isEnabled() || ratioParameter.getRatioDataList().size() == 0) {
                return dataCube;
            }
        }

        // This cube and the normalized cube below pass through the same DataCubeService call, so
        // the per-row loops can index both by the same row number i.
        dataCube = DataCubeService.getProbeDataCubeWithoutPosNegControls(dataCube);

        long startTime = System.currentTimeMillis();

        final DataContainer<CombineColumn> columnsInfo = dataCube.getColumnsInfo();
        @SuppressWarnings("unchecked") final DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        @SuppressWarnings("rawtypes") final IdentityDataContainer container = new IdentityDataContainer();
        boolean hasTTestSheet = false;


        // Multiplexed or cross-RLF experiments are read with probe row annotations, and others
        // with record row annotations; both cases also pass the old-format annotation classes.
        String pathToDataCube = DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.NORMALIZED);
        File target = FileUtil.getActualFile(pathToDataCube);
        DataCube normalizedDataCube = null;

        List<Codeset> codesets = experiment.getCodeset();

        if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
            normalizedDataCube = DataCubeService.readDataCube(target, codesets, ProbeRow.class, NormalizeColumn.class,
                    ProbeRowOld.class, NormalizeColumnOld.class);
        } else {
            normalizedDataCube = DataCubeService.readDataCube(target, codesets, RecordRow.class, NormalizeColumn.class,
                    RecordRowOld.class, NormalizeColumnOld.class);
        }
        normalizedDataCube = DataCubeService.getProbeDataCubeWithoutPosNegControls(normalizedDataCube);
        // These four input sheets are indexed by the combined-data column of a condition. The SL
        // and SU sheets feed the choice of standard error further down.
        final Matrix<Float> dataMatrix           = dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
        final Matrix<Float> ratioSLStdDevMatrix  = dataCube.getSheet(MatrixName.ERROR_MODEL_SL_STD_DEV_SHEET.getName());
        final Matrix<Float> ratioSUStdDevMatrix  = dataCube.getSheet(MatrixName.ERROR_MODEL_SU_STD_DEV_SHEET.getName());
        final Matrix<Float> stdDevMatrix         = dataCube.getSheet(MatrixName.STD_DEV_SHEET.getName());

        List<RatioData> ratioDataList = fetchRatioData();

        // Sorting by id fixes the column order, so column k of every array below belongs to the
        // k-th ratio by ascending id. This matches the order in which RatioColumn entities are
        // added to the container.
        Collections.sort(ratioDataList, new Comparator<RatioData>() {
            @Override
            public int compare(RatioData o1, RatioData o2) {
                return (int) (o1.getId() - o2.getId());
            }
        });

        // Arrays are rows × ratios, plus one denominator gender per ratio for the CNV copy-number
        // step. Statistic arrays start as NaN, so ratios without t-tests keep NaN. The ratio,
        // average and std-dev arrays start at 0 and the flag array at null, which is what ratios
        // without the build flag keep.
        final Gender denominatorGenders[] = new Gender[ratioDataList.size()];
        final float ratioProbeData[][] = new float[dataCube.getRowCount()][ratioDataList.size()];
        final String errorModelSignificanceFlags[][] = new String[dataCube.getRowCount()][ratioDataList.size()];

        float FDRLog2[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float pValues[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float pValuesLog2[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float pValuesLog10[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float tStatisticLog2[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float lowerConfidenceIntervals[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float lowerConfidenceFoldChangeIntervals[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float lowerConfidenceLog2Intervals[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float upperConfidenceIntervals[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float upperConfidenceFoldChangeIntervals[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);
        final float upperConfidenceLog2Intervals[][] = MatrixUtil.initializeMatrixAsNaN(new float[dataCube.getRowCount()][ratioDataList.size()]);

        final float numeratorAvgData[][] = new float[dataCube.getRowCount()][ratioDataList.size()];
        final float denominatorAvgData[][] = new float[dataCube.getRowCount()][ratioDataList.size()];
        final float numeratorStdDevData[][] = new float[dataCube.getRowCount()][ratioDataList.size()];
        final float denominatorStdDevData[][] = new float[dataCube.getRowCount()][ratioDataList.size()];

        // One calculator is shared by all ratios and rows.
        ConfidenceIntervalCalculator confidenceIntervalCalculator = new ConfidenceIntervalCalculator(true);

        for (int k = 0; k < ratioDataList.size(); k++) {
            final RatioData ratioData = ratioDataList.get(k);

            denominatorGenders[k] = ExperimentUtil.getDenominatorGender(ratioData, session);
            if (session != null) {
                session.refresh(ratioData);
            }

            final Condition condition = ratioData.getCondition();
            final Condition baselineCondition = ratioData.getBaselineCondition();

            final List<LaneSample> laneSamples = condition.getLanes();
            final List<LaneSample> baseLaneSamples = baselineCondition.getLanes();

            final boolean hasPValue;

            // t-tests need at least two lanes in each condition. If either side has fewer,
            // hasPValue is false, every statistic in this column stays NaN, and the error-model
            // call is used instead.
            if (laneSamples.size() >= 2 && baseLaneSamples.size() >= 2) {
                hasTTestSheet = true;
                hasPValue = true;

                // Per-lane values come from the normalized cube, not the combined input cube. Row
                // i of each array holds one probe's values across that condition's lanes.
                float[][] laneSamplesData = getDataCubeData(normalizedDataCube, laneSamples, MatrixName.DEFAULT_SHEET.getName());
                float[][] baseLaneSamplesData = getDataCubeData(normalizedDataCube, baseLaneSamples, MatrixName.DEFAULT_SHEET.getName());

                // Log transforms are computed once per ratio for all rows, not per row.
                float[][] laneSampleLog2Data = MatrixUtil.convertMatrixToLog2(laneSamplesData);
                float[][] baseLaneLog2SampleData = MatrixUtil.convertMatrixToLog2(baseLaneSamplesData);

                float[][] laneSampleLog10Data = MatrixUtil.convertMatrixToLog10(laneSamplesData);
                float[][] baseLaneLog10SampleData = MatrixUtil.convertMatrixToLog10(baseLaneSamplesData);

                TTest tTest = new TTest();

                for (int i = 0; i < dataCube.getRowCount(); i++) {

                    double[] value1;
                    double[] value2;
                    double[] value1Log2;
                    double[] value2Log2;
                    double[] value1Log10;
                    double[] value2Log10;

                    value1 = ArrayUtil.castFloatArrayToDouble(laneSamplesData[i]);
                    value2 = ArrayUtil.castFloatArrayToDouble(baseLaneSamplesData[i]);
                    value1Log2 = ArrayUtil.castFloatArrayToDouble(laneSampleLog2Data[i]);
                    value2Log2 = ArrayUtil.castFloatArrayToDouble(baseLaneLog2SampleData[i]);
                    value1Log10 = ArrayUtil.castFloatArrayToDouble(laneSampleLog10Data[i]);
                    value2Log10 = ArrayUtil.castFloatArrayToDouble(baseLaneLog10SampleData[i]);
                    try {
                            // p-values use the raw, log2 and log10 values, the t statistic uses
                            // only log2, and the interval uses log10 values. An exception is
                            // printed and ends work on this row: earlier assignments stay, and
                            // later cells remain NaN.
                            pValues[i][k] = getPValue(tTest, value1, value2);
                            pValuesLog2[i][k] = getPValue(tTest, value1Log2, value2Log2);
                            pValuesLog10[i][k] = getPValue(tTest, value1Log10, value2Log10);
                            tStatisticLog2[i][k] = getTStatistic(tTest, value1Log2, value2Log2);
                            ConfidenceInterval confidenceIntervals = confidenceIntervalCalculator.calculate(value1Log10, value2Log10);
                            lowerConfidenceIntervals[i][k] = (float) confidenceIntervals.getLower();
                            // Bounds below 1 become negative fold changes. A bound of 0.5 gives
                            // -1/0.5 = -2, while 2.0 stays 2.0. The log2 variant below turns 0.5
                            // into -1.
                            lowerConfidenceFoldChangeIntervals[i][k] = (float) (confidenceIntervals.getLower() < 1 ? -1/confidenceIntervals.getLower() : confidenceIntervals.getLower());
                            lowerConfidenceLog2Intervals[i][k] =  (float) (Math.log(confidenceIntervals.getLower()) / Math.log(2));
                            upperConfidenceIntervals[i][k] = (float) confidenceIntervals.getUpper();
                            upperConfidenceFoldChangeIntervals[i][k] = (float) (confidenceIntervals.getUpper() < 1 ? -1/confidenceIntervals.getUpper() : confidenceIntervals.getUpper());
                            upperConfidenceLog2Intervals[i][k] = (float) (Math.log(confidenceIntervals.getUpper()) / Math.log(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                hasPValue = false;
            }

            final CombinedData combinedData = condition.getCombinedData();
            final CombinedData baselineCombinedData = baselineCondition.getCombinedData();

            // The ratio is flagged YES if either side's combined data carries a YES QC flag.
            final boolean qcFlag = (baselineCombinedData.getQcFlag() == QCFlag.YES) || (combinedData.getQcFlag() == QCFlag.YES);

            ratioData.setQcFlag(qcFlag ? QCFlag.YES : QCFlag.NO);
            ratioData.setHasPValue(hasPValue);

            // A RatioColumn is added for every ratio, built or not, so container order matches k.
            // Unbuilt columns are dropped at the end by the sample filter.
            final RatioColumn ratioColumn = new RatioColumn(ratioData.getId(), combinedData.getCondition().getId(), baselineCombinedData.getCondition()
                    .getId());
            ratioColumn.setAllFields(ratioData);

            ((DataContainer) container).addEntity(ratioColumn);

            // Ratios without the build flag are saved with their QC and p-value flags but skip the
            // ratio computation, leaving their column at its defaults.
            if (!ratioData.isBuildFlag()) {
                session.update(ratioData);
                refreshTransaction();
                continue;
            }

            // Column positions of the two conditions in the input cube, found by combined-data id.
            final int index = getCombinedDataIndex(combinedData.getId(), columnsInfo.getEntities());
            final int baselineIndex = getCombinedDataIndex(baselineCombinedData.getId(), columnsInfo.getEntities());

            final float counts[] = ((MatrixFloat) dataMatrix).getPrimitiveColumnSlice(index);
            final float ratioSLStdDevCounts[] = ((MatrixFloat) ratioSLStdDevMatrix).getPrimitiveColumnSlice(index);
            final float ratioSUStdDevCounts[] = ((MatrixFloat) ratioSUStdDevMatrix).getPrimitiveColumnSlice(index);
            final float stdDevCounts[] = ((MatrixFloat) stdDevMatrix).getPrimitiveColumnSlice(index);
            final float baselineCounts[] = ((MatrixFloat) dataMatrix).getPrimitiveColumnSlice(baselineIndex);
            final float ratioBaselineSLStdDevCounts[] = ((MatrixFloat) ratioSLStdDevMatrix).getPrimitiveColumnSlice(baselineIndex);
            final float ratioBaselineSUStdDevCounts[] = ((MatrixFloat) ratioSUStdDevMatrix).getPrimitiveColumnSlice(baselineIndex);
            final float baselineStdDevCounts[] = ((MatrixFloat) stdDevMatrix).getPrimitiveColumnSlice(baselineIndex);

            double[] SE = new double[counts.length];

            /*
             * SE = √(Var(X) + Var(Y))
             */
            for (int i = 0; i < counts.length; i++) {
                float sx;
                float sy;

                // When the numerator is at least the baseline, the numerator's SL deviation is
                // paired with the baseline's SU deviation; otherwise SU is paired with SL. For sx
                // = 0.3 and sy = 0.4, SE = √(0.09 + 0.16) = 0.5.
                if (counts[i] >= baselineCounts[i]) {
                    sx = ratioSLStdDevCounts[i];
                    sy = ratioBaselineSUStdDevCounts[i];
                } else {
                    sx = ratioSUStdDevCounts[i];
                    sy = ratioBaselineSLStdDevCounts[i];
                }

                SE[i] = Math.sqrt(Math.pow(sx, 2) + Math.pow(sy, 2));
            }

            double[] CLMax = new double[counts.length];

            /*log(ratio) + 1.96 * SE*/
            for (int i = 0; i < counts.length; i++) {
                // The log ratio uses natural logs, so both limits are on that scale. Example:
                // counts 200 vs baseline 100 gives ln 2 ≈ 0.693. With SE 0.5, 1.96·0.5 = 0.98, so
                // CLMax ≈ 1.673 and CLMin below ≈ -0.287.
                CLMax[i] = Math.log(counts[i]) - Math.log(baselineCounts[i]) + (float) 1.96*SE[i];
            }
            double[] CLMin = new double[counts.length];

            /*log(ratio) - 1.96 * SE*/
            for (int i = 0; i < counts.length; i++) {
                CLMin[i] = Math.log(counts[i]) - Math.log(baselineCounts[i]) - (float)1.96*SE[i];
            }

            // A zero numerator gives a ratio of 0 even when the baseline is 0. A non-zero
            // numerator over a zero baseline gives Infinity by float division.
            for (int i = 0; i < counts.length; i++) {
                /*avg_i / avg_j*/
                ratioProbeData[i][k] = (counts[i] == 0) ? 0 : (counts[i] / baselineCounts[i]);
                // x is the log of a ratio of 1, and the call is NO only when it lies strictly
                // inside (CLMin, CLMax). In the example above, -0.287 < 0 < 1.673 gives NO; with
                // SE 0.2, CLMin ≈ 0.301 and the call is YES.
                final double x = 0;

                // Reads back the hasPValue set above: the error-model call is used only for ratios
                // without a t-test, and ratios with p-values get NA.
                if (!ratioData.isHasPValue()) {
                    /*0 > CL_MIN AND 0 < CL_MAX*/
                    errorModelSignificanceFlags[i][k] = ((x > CLMin[i] && x < CLMax[i]) ? DECallType.NO.getLabel() : DECallType.YES
                            .getLabel());
                } else {
                    errorModelSignificanceFlags[i][k] = DECallType.NA.getLabel();
                }

                // Both sides' averages and std devs are copied from the input combined sheets, one
                // column per ratio.
                numeratorAvgData[i][k] = counts[i];
                numeratorStdDevData[i][k] = stdDevCounts[i];
                denominatorAvgData[i][k] = baselineCounts[i];
                denominatorStdDevData[i][k] = baselineStdDevCounts[i];
            }

            // Saves the QC and p-value flags set above before moving on to the next ratio.
            session.update(ratioData);
            refreshTransaction();
        }

        // FDR works per ratio across all probes, so log2 p-values are transposed to ratio-major
        // rows, passed one ratio at a time to FDR.benjaminiYekute, and transposed back. Without
        // FDR, FDRLog2 stays all NaN and its sheet is not added.
        float[][] transposedPValuesLog2 = MatrixUtil.transposeMatrix(pValuesLog2);
        float[][] transposedFDRLog2 = MatrixUtil.transposeMatrix(FDRLog2);
        if (isFDREnabled) {
            for (int i = 0; i < transposedPValuesLog2.length; i++) {
                transposedFDRLog2[i] = FDR.benjaminiYekute(transposedPValuesLog2[i]);
            }
        }
        FDRLog2 = MatrixUtil.transposeMatrix(transposedFDRLog2);

        // Working on a copy leaves ratioProbeData as the plain ratios for the default sheet. CNV
        // codesets convert to copy numbers using each ratio's denominator gender and the row
        // annotations; other codesets convert to fold change.
        float[][] secondaryProbeLevelData = MatrixUtil.getArrayCopy(ratioProbeData);
        if (experiment.getCodesetType() == CodesetType.CNV) {
            secondaryProbeLevelData = MatrixUtil.convertProbeMatrixToCopyNumber(secondaryProbeLevelData, denominatorGenders, rowsInfo.getEntities());
        } else {
            secondaryProbeLevelData = MatrixUtil.convertMatrixToFoldChange(secondaryProbeLevelData);
        }

        // The output keeps the filtered input's row annotations and uses the RatioColumn container
        // for columns, with numerator averages as its first sheet. The t-test sheets are added for
        // all ratios once any ratio had a t-test, with NaN columns for the rest.
        DataCube probeDataCube = new DataCube(Matrix.factory(numeratorAvgData), MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName(), rowsInfo, (DataContainer) container);
        probeDataCube.addSheet(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName(), Matrix.factory(numeratorStdDevData));
        probeDataCube.addSheet(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName(), Matrix.factory(denominatorAvgData));
        probeDataCube.addSheet(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName(), Matrix.factory(denominatorStdDevData));

        probeDataCube.addSheet(MatrixName.DEFAULT_SHEET.getName(), Matrix.factory(ratioProbeData));
        probeDataCube.addSheet(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName(), Matrix.factory(secondaryProbeLevelData));
        probeDataCube.addSheet(MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName(), Matrix.factory(errorModelSignificanceFlags));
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
        // Attributes are copied from the input first, so the RATIO column type set next overrides
        // any copied value.
        DataCubeService.copyAttributes(dataCube, probeDataCube);
        probeDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.RATIO);
        probeDataCube.setRowsDataType(LineDataType.Features);
        probeDataCube.setColumnsDataType(LineDataType.Samples);
        // Only ids of built ratios are kept. When no ratio is built, the sheets are cleared
        // instead of filtered.
        ArrayLongList sampleIDs = new ArrayLongList();
        for (RatioData ratioData : ratioDataList) {
            if (ratioData.isBuildFlag()) {
                sampleIDs.add(ratioData.getId());
            }
        }

        if (sampleIDs.size() > 0) {
            probeDataCube = DataCubeService.getDataCubeFilteredBySamples(probeDataCube, sampleIDs);
        } else {
            probeDataCube.getRawSheets().clear();
        }

        long endTime = System.currentTimeMillis();
        // Elapsed wall-clock time for the whole method, in milliseconds.
        logger.info("---Time--- Ratio algorithm: " + (endTime - startTime) + "ms");

        return probeDataCube;
    }

    /**
     * Returns the two-sided p-value from Commons Math's unpaired two-sample t-test, which does not
     * assume equal variances. Arrays with fewer than two values give NaN instead, because that
     * test needs at least two values per side.
     */
    private float getPValue(TTest tTest, double[] value1, double[] value2) {
        return value1.length > 1 && value2.length > 1 ? (float) tTest.tTest(value1, value2) : Float.NaN;
    }

    /**
     * Uses the same guard as getPValue and returns the matching Welch t statistic from Commons
     * Math.
     */
    private float getTStatistic(TTest tTest, double[] value1, double[] value2) {
        return value1.length > 1 && value2.length > 1 ? (float) tTest.t(value1, value2) : Float.NaN;
    }
}
