/*
 * Names the sheets a data cube can hold, each constant carrying the string key used to store and
 * look up its sheet, with a reverse lookup from key to constant.
 */
package com.lorrivik.services.pipeline.algorithm;

public enum MatrixName {
  DEFAULT_SHEET("DefaultSheet"),
  RAW_DATA_SHEET("InputSheet"),
  AVG_SHEET("AvgSheet"),
  STD_DEV_SHEET("StdDevSheet"),
  ERROR_MODEL_SL_STD_DEV_SHEET("ErrorModelSLStdDevSheet"),
  ERROR_MODEL_SU_STD_DEV_SHEET("ErrorModelSUStdDevSheet"),
  BACKGROUND_SUBTRACT_SHEET("BackgroundSubtractSheet"),
  ERROR_MODEL_DE_CALL_SHEET("ErrorModelDECallSheet"),
  FILTERING_BY_SAMPLES_FLAG_SHEET("FilteringBySamplesFlagSheet"),
  FILTERING_BY_FEATURES_FLAG_SHEET("FilteringByFeaturesFlagSheet"),
  P_VALUES_SHEET("PValuesSheet"),
  P_VALUES_LOG2_SHEET("PValuesLog2Sheet"),
  FDR_LOG2_SHEET("FDRLog2Sheet"),
  P_VALUES_LOG10_SHEET("PValuesLog10Sheet"),
  NUMERATOR_AVG_VALUES_SHEET("NumeratorAvgValuesSheet"),
  DENOMINATOR_AVG_VALUES_SHEET("DenominatorAvgValuesSheet"),
  NUMERATOR_STD_DEV_VALUES_SHEET("NumeratorStdDevValuesSheet"),
  DENOMINATOR_STD_DEV_VALUES_SHEET("DenominatorStdDevValuesSheet"),
  FOLD_CHANGE_OR_COPY_NUMBER_SHEET("FoldChangeOrCopyNumberSheet"),
  COPY_NUMBER_CALL_SHEET("CopyNumberCallSheet"),
  LOWER_CONFIDENCE_INTERVALS_SHEET("LowerConfidenceIntervalsSheet"),
  UPPER_CONFIDENCE_INTERVALS_SHEET("UpperConfidenceIntervalsSheet"),
  LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET("LowerConfidenceIntervalsFoldChangeSheet"),
  UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET("UpperConfidenceIntervalsFoldChangeSheet"),
  LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET("LowerConfidenceIntervalsLog2Sheet"),
  UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET("UpperConfidenceIntervalsLog2Sheet"),
  T_STATISTIC_LOG2_SHEET("TStatisticLog2Sheet"),
  VARIANT_DETECTION_SHEET("VariantDetectionSheet"),
  SNV_PROBE_RATIO_SHEET("SNVProbeRatioSheet"),
  SNV_LOG2FC_SHEET("SNVLog2FCSheet"),
  SNV_CI_HIGH_SHEET("SNVCIHighSheet"),
  SNV_CI_LOW_SHEET("SNVCILowSheet"),
  SNV_P_VALUE_SHEET("SNVPValueSheet"),
  SNV_DETECTION_CALL_SHEET("SNVDetectionCallSheet");


  private final String name;

  MatrixName(String name) {
    this.name = name;
  }

  /**
   * Returns the sheet key, which differs from name(): DEFAULT_SHEET.getName() is "DefaultSheet"
   * while DEFAULT_SHEET.name() is "DEFAULT_SHEET".
   */
  public String getName() {
    return name;
  }

  /**
   * Scans the constants in declaration order and returns the first whose key equals the argument,
   * so getEnum("AvgSheet") gives AVG_SHEET. A constant name such as "AVG_SHEET", a null or any
   * unknown key throws IllegalArgumentException with no message.
   */
  public static MatrixName getEnum(String name) {
    for (MatrixName tmp : MatrixName.values()) {
      if (tmp.getName().equals(name)) {
        return tmp;
      }
    }
    throw new IllegalArgumentException();
  }
}
