/*
 * Predicts a background curve for each variant row that passes three checks. The reference
 * raw-count median must be at least MEDIAN_COUNTS_THRESHOLD, the reference values must spread on
 * both sides of the base distribution, and the adjusted R-squared must exceed RSQ_THRESHOLD. For a
 * qualifying row, a two-predictor regression on adjustment factor and adjusted WT value is fitted
 * on the reference columns. It is then evaluated at every column, with base columns fed their base
 * WT values. calculateBGHat runs the checks and calls calculateAdjustedRSquared and predict for
 * each row.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.MathUtil;

import org.apache.commons.lang3.ArrayUtils;

public class SNVDataBackgroundSubtractor {

    protected static final float RSQ_THRESHOLD = 0.6f;
    protected static final float Z_COVERAGE = 1.3f;
    protected static final int MEDIAN_COUNTS_THRESHOLD = 50;

    /**
     * @return predicted background per variant row; rows that fail the checks stay zero-filled
     */
    public float[][] calculateBGHat(float[][] referenceRawMatrix,
                                    float[][] baseNormalizedMatrix,
                                    float[][] referenceNormalizedMatrix,
                                    float[] referenceAdjustmentFactors,
                                    float[][] referenceAdjustedNormalizedWTCounts,
                                    float[] allAdjustmentFactors,
                                    float[][] baseAdjustedNormalizedWTValues,
                                    int[] varRows,
                                    int[] baseCols,
                                    int[] referenceCols) {
        // One row per input row, wide enough to hold the base and reference columns together.
        float[][] bgHats = new float[baseNormalizedMatrix.length][
                baseNormalizedMatrix[0].length + referenceNormalizedMatrix[0].length];
        SNVDataAnalyzer snvDataAnalyzer = new SNVDataAnalyzer();
        for (int row : varRows) {
            float median = MathUtil.getMedian(referenceRawMatrix[row]);
            // Low-coverage rows are skipped: a median of 49 fails, while 50 passes.
            if ((median < MEDIAN_COUNTS_THRESHOLD)) {
                continue;
            }
            SNVDataAnalyzer.Statistic baseStat = snvDataAnalyzer.calculateStatistic(baseNormalizedMatrix[row]);
            SNVDataAnalyzer.Statistic referenceStat = snvDataAnalyzer.calculateStatistic(referenceNormalizedMatrix[row]);
            // Both bounds are measured in base standard deviations from the base mean. With base
            // mean 10, sd 2, reference max 13 and min 7, bgZMax is 1.5 and bgZMin is -1.5, which
            // passes the 1.3 test.
            float bgZMax = (referenceStat.getMax() - baseStat.getMean()) / baseStat.getSd();
            float bgZMin = (referenceStat.getMin() - baseStat.getMean()) / baseStat.getSd();
            // The reference range must reach past the base mean by at least Z_COVERAGE in both
            // directions; otherwise the row is left as it was allocated.
            if (!(bgZMin <= -Z_COVERAGE && bgZMax >= Z_COVERAGE)) {
                continue;
            }
            float r2 = calculateAdjustedRSquared(
                    referenceNormalizedMatrix[row],
                    referenceAdjustmentFactors,
                    referenceAdjustedNormalizedWTCounts[row]);
            // The comparison is strictly greater than, so an R-squared of exactly 0.6 is rejected.
            if (r2 > RSQ_THRESHOLD) { //reference WT prediction works well
                float[] bgHat = predict(
                        referenceNormalizedMatrix[row],
                        referenceAdjustmentFactors,
                        referenceAdjustedNormalizedWTCounts[row],
                        allAdjustmentFactors,
                        baseAdjustedNormalizedWTValues[row],
                        baseCols,
                        referenceCols);
                // The row is replaced by the prediction, whose length is
                // allAdjustmentFactors.length rather than the allocated width.
                bgHats[row] = bgHat;
            }
        }
        return bgHats;
    }

    private float calculateAdjustedRSquared(float[] normalizedCounts,
                                            float[] adjustmentFactors,
                                            float[] adjustedNormalizedWTCounts) {
        // Response and predictors are indexed per reference column, so adjustmentFactors and
        // adjustedNormalizedWTCounts must be at least as long as normalizedCounts.
        double[] y = new double[normalizedCounts.length];
        double[][] x = new double[normalizedCounts.length][2];
        for (int i = 0; i < normalizedCounts.length; i++) {
            y[i] = normalizedCounts[i];
            x[i][0] = adjustmentFactors[i];
            x[i][1] = adjustedNormalizedWTCounts[i];
        }
        RMultiVariantRegression rMultiVariantRegression = new RMultiVariantRegression();
        return (float) rMultiVariantRegression.getAdjustedRSquared(y, x);
    }

    protected float[] predict(float[] referenceNormalizedValues,
                              float[] referenceAdjustmentFactors,
                              float[] referenceAdjustedNormalizedWTValues,
                              float[] allAdjustmentFactors,
                              float[] baseAdjustedNormalizedWTValues,
                              int[] baseIndexes,
                              int[] referenceIndexes) {
        double[] y = ArrayUtil.castToDouble(referenceNormalizedValues);
        // The model is fitted on reference columns only, using the same two predictors as
        // calculateAdjustedRSquared.
        double[][] x = new double[referenceAdjustmentFactors.length][2];
        for (int i = 0; i < referenceAdjustmentFactors.length; i++) {
            x[i][0] = referenceAdjustmentFactors[i];
            x[i][1] = referenceAdjustedNormalizedWTValues[i];
        }
        // Prediction rows cover every combined column index, so allAdjustmentFactors must be
        // ordered by that index.
        double[][] newX = new double[allAdjustmentFactors.length][2];
        for (int i = 0; i < allAdjustmentFactors.length; i++) {
            newX[i][0] = allAdjustmentFactors[i];
            // baseIndexes and referenceIndexes map a combined index to its position in the
            // per-group arrays. With base {0,2} and reference {1,3}, index 2 takes base value 1
            // and index 3 takes reference value 1. An index found in neither array makes indexOf
            // return -1, which causes an out-of-bounds error.
            if (ArrayUtils.contains(baseIndexes, i)) {
                newX[i][1] = baseAdjustedNormalizedWTValues[ArrayUtils.indexOf(baseIndexes, i)];
            } else {
                newX[i][1] = referenceAdjustedNormalizedWTValues[ArrayUtils.indexOf(referenceIndexes, i)];
            }
        }
        return ArrayUtil.castToFloat(new RMultiVariantRegression().predict(y, x, newX));
    }


}
