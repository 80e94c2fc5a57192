/*
 * Computes SNV calls from fold changes and p-values, and fits the regression models that produce
 * those statistics. calculatePiStatistic fits one least-squares model over categorical sample
 * levels plus adjustment factors. It turns the coefficients into t values, p-values, 99% limits
 * and calls. performErrorModelling handles each variant row in turn: it regroups base samples
 * against a reference prediction until the grouping settles, then writes fold change, limits, t, p
 * and calls into matrices the caller owns. performDebiasing then shifts each base column by a bias
 * and recomputes t, p and calls, using t-distribution helpers shared with the other paths.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.array.IntArray;
import com.lorrivik.model.SNVDetectionType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.RUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

public class SNVDataAnalyzer {

  /**
   * Baseline raw count that log2 thresholds are scaled from. A threshold t needs raw counts above
   * 50 * 2^t, so t = 2 requires more than 200.
   */
  public static final int RAW_BACKGROUND = 50;
  /**
   * Label for reference-group samples. In calculatePiStatistic, rows with this label get no raw
   * count placed; in getXForEM, every non-detected sample is given it.
   */
  public static final String REF = "ref";


  /**
   * Element i gets 2 only when both its fold-change test and its p-value test pass; otherwise it
   * gets 0. The loop runs over log2FoldChange.length, so rawValue and pValues must be at least
   * that long.
   */
  public int[] performSNVCall(double[] log2FoldChange, double[] rawValue, double[] pValues,
                              float detectedLogThreshold, float detectedPValueThreshold) {
    boolean[] callByFoldChange = makeCallByFoldChange(log2FoldChange, rawValue, detectedLogThreshold);
    boolean[] callByPValue = makeCallByPValue(pValues, detectedPValueThreshold);

    int[] snvCall = new int[log2FoldChange.length];
    for (int i = 0; i < snvCall.length; i++) {
      boolean calledByFoldChange = callByFoldChange != null && callByFoldChange[i];
      boolean calledByPValue = callByPValue != null && callByPValue[i];
      snvCall[i] = calledByFoldChange && calledByPValue ? 2 : 0;
    }
    return snvCall;
  }

  /**
   * Scalar form of performSNVCall: returns 2 when both tests pass and 0 otherwise. The p-value
   * test is not evaluated when the fold-change test fails.
   */
  public int getSNVV2Call(double logFoldChange, double rawValue, double pValue, float detectedLogThreshold,
                          float detectedPValueThreshold) {
    return makeCallByFoldChange(logFoldChange, rawValue, detectedLogThreshold) && makeCallByPValue(pValue, detectedPValueThreshold) ? 2 : 0;
  }

  /**
   * Applies the six-argument getSNVV2Call to each element; pValues must be at least as long as
   * logFoldChange.
   */
  public int[] performSNVCallV2(double[] logFoldChange, double[] pValues, float detectedLogThreshold,
                                float detectedPValueThreshold, float undetectedLogThreshold, float undetectedPValueThreshold) {
    int[] snvCall = new int[logFoldChange.length];
    for (int i = 0; i < snvCall.length; i++) {
      snvCall[i] = getSNVV2Call(logFoldChange[i], pValues[i], detectedLogThreshold, detectedPValueThreshold, undetectedLogThreshold, undetectedPValueThreshold);
    }
    return snvCall;
  }

  /**
   * Three-way call that returns SNVDetectionType ordinals. The raw value is not passed in but
   * derived from the fold change.
   */
  public int getSNVV2Call(double logFoldChange, double pValues, float detectedLogThreshold,
                          float detectedPValueThreshold, float undetectedLogThreshold, float undetectedPValueThreshold) {
    int snvCall;
    // Example: logFoldChange 3 gives 50 * 8 = 400. The fixed cut of 200 therefore amounts to
    // logFoldChange above or below 2.
    double rawValue = RAW_BACKGROUND * Math.pow(2, logFoldChange);

    // DETECTED needs all three strong conditions. Failing that, any one weak condition gives
    // NOT_DETECTED, and otherwise the result is NO_CALL. Example with thresholds 1 / 0.01 / 0.5 /
    // 0.05: logFC 3 with p 0.001 is DETECTED, while logFC 3 with p 0.03 is NO_CALL. A rawValue of
    // exactly 200 is neither above nor below 200, so the raw test alone decides nothing there.
    if (!(logFoldChange > detectedLogThreshold && rawValue > 200 && pValues < detectedPValueThreshold)) {
      if ((logFoldChange < undetectedLogThreshold || rawValue < 200 || pValues > undetectedPValueThreshold)) {
        snvCall = SNVDetectionType.NOT_DETECTED.ordinal();
      } else {
        snvCall = SNVDetectionType.NO_CALL.ordinal();
      }
    } else {
      snvCall = SNVDetectionType.DETECTED.ordinal();
    }
    return snvCall;
  }

  /**
   * Array form; rawValue must be at least as long as log2FC.
   */
  public boolean[] makeCallByFoldChange(double[] log2FC, double[] rawValue, float detectedLogThreshold) {

    // Because the other operand is negative infinity, maxCallRange equals detectedLogThreshold and
    // minCallRange is negative infinity.
    double maxCallRange = Math.max(Double.NEGATIVE_INFINITY, detectedLogThreshold);
    double minCallRange = Math.min(Double.NEGATIVE_INFINITY, detectedLogThreshold);
    double rawThreshold = RAW_BACKGROUND * Math.pow(2, maxCallRange);

    int length = log2FC.length;
    boolean[] callByFc = new boolean[length];
    for (int i = 0; i < length; i++) {
      // With the lower bound at negative infinity, the negated range test passes when log2FC[i] is
      // at least the threshold. Example: threshold 1 gives rawThreshold 100; log2FC 1.5 with raw
      // 150 passes, but the same log2FC with raw 90 fails.
      callByFc[i] = (!(minCallRange < log2FC[i] && log2FC[i] < maxCallRange)) && (rawThreshold < rawValue[i]);
    }
    return callByFc;
  }

  public boolean makeCallByFoldChange(double log2FC, double rawValue, float detectedLogThreshold) {
    double maxCallRange = Math.max(Double.NEGATIVE_INFINITY, detectedLogThreshold);
    double minCallRange = Math.min(Double.NEGATIVE_INFINITY, detectedLogThreshold);
    double rawThreshold = RAW_BACKGROUND * Math.pow(2, maxCallRange);

    return (!(minCallRange < log2FC && log2FC < maxCallRange)) && (rawThreshold < rawValue);
  }

  /**
   * Strict comparison: a p-value equal to the threshold is not called.
   */
  public boolean[] makeCallByPValue(double[] pValues, float detectedPValueThreshold) {
    int length = pValues.length;
    boolean[] callByPval = new boolean[length];
    for (int i = 0; i < length; i++) {
      callByPval[i] = pValues[i] < detectedPValueThreshold;
    }
    return callByPval;
  }

  public boolean makeCallByPValue(double pValues, float detectedPValueThreshold) {
    return pValues < detectedPValueThreshold;
  }

  /**
   * Response is normCountsOfPosition minus sigmaY. Predictors are the level columns of the
   * categorical interpretation plus an adjustment-factor column. Every per-sample array must have
   * at least valuesOfCategoricalPredictors.length entries, and only column 0 of each predictor row
   * is read when placing raw counts.
   */
  public PIStatistic calculatePiStatistic(String[][] valuesOfCategoricalPredictors,
                                          double[] adjustmentFactors, double[] rawCountsOfPosition, double[] normCountsOfPosition,
                                          double[] sigmaY, float detectedLogThreshold, float detectedPValueThreshold) {

    RMultiVariantRegression rMultiVariantRegression = new RMultiVariantRegression();
    RMultiVariantRegression.CategoricalValuesInterpretation categoricalValuesInterpretation = rMultiVariantRegression.interpretCategoricalValuesAsNumbersV2(valuesOfCategoricalPredictors);

    double[] y = new double[valuesOfCategoricalPredictors.length];

    double[][] x = categoricalValuesInterpretation.getMatrix();
    for (int i = 0; i < x.length; i++) {
      double[] xSub = x[i];
      double[] xSubNew = new double[xSub.length + 1];
      System.arraycopy(xSub, 0, xSubNew, 0, xSub.length);
      // The adjustment factor goes last, and each widened row replaces the row inside the matrix
      // returned by the interpretation.
      xSubNew[xSub.length] = adjustmentFactors[i];
      x[i] = xSubNew;
      y[i] = normCountsOfPosition[i] - sigmaY[i];
    }

    OLSMultipleLinearRegression lm = rMultiVariantRegression.getRegression(y, x);
    double[] estimates = lm.estimateRegressionParameters();
    double[] stdErrors = lm.estimateRegressionParametersStandardErrors();

    // Residual degrees of freedom equal observations minus coefficients, e.g. 12 residuals and 4
    // estimates give 8. Every t, p and limit below uses this value.
    double residualDf = lm.estimateResiduals().length - estimates.length;
    // The scale is the sample standard deviation of the residuals. It feeds only predSd and
    // resIdScale.
    double residualDfScaled = calculateResidualDFScaled(lm.estimateResiduals());

    double[] residualDfs = new double[estimates.length];
    double[] residualDfsScaled = new double[estimates.length];

    double[] tValues = new double[estimates.length];
    // Residual df and scale are copied into every slot so that each PIStatistic array lines up
    // with estimates.
    for (int i = 0; i < estimates.length; i++) {
      tValues[i] = estimates[i] / stdErrors[i];
      residualDfs[i] = residualDf;
      residualDfsScaled[i] = residualDfScaled;
    }
    // The p-values are two-sided. The limits are 99% limits, independent of the detection
    // threshold.
    double[] pValues = calculatePValues(tValues, residualDf);
    double[] ciHigh = calculateCIHigh(estimates, stdErrors, residualDf);
    double[] ciLow = calculateCILow(estimates, stdErrors, residualDf);
    double[] predSd = calculatePredSd(stdErrors, residualDfsScaled);
    Map<String, Integer> levelTocolumnIndexMap = categoricalValuesInterpretation.getLevelToColumnIndexMap();
    // Each level's index is raised by one so it addresses estimates, which hold one more leading
    // entry than the level columns. The map is updated in place and the shifted map is returned.
    for (String m : levelTocolumnIndexMap.keySet()) {
      levelTocolumnIndexMap.put(m, levelTocolumnIndexMap.get(m) + 1);
    }

    // keep raw counts of the non-reference levels only, placed at their coefficient index
    double[] rawCountsOfPositionFiltered = new double[estimates.length];
    int counter = 0;
    for (int i = 0; i < valuesOfCategoricalPredictors.length; i++) {
      String categoricalPredicator = valuesOfCategoricalPredictors[i][0];
      // REF rows are skipped, so unmapped slots, including the adjustment-factor coefficient, keep
      // 0. A raw count of 0 never exceeds the always-positive threshold 50 * 2^t, so those
      // coefficients always get call 0. When several samples share a level, the last one's raw
      // count wins.
      if (!categoricalPredicator.equals(REF)) {
        rawCountsOfPositionFiltered[levelTocolumnIndexMap.get(categoricalPredicator)] = rawCountsOfPosition[i];
      }
    }
    // The coefficients themselves are tested as log2 fold changes.
    int[] snvCall = performSNVCall(estimates, rawCountsOfPositionFiltered, pValues, detectedLogThreshold, detectedPValueThreshold);

    return PIStatistic
      .builder()
      .estimates(estimates)
      .stdErrors(stdErrors)
      .tValues(tValues)
      .pValues(pValues)
      .ciLow(ciLow)
      .ciHigh(ciHigh)
      .resIdDof(residualDfs)
      .resIdScale(residualDfsScaled)
      .predSd(predSd)
      .snvCalls(snvCall)
      .levelToColumnIndexMap(levelTocolumnIndexMap)
      .build();
  }


  /**
   * Counts samples currently in the indicator group (true entries).
   */
  private int getNumberOfDetectedCalls(boolean[] emGrouping) {
    int count = 0;
    for (boolean base : emGrouping) {
      if (base) {
        count++;
      }
    }
    return count;
  }

  /**
   * Builds the design matrix for one error-modelling pass. Column 0 always holds the adjustment
   * factor. With allRefs the indicator columns are all zero, which yields the reference prediction
   * for every sample.
   */
  public double[][] getXForEM(Map<Integer, LaneSample> actualIndexToLaneSampleMap, double[] adjustmentFactors, boolean[] emGrouping, boolean allRefs) {
    int numberOfDetectedCalls = getNumberOfDetectedCalls(emGrouping);
    // With no detected sample the model is a single adjustment-factor column, whatever allRefs is.
    boolean emCallRequired = numberOfDetectedCalls > 0;
    double[][] preparedX;

    if (emCallRequired) {
      if (allRefs) {
        // The zero block has one column per detected sample. It matches the fitting matrix only
        // when each detected sample produced its own column.
        preparedX = new double[adjustmentFactors.length][numberOfDetectedCalls];
      } else {
        // This handles creating categorical values where in some cases the categorical value is REF
        String[][] xResult = new String[emGrouping.length][1];
        for (int i = 0; i < emGrouping.length; i++) { // foreach data point i.e. foreach sample
          // The map is keyed by position in emGrouping. Detected samples are labelled by their
          // lane's RCC file name, so samples sharing a file name share a column.
          LaneSample laneSample = actualIndexToLaneSampleMap.get(i);
          xResult[i][0] = !emGrouping[i] ? REF : laneSample.getLane().getRccFileName();
        }
        RMultiVariantRegression rMultiVariantRegression = new RMultiVariantRegression();
        preparedX = rMultiVariantRegression.interpretCategoricalValuesAsNumbersV2(xResult).getMatrix();
      }
      // Example: 3 indicator columns become a width of 4, with the adjustment factor shifted into
      // column 0.
      double[][] x = new double[preparedX.length][preparedX[0].length + 1];
      for (int i = 0; i < preparedX.length; i++) {
        x[i][0] = adjustmentFactors[i];
        System.arraycopy(preparedX[i], 0, x[i], 1, preparedX[i].length);
      }
      preparedX = x;
    } else {
      preparedX = new double[adjustmentFactors.length][1];
      for (int i = 0; i < adjustmentFactors.length; i++) {
        preparedX[i][0] = adjustmentFactors[i];
      }
    }

    return preparedX;
  }


  /**
   * <pre>
   *    For each variant row the reference prediction is fitted iteratively as a function of adjustment factors,
   *    regrouping samples until the grouping converges; the result matrices are filled only for converged rows.
   *    T(i) is calculated as (observedValue - estimatedValue)/sqrt(S(i)^2+residualScale^2)
   * </pre>
   */
  public void performErrorModelling(CalibrationParameter parameter, List<LaneSample> allLaneSamples,
                                    List<LaneSample> allBaseLaneSamples, List<LaneSample> allReferenceLaneSamples,
                                    Map<Integer, LaneSample> actualIndexToLaneSampleMap, double[] adjustmentFactors, float[][] baseRawMatrix, float[][] referenceRawMatrix,
                                    float[][] baseNormalizedMatrix, float[][] referenceNormalizedMatrix, float[][] baseBGHatMatrix, float[][] referenceBGHatMatrix,
                                    double[][] log2FCMatrix, double[][] ciHighMatrix, double[][] ciLowMatrix, double[][] tValueMatrix, double[][] pValueMatrix,
                                    double[][] stdErrorMatrix, double[][] prdStdErrorMatrix, double[][] residualDfMatrix, int[][] detectionCallMatrix, int[] varRows,
                                    int[] baseColsInWholeDC, int[] refColsInWholeDC) {
    // The first value is a floor on the raw-count cap for reference membership. The second is the
    // median t-change tolerance. The third bounds the loop to 19 passes, since iter starts at 1
    // and stops at 20.
    final double maxBGCount = 1000;
    final double delT = 0.1;
    final int maxIter = 20;
    final RMultiVariantRegression rMultiVariantRegression = new RMultiVariantRegression();


    // Combined order is reference columns first, then base columns. Positions in this order index
    // y, emGrouping, design rows and prediction arrays.
    final int size = refColsInWholeDC.length + baseColsInWholeDC.length;
    IntArray colIndexesList = new IntArray();
    colIndexesList.addAll(refColsInWholeDC);
    colIndexesList.addAll(baseColsInWholeDC);

    int[] baseCols = new int[baseColsInWholeDC.length];

    // Maps each whole-data column to its column in the base matrices by equality lookup, so each
    // base sample must appear in allBaseLaneSamples.
    for (int i = 0; i < baseColsInWholeDC.length; i++) {
      int actualIndexInDC = baseColsInWholeDC[i];
      LaneSample laneSample = allLaneSamples.get(actualIndexInDC);
      int actualCol = allBaseLaneSamples.indexOf(laneSample);
      baseCols[i] = actualCol;
    }

    int[] refCols = new int[refColsInWholeDC.length];

    for (int i = 0; i < refColsInWholeDC.length; i++) {
      int actualIndexInDC = refColsInWholeDC[i];
      LaneSample laneSample = allLaneSamples.get(actualIndexInDC);
      int actualCol = allReferenceLaneSamples.indexOf(laneSample);
      refCols[i] = actualCol;
    }


    int[] trimIndexes = colIndexesList.toArray();


    // Detection calls are trimmed into the combined ref-then-base order so that position i matches
    // y[i]. Reference raw counts are trimmed only to feed the average below.
    int[][] trimmedDetectionCallMatrix = MatrixUtil.trimByCols(detectionCallMatrix, trimIndexes);
    float[][] trimmedReferenceRawMatrix = MatrixUtil.trimByCols(referenceRawMatrix, refCols);

    for (int varRow : varRows) {
      int[] detCall = trimmedDetectionCallMatrix[varRow];

      boolean[] emGrouping = new boolean[size];
      for (int i = 0; i < detCall.length; i++) {
        // Stored calls must be valid SNVDetectionType ordinals. Only DETECTED samples start in the
        // indicator group.
        SNVDetectionType detectionType = SNVDetectionType.values()[detCall[i]];
        emGrouping[i] = detectionType == SNVDetectionType.DETECTED;
      }

      // A bright reference lifts the raw cap: an average of 2500 makes the cap 2500 instead of
      // 1000.
      double refRawAverage = MathUtil.getAverage(trimmedReferenceRawMatrix[varRow]);

      double[] y = new double[size];

      // The response is the normalized value minus background: reference samples fill the first
      // refCols.length slots and base samples the rest.
      for (int i = 0; i < refCols.length; i++) {
        int refCol = refCols[i];
        y[i] = referenceNormalizedMatrix[varRow][refCol] - referenceBGHatMatrix[varRow][refCol];
      }

      for (int i = 0; i < baseCols.length; i++) {
        int baseCol = baseCols[i];
        y[i + refCols.length] = baseNormalizedMatrix[varRow][baseCol] - baseBGHatMatrix[varRow][baseCol];
      }

      // Tracks the best pass by adjusted R², together with its grouping and prediction. residT
      // keeps the previous pass's t row so the change between passes can be measured.
      int iter = 1;
      double maxAdjustedRSquared = -Double.MAX_VALUE;
      boolean[] emGroupingRes = null;
      double[] residT = null;
      RMultiVariantRegression.PredictionResults bestPredictionResults = null;
      while (iter < maxIter) {
        double[][] x = getXForEM(actualIndexToLaneSampleMap, adjustmentFactors, emGrouping, false);


        // Remove aberrant points, criteria is that cooks distance > 10/df and fitted value < -3
        double[] cooksDistances = rMultiVariantRegression.getCooksDistances(y, x);
        double[] residuals = rMultiVariantRegression.getResiduals(y, x);
        double[] fittedValues = rMultiVariantRegression.getFittedValues(y, x);

        double[] scaledFittedValues = RUtil.scale(fittedValues, true, true);
        // The Cook's cutoff scales with residual df: df 20 gives 10 / 20 = 0.5.
        double residualDF = rMultiVariantRegression.getResidualDF(y, x);
        double minCooksDistance = Double.MAX_VALUE;

        // Points whose absolute residual is at most 1e-10 are treated as fitted exactly; their Cook's
        // distance is replaced by the smallest one seen among the rest so they are never flagged.
        // If no absolute residual exceeds 1e-10 that minimum stays Double.MAX_VALUE.
        for (int i = 0; i < residuals.length; i++) {
          if (Math.abs(residuals[i]) > 1e-10) {
            if (minCooksDistance > cooksDistances[i]) {
              minCooksDistance = cooksDistances[i];
            }
          }
        }
        for (int i = 0; i < cooksDistances.length; i++) {
          // A residual of exactly 1e-10 is neither used for the minimum nor replaced.
          if (Math.abs(residuals[i]) < 1e-10) {
            cooksDistances[i] = minCooksDistance;
          }
        }
        boolean[] outliers = new boolean[y.length];

        for (int i = 0; i < outliers.length; i++) {
          // A point is dropped only when both hold. Example: Cook's 0.7 against cutoff 0.5 with a
          // scaled fit of -3.4 is dropped, but the same point with a scaled fit of -2 is kept.
          outliers[i] = cooksDistances[i] > 10 / residualDF && scaledFittedValues[i] < -3;
        }

        double[] yTmp = y;
        double[][] xTmp = x;

        // Outlier rows are removed only from the fitting copies. The original y and x stay intact,
        // so the next pass starts from all samples.
        if (RUtil.any(outliers)) {
          List<Integer> usedRows = new ArrayList<>();
          for (int i = 0; i < outliers.length; i++) {
            if (!(outliers[i])) {
              usedRows.add(i);
            }
          }
          yTmp = new double[usedRows.size()];
          xTmp = new double[usedRows.size()][];
          for (int i = 0; i < usedRows.size(); i++) {
            yTmp[i] = y[usedRows.get(i)];
            xTmp[i] = x[usedRows.get(i)];
          }
        }


        // Fit quality is judged on the kept rows. The strict comparison below keeps the earliest
        // pass on ties.
        double adjustedRSquared = rMultiVariantRegression.getAdjustedRSquared(yTmp, xTmp);

        // Predictions cover all size positions, including dropped outliers, because every position
        // needs a reference value.
        double[][] xPredict = getXForEM(actualIndexToLaneSampleMap, adjustmentFactors, emGrouping, true);
        RMultiVariantRegression.PredictionResults predictionResults = rMultiVariantRegression.predict(yTmp, xTmp, xPredict, true);

        if (adjustedRSquared > maxAdjustedRSquared) {
          maxAdjustedRSquared = adjustedRSquared;
          emGroupingRes = emGrouping.clone();
          bestPredictionResults = predictionResults;
        }
        double[] refFtArray = predictionResults.getPredictedValues();

        double[] se = predictionResults.getStandardErrors();
        int dof = predictionResults.getDof();
        double residualScale = predictionResults.getResidualScale();

        //CIs <- qt(1 - pFAL / 2, df) * sqrt(fpSe ^ 2 + scale ^ 2) #+-
        float detectedPValueThreshold = parameter.getDetectedPValueThreshold();
        double[] ciLow = calculateCILow(refFtArray, se, dof, residualScale, detectedPValueThreshold);
        double[] ciHigh = calculateCIHigh(refFtArray, se, dof, residualScale, detectedPValueThreshold);

        boolean[] inRef = new boolean[ciLow.length];
        boolean[] inRefTmp = new boolean[ciLow.length];
        // A base sample counts as reference-like when its value lies strictly inside the limits
        // and its raw count is below the cap. The t and limit values written here are overwritten
        // if the row converges.
        for (int i = 0; i < baseColsInWholeDC.length; i++) {
          int baseColInWholeDC = baseColsInWholeDC[i];
          // get index of this col in actual data
          int actualBaseCol = colIndexesList.indexOf(baseColInWholeDC);
          int baseCol = baseCols[i];
          float subtractedValue = baseNormalizedMatrix[varRow][baseCol] - baseBGHatMatrix[varRow][baseCol];
          tValueMatrix[varRow][baseColInWholeDC] = (subtractedValue - refFtArray[actualBaseCol]) / Math.sqrt((Math.pow(se[actualBaseCol], 2.0)) + Math.pow(residualScale, 2.0));
          ciLowMatrix[varRow][baseColInWholeDC] = ciLow[actualBaseCol];
          ciHighMatrix[varRow][baseColInWholeDC] = ciHigh[actualBaseCol];
          inRef[actualBaseCol] = false;
          inRefTmp[actualBaseCol] = ciLow[actualBaseCol] < subtractedValue && ciHigh[actualBaseCol] > subtractedValue && baseRawMatrix[varRow][baseCol] < Math.max(maxBGCount, refRawAverage);
        }


        for (int i = 0; i < refColsInWholeDC.length; i++) {
          int refColInWholeDC = refColsInWholeDC[i];
          // get index of this col in actual data
          int actualRefCol = colIndexesList.indexOf(refColInWholeDC);
          int refCol = refCols[i];
          tValueMatrix[varRow][refColInWholeDC] = ((referenceNormalizedMatrix[varRow][refCol] - referenceBGHatMatrix[varRow][refCol] - refFtArray[actualRefCol]) / Math.sqrt((Math.pow(se[actualRefCol], 2.0) + Math.pow(residualScale, 2.0))));
          ciLowMatrix[varRow][refColInWholeDC] = ciLow[actualRefCol];
          ciHighMatrix[varRow][refColInWholeDC] = ciHigh[actualRefCol];
          // Reference samples are always in the reference group in both arrays.
          inRef[actualRefCol] = true;
          inRefTmp[actualRefCol] = true;
        }

        boolean converge = RUtil.all(inRef, inRefTmp);

        // Fallback convergence, unavailable on the first pass because residT is still null. The
        // grouping is accepted when the median absolute change of t between consecutive passes is
        // below 0.1. residT is indexed by whole-data column, while values is indexed by combined
        // position.
        if (!converge && residT != null) {
          double[] values = new double[inRef.length];
          for (int i = 0; i < baseColsInWholeDC.length; i++) {
            int baseColInWholeDC = baseColsInWholeDC[i];
            // get index of this col in actual data
            int actualBaseCol = colIndexesList.indexOf(baseColInWholeDC);
            values[actualBaseCol] = Math.abs(residT[baseColInWholeDC] - tValueMatrix[varRow][baseColInWholeDC]);
          }
          for (int i = 0; i < refColsInWholeDC.length; i++) {
            int refColInWholeDC = refColsInWholeDC[i];
            // get index of this col in actual data
            int actualRefCol = colIndexesList.indexOf(refColInWholeDC);
            values[actualRefCol] = Math.abs(residT[refColInWholeDC] - tValueMatrix[varRow][refColInWholeDC]);
          }

          converge = MathUtil.getMedian(values) < delT;
        }

        if (!converge) {
          // If all passes end without convergence, this row gets no fold change, p or call. Its t
          // and limit columns keep the last pass's values.
          residT = tValueMatrix[varRow].clone();

          for (int i = 0; i < emGrouping.length; i++) {
            // Base samples outside the limits or above the cap form the indicator group for the
            // next pass. emGrouping is changed in place; the best grouping survives only through
            // its clone.
            emGrouping[i] = !inRefTmp[i];
          }

          iter++;
          continue;
        }

        // Final values come from the pass with the best adjusted R², which need not be the
        // converging pass.
        refFtArray = bestPredictionResults.getPredictedValues();
        se = bestPredictionResults.getStandardErrors();
        dof = bestPredictionResults.getDof();
        residualScale = bestPredictionResults.getResidualScale();

        // Samples in the best grouping's indicator group keep the model df; the others get one
        // less, e.g. 10 and 9.
        double[] dofs = new double[emGroupingRes.length];
        for (int i = 0; i < emGroupingRes.length; i++) {
          if (emGroupingRes[i]) {
            dofs[i] = dof;
          } else {
            dofs[i] = dof - 1;
          }
        }

        ciLow = calculateCILow(refFtArray, se, dofs, residualScale, detectedPValueThreshold);
        ciHigh = calculateCIHigh(refFtArray, se, dofs, residualScale, detectedPValueThreshold);

        for (int i = 0; i < baseColsInWholeDC.length; i++) {
          int baseColInWholeDC = baseColsInWholeDC[i];
          // get index of this col in actual data
          int actualBaseCol = colIndexesList.indexOf(baseColInWholeDC);
          int baseCol = baseCols[i];

          double refFt = refFtArray[actualBaseCol];
          double estimate = baseNormalizedMatrix[varRow][baseCol] - baseBGHatMatrix[varRow][baseCol] - refFt;
          log2FCMatrix[varRow][baseColInWholeDC] = estimate;
          // Because ciLow holds refFt minus the half-width, this is estimate minus the half-width,
          // so the limits centre on the estimate. Example: refFt 5, half-width 0.8, estimate 2
          // gives limits 1.2 and 2.8.
          ciLowMatrix[varRow][baseColInWholeDC] = estimate + ciLow[actualBaseCol] - refFt;
          ciHighMatrix[varRow][baseColInWholeDC] = estimate + ciHigh[actualBaseCol] - refFt;
          tValueMatrix[varRow][baseColInWholeDC] = estimate / Math.sqrt(Math.pow(se[actualBaseCol], 2.0) + Math.pow(residualScale, 2.0));
          // This p-value is one-sided, testing for an increase over the reference prediction.
          pValueMatrix[varRow][baseColInWholeDC] = calculatePValueV2(tValueMatrix[varRow][baseColInWholeDC], dofs[actualBaseCol]);
          stdErrorMatrix[varRow][baseColInWholeDC] = se[actualBaseCol];
          prdStdErrorMatrix[varRow][baseColInWholeDC] = Math.sqrt(Math.pow(se[actualBaseCol], 2.0) + Math.pow(residualScale, 2.0));
          residualDfMatrix[varRow][baseColInWholeDC] = dofs[actualBaseCol];
          // The three-way call stored on input is replaced by 2 or 0. The base raw count serves as
          // the raw value.
          detectionCallMatrix[varRow][baseColInWholeDC] = getSNVV2Call(estimate, baseRawMatrix[varRow][baseCol], pValueMatrix[varRow][baseColInWholeDC], parameter.getDetectedLogThreshold(), detectedPValueThreshold);
        }
        break;
      }

    }
  }

  /**
   * The bias for each base column is computed from its variant rows. It is then subtracted from
   * fold change and both limits. t uses the stored predictive SD, and p and calls are recomputed
   * afterwards.
   */
  void performDebiasing(CalibrationParameter parameter, double[][] rawCounts, double[][] log2FCMatrix, double[][] ciHighMatrix, double[][] ciLowMatrix,
                        double[][] tValueMatrix, double[][] pValueMatrix, double[][] prdStdErrorMatrix, double[][] residualDfMatrix, int[][] detectionCallMatrix, int[] varRows, int[] baseColsInWholeDC) {
    for (int baseColInWholeDC : baseColsInWholeDC) {
      int size = 0;
      double sum = 0;
      for (int varRow : varRows) {
        // The bias is the mean log2FC of non-detected rows with raw count above 50; if none
        // qualify, size is 0 and the bias is 0, leaving that column unshifted.
        if (SNVDetectionType.values()[detectionCallMatrix[varRow][baseColInWholeDC]] != SNVDetectionType.DETECTED && rawCounts[varRow][baseColInWholeDC] > RAW_BACKGROUND) {
          sum += log2FCMatrix[varRow][baseColInWholeDC];
          size++;
        }
      }
      // Example: qualifying log2FC values 0.2 and 0.4 give a bias of 0.3, so a log2FC of 1.0
      // becomes 0.7.
      float bias = size > 0 ? (float) (sum / size) : 0f;

      for (int varRow : varRows) {
        log2FCMatrix[varRow][baseColInWholeDC] = log2FCMatrix[varRow][baseColInWholeDC] - bias;
        ciHighMatrix[varRow][baseColInWholeDC] = ciHighMatrix[varRow][baseColInWholeDC] - bias;
        ciLowMatrix[varRow][baseColInWholeDC] = ciLowMatrix[varRow][baseColInWholeDC] - bias;
        tValueMatrix[varRow][baseColInWholeDC] = (log2FCMatrix[varRow][baseColInWholeDC]) / prdStdErrorMatrix[varRow][baseColInWholeDC];
        // The one-sided p-value is stored after a float cast, so it keeps only float precision.
        pValueMatrix[varRow][baseColInWholeDC] = (float) calculatePValueV2(tValueMatrix[varRow][baseColInWholeDC], residualDfMatrix[varRow][baseColInWholeDC]);
      }
      // Calls are computed over the whole column slices, but only varRows are written back.
      // rawCounts is indexed by whole-data column like the other matrices.
      int[] snvCalls = performSNVCall(MatrixUtil.getColumnSlice(log2FCMatrix, baseColInWholeDC),
        MatrixUtil.getColumnSlice(rawCounts, baseColInWholeDC),
        MatrixUtil.getColumnSlice(pValueMatrix, baseColInWholeDC),
        parameter.getDetectedLogThreshold(), parameter.getDetectedPValueThreshold());
      for (int varRow : varRows) {
        detectionCallMatrix[varRow][baseColInWholeDC] = snvCalls[varRow];
      }
    }
  }

  /**
   * <pre>
   *     predSd <- sqrt(fpSe^2+scale^2)
   * </pre>
   */
  public double[] calculatePredSd(double[] estStdErrors, double[] residualDFScaleds) {
    double[] levelsAndPredSds = new double[estStdErrors.length];

    for (int i = 0; i < estStdErrors.length; i++) {
      double predSd = Math.sqrt((Math.pow(estStdErrors[i], 2.0)) + Math.pow(residualDFScaleds[i], 2.0));
      levelsAndPredSds[i] = predSd;
    }
    return levelsAndPredSds;
  }

  /**
   * <pre>
   *  scale	   = STDEV(RESIDUALS);
   * </pre>
   */
  public double calculateResidualDFScaled(double[] residuals) {
    StandardDeviation standardDeviation = new StandardDeviation();
    return standardDeviation.evaluate(residuals);
  }

  /**
   * @return rdy to insert to PIStatistic object ciHigh values
   */
  public double[] calculateCIHigh(double[] estimates, double[] stdErrors, double residualDF) {
    double[] ciHigh = new double[estimates.length];
    TDistribution tDistribution = new TDistribution(residualDF);
    double probability = tDistribution.inverseCumulativeProbability(0.995);

    for (int i = 0; i < estimates.length; i++) {
      ciHigh[i] = estimates[i] + probability * stdErrors[i];

    }

    return ciHigh;
  }

  /**
   * @return rdy to insert to PIStatistic object ciLow values
   */
  public double[] calculateCILow(double[] estimates, double[] stdErrors, double residualDF) {
    double[] ciLow = new double[estimates.length];
    TDistribution tDistribution = new TDistribution(residualDF);
    double probability = tDistribution.inverseCumulativeProbability(0.005);

    for (int i = 0; i < estimates.length; i++) {
      ciLow[i] = estimates[i] + probability * stdErrors[i];
    }
    return ciLow;
  }


  /**
   * Limits around a fitted value whose width includes the residual scale. Example: threshold 0.01
   * uses the 0.995 quantile.
   */
  public double[] calculateCILow(double[] fitAdj, double[] fSe, double df, double scale, float detectedPValueThreshold) {
    TDistribution tDistribution = new TDistribution(df);
    double probability = tDistribution.inverseCumulativeProbability(1 - detectedPValueThreshold / 2);
    double[] ciLows = new double[fitAdj.length];
    for (int i = 0; i < fitAdj.length; i++) {
      double ciLow = fitAdj[i] - probability * Math.sqrt(Math.pow(fSe[i], 2) + Math.pow(scale, 2));
      ciLows[i] = ciLow;
    }
    return ciLows;
  }

  /**
   * Takes a df per element, because after convergence reference-grouped samples have one less df.
   */
  public double[] calculateCILow(double[] fitAdj, double[] fSe, double[] df, double scale, float detectedPValueThreshold) {
    double[] ciLows = new double[fitAdj.length];
    for (int i = 0; i < fitAdj.length; i++) {
      TDistribution tDistribution = new TDistribution(df[i]);
      double probability = tDistribution.inverseCumulativeProbability(1 - detectedPValueThreshold / 2);

      double ciLow = fitAdj[i] - probability * Math.sqrt(Math.pow(fSe[i], 2) + Math.pow(scale, 2));
      ciLows[i] = ciLow;
    }
    return ciLows;
  }

  /**
   * Mirror of the matching calculateCILow, adding the half-width instead of subtracting it.
   */
  public double[] calculateCIHigh(double[] fitAdj, double[] fSe, double df, double scale, float detectedPValueThreshold) {
    TDistribution tDistribution = new TDistribution(df);
    double probability = tDistribution.inverseCumulativeProbability(1 - detectedPValueThreshold / 2);
    double[] ciHighs = new double[fitAdj.length];
    for (int i = 0; i < fitAdj.length; i++) {
      double ciHigh = fitAdj[i] + probability * Math.sqrt(Math.pow(fSe[i], 2) + Math.pow(scale, 2));
      ciHighs[i] = ciHigh;
    }
    return ciHighs;
  }

  public double[] calculateCIHigh(double[] fitAdj, double[] fSe, double[] df, double scale, float detectedPValueThreshold) {
    double[] ciHighs = new double[fitAdj.length];
    for (int i = 0; i < fitAdj.length; i++) {
      TDistribution tDistribution = new TDistribution(df[i]);
      double probability = tDistribution.inverseCumulativeProbability(1 - detectedPValueThreshold / 2);
      double ciHigh = fitAdj[i] + probability * Math.sqrt(Math.pow(fSe[i], 2) + Math.pow(scale, 2));
      ciHighs[i] = ciHigh;
    }
    return ciHighs;
  }

  /**
   * Example: normCount 8, bgHat 1, fitAdj 5, fSe 0.6, scale 0.8 gives (8 - 1 - 5) / 1 = 2.
   */
  public double calculateTValue(double normCount, double bgHat, double fitAdj,
                                double fSe, double scale) {
    return (normCount - bgHat - fitAdj) / Math.sqrt(Math.pow(fSe, 2) + Math.pow(scale, 2));
  }


  /**
   * @param t               - t Value
   * @param residualDFScale - residualDFScale
   * @return rdy to insert to PIStatistic object
   */
  public double[] calculatePValues(double[] t, double residualDFScale) {
    double[] pValues = new double[t.length];
    for (int i = 0; i < t.length; i++) {
      pValues[i] = calculatePValue(t[i], residualDFScale);
    }
    return pValues;
  }

  /**
   * Two-sided: t = 0 gives 2 * 0.5 = 1. A df of 0 or less returns 0.
   */
  public double calculatePValue(double tValue, double residualDFScale) {
    return residualDFScale > 0 ? 2 * (new TDistribution(residualDFScale)).cumulativeProbability(-Math.abs(tValue)) : 0;
  }

  /**
   * One-sided upper tail: t = 0 gives 0.5, negative t gives more than 0.5. A df of 0 or less
   * returns 0.
   */
  public double calculatePValueV2(double tValue, double df) {
    if (df > 0) {
      TDistribution tDistribution = new TDistribution(df);
      return tDistribution.cumulativeProbability(-tValue);
    }
    return 0d;
  }


  @Getter
  @Setter
  @Builder
  @AllArgsConstructor
  @NoArgsConstructor
  public static class Statistic {
    private float sd;
    private float mean;
    private float max;
    private float min;
  }

  @Getter
  @Setter
  @Builder
  @AllArgsConstructor
  @NoArgsConstructor
  public static class PIStatistic {
    private double[] estimates;
    private double[] stdErrors;
    private double[] tValues;
    private double[] pValues;
    private double[] ciLow;
    private double[] ciHigh;
    private double[] resIdDof;
    private double[] resIdScale;
    private double[] predSd;
    private int[] snvCalls;
    private Map<String, Integer> levelToColumnIndexMap;
  }

  /**
   * Each figure comes from its own MathUtil call over the same input.
   */
  public Statistic calculateStatistic(float[] sigmaZ) {
    float sd = MathUtil.getStandardDeviation(sigmaZ);
    float mean = MathUtil.getAverage(sigmaZ);
    float max = MathUtil.getMax(sigmaZ);
    float min = MathUtil.getMin(sigmaZ);
    return Statistic
      .builder()
      .sd(sd)
      .mean(mean)
      .max(max)
      .min(min)
      .build();
  }

}
