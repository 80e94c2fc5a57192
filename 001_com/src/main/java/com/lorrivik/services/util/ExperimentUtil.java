package com.lorrivik.services.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;

/**
 * This class will provide utility methods for experiment entities
 *
 */
public final class ExperimentUtil {

  private static final String CHR_Y = "chrY";
  private static final String CHR_X = "chrX";

  private ExperimentUtil() {
  }

  /**
   * Utility method which generates an experiment name that is not currently taken within the system.
   * @param experiments the list of current experiments.
   * @param baseName the prefer name for the experiment.
   * @return an experiment name that is not currently taken within the system.
   */
  public static String generateNewName(List<Experiment> experiments, String baseName) {
    // Starts at 1 so the first candidate is baseName itself; later tries append " 2", " 3" and so
    // on, e.g. "Study", "Study 2", "Study 3".
    int count = 1;
    // Terminates because the list is finite, so some suffix eventually matches no existing name.
    while (true) {
      String result = baseName;
      if (count > 1) {
        result = result + " " + count;
      }
      boolean exists = false;
      for (Experiment study : experiments) {
        // Comparison ignores case, so "study 2" blocks "Study 2" as well.
        if (study.getName().equalsIgnoreCase(result)) {
          exists = true;
          break;
        }
      }
      if (!exists) {
        return result;
      }
      count++;
    }
  }


  /**
   * Utility method which calculates the standard deviation for a given number of integer values.
   * @param values an integer array containing the list of values to evaluate.
   * @param avg the average for the list of values to evaluate.
   * @return a float representing the standard deviation for the given input.
   */
  public static float getStandardDeviation(int[] values, float avg) {
    // Zero or one value yields 0 rather than dividing by zero in the sample formula below.
    if (values.length <= 1) {
      return 0f;
    } else {
      float[] doubleValues = new float[values.length];
      for (int i = 0; i < values.length; i++) {
        // Widens each int to float so the float overload does the work; large ints may lose
        // precision.
        doubleValues[i] = values[i];
      }
      return getStandardDeviation(doubleValues, avg);
    }
  }

  /**
   * Utility method which calculates the standard deviation for a given number of float values.
   * @param values a primitive float array containing the list of values to evaluate.
   * @param avg the average for the list of values to evaluate.
   * @return a float representing the standard deviation for the given input.
   */
  public static float getStandardDeviation(float[] values, float avg) {
    if (values.length <= 1) {
      return 0f;
    } else {
      float sum = 0.0f;
      int length = 0;
      for (float value : values) {
        // Values rejected by NumberUtil.isValuable are skipped and do not count towards the
        // divisor.
        if (NumberUtil.isValuable(value)) {
          sum = sum + ((avg - value) * (avg - value));
          length++;
        }
      }

      // Sample standard deviation, dividing by n - 1 of the counted values; e.g. values 2 and 4
      // with avg 3 give sqrt(2 / 1), about 1.414.
      return (float) Math.sqrt((sum) / (length - 1));
    }
  }

  /**
   * Utility method which calculates the standard deviation for a given number of float values.
   * @param values a list of float values to evaluate.
   * @return a float representing the standard deviation for the given input.
   */
  public static float getStandardDeviation(List<Float> values) {
    // The average is computed here from counted values only, unlike the overloads that take avg as
    // a parameter.
    float sum = 0.0f;
    int length = 0;
    for (Float value : values) {
      if (NumberUtil.isValuable(value)) {
        sum = sum + value;
        length++;
      }
    }

    // If no value counts, this is 0 / 0 and avg becomes NaN; the size check follows, so a single
    // value still returns 0.
    float avg = sum / length;
    // The size check uses the raw list size, not the number of counted values.
    if (values.size() <= 1) {
      return 0f;
    } else {
      sum = 0.0f;
      length = 0;
      for (Float f : values) {
        float value = f;
        if (NumberUtil.isValuable(value)) {
          sum = sum + ((avg - value) * (avg - value));
          length++;
        }
      }

      return (float) Math.sqrt((sum) / (length - 1));
    }
  }

  /**
   * Utility method which calculates the standard deviation for a given number of float values.
   * @param values a primitive float array containing the list of values to evaluate.
   * @param avg the average for the list of values to evaluate.
   * @return a float representing the standard deviation for the given input.
   */
  public static float getStandardDeviation(float[] values, double avg) {
    if (values.length <= 1) {
      return 0f;
    } else {
      float sum = 0.0f;
      int length = 0;
      for (float value : values) {
        if (NumberUtil.isValuable(value)) {
          // The avg is a double, so the squared difference is computed in double, then narrowed
          // back to float on each step.
          sum = (float) (sum + ((avg - value) * (avg - value)));
          length++;
        }
      }

      // A zero sum returns 0 directly, so identical values never reach the n - 1 division.
      return sum == 0f ? sum : (float) Math.sqrt((sum) / (length - 1));
    }
  }

  /**
   * Utility method which calculates the standard deviation for a given number of float values.
   * @param values a Float object array containing the list of values to evaluate.
   * @param avg the average for the list of values to evaluate.
   * @return a float representing the standard deviation for the given input.
   */
  public static float getStandardDeviation(Float[] values, double avg) {
    if (values.length <= 1) {
      return 0f;
    } else {
      float sum = 0.0f;
      int length = 0;
      // Each Float element is unboxed here, so a null element throws NullPointerException.
      for (float value : values) {
        if (NumberUtil.isValuable(value)) {
          sum = (float) (sum + ((avg - value) * (avg - value)));
          length++;
        }
      }

      return (float) Math.sqrt((sum) / (length - 1));
      }
  }


  /**
   * Utility method which calculates the average value for a given number of integer values.
   * @param values a primitive integer array.
   * @return a float representing the average for the given input.
   */
  public static float getAverage(int[] values) {
    float result = 0.0f;
    int length = 0;
    for (int value : values) {
      if (NumberUtil.isValuable(value)) {
        result += value;
        length++;
      }
    }

    // If nothing counts, e.g. an empty array, this is 0 / 0 and the result is NaN.
    result /= length;
    return result;
  }

  /**
   * Utility method which calculates the average value for a given number of float values.
   * @param values a primitive float array .
   * @return a float representing the average for the given input.
   */
  public static float getAverage(float[] values) {
    float result = 0.0f;
    int length = 0;
    for (float value : values) {
      if (NumberUtil.isValuable(value)) {
        result += value;
        length++;
      }
    }

    result /= length;
    return result;
  }

  /**
   * Utility method which finds the minimum value for a given number of integer values.
   * @param values a primitive integer array.
   * @return an integer representing the minimum for the given input.
   */
  public static int getMin(int[] values) {
    // Starts at Integer.MAX_VALUE, which is returned unchanged when no value counts.
    int result = Integer.MAX_VALUE;
    for (int value : values) {
      if (NumberUtil.isValuable(value)) {
        if (value < result) {
          result = value;
        }
      }
    }

    return result;
  }

  /**
   * Utility method which finds the maximum value for a given number of integer values.
   * @param values a primitive integer array.
   * @return an integer representing the maximum for the given input.
   */
  public static int getMax(int[] values) {
    // Starts at Integer.MIN_VALUE, which is returned unchanged when no value counts.
    int result = Integer.MIN_VALUE;
    for (int value : values) {
      if (NumberUtil.isValuable(value)) {
        if (value > result) {
          result = value;
        }
      }
    }

    return result;
  }

  /**
   * Utility method which finds the minimum value for a given number of float values.
   * @param values a primitive float array.
   * @return a float representing the minimum for the given input.
   */
  public static float getMin(float[] values) {
    // Float.MAX_VALUE is the sentinel returned when no value counts.
    float result = Float.MAX_VALUE;
    for (float value : values) {
      if (NumberUtil.isValuable(value)) {
        if (value < result) {
          result = value;
        }
      }
    }

    return result;
  }

  /**
   * Utility method which finds the maximum value for a given number of float values.
   * @param values a primitive float array.
   * @return a float representing the maximum for the given input.
   */
  public static float getMax(float[] values) {
    // Uses -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float, not the most
    // negative.
    float result = -Float.MAX_VALUE;
    for (float value : values) {
      if (NumberUtil.isValuable(value)) {
        if (value > result) {
          result = value;
        }
      }
    }

    return result;
  }

  /**
   * Utility method which finds the median value for a given number of integer values.
   * @param values a primitive integer array.
   * @return a float representing the median for the given input.
   */
  public static float getMedian(int[] values) {
    float result;
    // Sorting a copy leaves the caller's array unchanged.
    int[] tempArray = new int[values.length];
    System.arraycopy(values, 0, tempArray, 0, tempArray.length);
    Arrays.sort(tempArray);
    //check for even case
    if ((tempArray.length % 2) == 1) {
      // For an odd length, the middle element, e.g. sorted {1, 3, 7} gives 3.
      result = tempArray[tempArray.length / 2];
    } else {
      // For an even length, the mean of the two middle elements, e.g. {1, 3, 5, 7} gives 4.0; an
      // empty array makes index -1 throw.
      result = (tempArray[tempArray.length / 2] + tempArray[(tempArray.length / 2) - 1]) / 2.0f;
    }

    return result;
  }

  /**
   * Utility method which finds the median value for a given number of float values.
   * @param values a primitive float array.
   * @return a float representing the median for the given input.
   */
  public static float getMedian(float[] values) {
    // Like the statistics above, values rejected by NumberUtil.isValuable are skipped.
    float result;
    int count = 0;
    for (float value : values) {
      if (NumberUtil.isValuable(value)) {
        count++;
      }
    }
    if (count == 0) {
      return Float.NaN;
    }
    float[] tempArray = new float[count];
    int index = 0;
    for (float value : values) {
      if (NumberUtil.isValuable(value)) {
        tempArray[index++] = value;
      }
    }
    Arrays.sort(tempArray);
    //check for even case
    if ((tempArray.length % 2) == 1) {
      result = tempArray[tempArray.length / 2];
    } else {
      result = (tempArray[tempArray.length / 2] + tempArray[(tempArray.length / 2) - 1]) / 2;
    }

    return result;
  }

  /**
   * Utility method which find the baseline gender for a ratio probe gene level data.
   * @param dataHolder the entity which contains the ratio data to examine.
   * @param session the active session for this query.
   * @return the correct gender based on the baseline lanes used for the calculation of this ratio errorgram.
   */
  public static Gender getDenominatorGender(ProbeGeneLevelsDataHolder dataHolder, Session session) {
    // The cast throws ClassCastException unless the holder is a RatioData.
    RatioData ratioData = (RatioData) dataHolder;
    if (session != null) {
      // Without a session, the entity is used as it stands, and any lazy lanes must already be
      // loaded.
      session.refresh(ratioData);
    }

    List<LaneSample> lanes = ratioData.getBaselineCondition().getLanes();

      // just interested in logic in case gender for lanes are disagree.
      // use the first lane as reference and compare to the rest to make sure they are all the same
      Gender gender = (lanes.size() > 0) ? lanes.get(0).getLane().getGender() : Gender.Unknown;
      // Any lane whose gender differs from the first makes the result Unknown; with no lanes it is
      // Unknown as well.
      for (LaneSample lane : lanes) {
        if (gender != lane.getLane().getGender()) {
          gender = Gender.Unknown;
        }
      }

    return gender;
  }

  /**
   * Utility method that adjusts gene level data to the gender, converting unsupported values to NaN.
   * @param gender the gender of the data being displayed.
   * @param chromosome the chromosome associated with the data being displayed.
   * @param defaultValue the current number to be displayed in the interface.
   * @return the appropriate value based on the input parameters.
   */
  public static float getAdjustedToGender(Gender gender, String chromosome, float defaultValue) {
    // Values that are not valuable become NaN whatever the gender.
    if (NumberUtil.isValuable(defaultValue)) {
      float result = defaultValue;
      switch (gender) {
      // For Female, chrY becomes NaN and every other chromosome, chrX included, is doubled.
      case Female:
        if (CHR_Y.equalsIgnoreCase(chromosome)) {
          result = Float.NaN;
        } else {
          result = defaultValue * 2f;
        }
        break;
      // For Male, chrX and chrY keep the value and other chromosomes are doubled.
      case Male:
        if (!CHR_Y.equalsIgnoreCase(chromosome) && !CHR_X.equalsIgnoreCase(chromosome)) {
          result = defaultValue * 2f;
        }
        break;
      // For Unknown, sex chromosomes become NaN because their copy number cannot be assumed.
      case Unknown:
        if (!CHR_Y.equalsIgnoreCase(chromosome) && !CHR_X.equalsIgnoreCase(chromosome)) {
          result = defaultValue * 2f;
        } else {
          result = Float.NaN;
        }
        break;
      default:
        break;
      }
      return result;
    } else {
      return Float.NaN;
    }
  }

  /**
   * Utility method which retrieves all the blank ids for each background parameter in a experiment.
   * @param experiment the experiment object to retrieve the ids from.
   * @return a list of the blank lane ids.
   */
  public static List<Long> getBlankLaneColumnIDs(Experiment experiment) {
    // Lists.transform returns a lazy view, so the ids are read from the lanes on each access.
    return Lists.transform(getBlankLanes(experiment), new Function<Lane, Long>() {
      public Long apply(Lane lane) {
        return lane.getId();
      }
    });
  }

  /**
   * Utility method which retrieves all the blank names for each background parameter in a experiment.
   * @param experiment the experiment object to retrieve the names from.
   * @return a list of the blank lane names.
   */
  public static List<String> getBlankLaneColumnNames(Experiment experiment) {
    return Lists.transform(getBlankLanes(experiment), new Function<Lane, String>() {
      public String apply(Lane lane) {
        return lane.getRccFileName();
      }
    });
  }

  /**
   * Utility method which retrieves all the blank lanes for each background parameter in a experiment.
   * @param experiment the experiment object to retrieve the lanes from.
   * @return a list of the blank lanes.
   */
  private static List<Lane> getBlankLanes(Experiment experiment) {
    List<Lane> blankLanes = new LinkedList<Lane>();
    // A null experiment gives an empty list.
    if (experiment != null) {
    // Loads the background parameters first when they are still an uninitialized Hibernate proxy,
    // so the loop below does not fail on lazy access.
    if (!Hibernate.isInitialized(experiment.getBackgroundParameters())) {
      ServiceFactory.getInstance().createExperimentDataService().populateExperiment(experiment);
    }
    final List<BackgroundParameter> backgroundParameters = experiment.getBackgroundParameters();
    for (BackgroundParameter backgroundParameter : backgroundParameters) {
      // Only the BlankLine background parameters contribute lanes, in parameter order.
      if (backgroundParameter.getType().equals(BackgroundType.BlankLine)) {
        List<Lane> lanes = backgroundParameter.getLanes();
        for (Lane lane : lanes) {
          blankLanes.add(lane);
        }
      }
    }
    }
    return blankLanes;
  }

  /**
   * Utility method which assist with the loading of all the treatment for each lane in an experiment.
   * @param experiment the experiment to be programmatically loaded.
   */
  public static void populateExperimentWithTreatmentGroup(Experiment experiment) {
    Session session = ServiceFactory.getInstance().openSession();
    try {
    session.refresh(experiment);
    // A merged experiment is populated through its member experiments, not its own lists.
    if (experiment.isMerged()) {
      for (Experiment mergedExperiment : experiment.getMergedExperiments()) {
        populateSimpleExperimentWithTreatmentGroup(mergedExperiment);
      }
    } else {
      populateSimpleExperimentWithTreatmentGroup(experiment);
    }
    } finally {
      // Closed in finally, so the session is released even when a refresh or populate throws.
      session.close();
    }
  }

  /**
   * Private helper method which assists with the preparation of populating the lanes with treatment information.
   * @param experiment the experiment that contains the lane objects to be populated.
   */
  private static void populateSimpleExperimentWithTreatmentGroup(Experiment experiment) {
    final List<Condition> conditions = experiment.getConditions();
    final List<NormalizedData> normalizedDataList = experiment.getNormalizedDataList();
    final List<LaneSample> laneSamples = new ArrayList<LaneSample>();
    for (NormalizedData normalizedData : normalizedDataList) {
      laneSamples.add(normalizedData.getLane());
    }

    LaneUtil.populateLanesWithTreatmentGroups(conditions, laneSamples);
  }

  /**
   * Utility method that loads up a given list of experiments so their normalized data lane and codesets are ready for
   * display.
   * @param experiments a list of one or more experiments to load.
   */
  public static void populateExperimentsWithNormalizedDataAndCodesets(List<Experiment> experiments) {
    Session session = ServiceFactory.getInstance().openSession();
    try {
      for (Experiment experiment : experiments) {
        // Clearing before each refresh keeps entities from earlier experiments from building up in
        // the session.
        session.clear();
        session.refresh(experiment);

        final List<LaneSample> laneSamples = new ArrayList<LaneSample>();
        final List<Condition> conditions = experiment.getConditions();

      /*
        Forces the lazily loaded levels to be initialized while the session is open.
       */
        for (Condition condition : conditions) {
          final List<Level> levels = condition.getLevels();
          for (Level level : levels) {
            level.getId();
          }
        }

        // Touching each row loads the lazy normalized data before the session closes.
        for (NormalizedData normalizedData : experiment.getNormalizedDataList()) {
          normalizedData.getId();
          laneSamples.add(normalizedData.getLane());
        }

        LaneUtil.populateLanesWithTreatmentGroups(conditions, laneSamples);
        final List<Factor> factors = experiment.getFactors();
        for (Factor factor : factors) {
          final List<Level> levels = factor.getLevels();
          for (Level level : levels) {
            level.getId();
            level.getLevelName();
          }
        }
        // Walks codesets, records and probe records so display code can read them after the
        // session is closed.
        final List<Codeset> codesets = experiment.getCodeset();
        for (Codeset codeset : codesets) {
          codeset.getId();
          final List<CodesetRecord> codesetRecords = codeset.getRecords();
          for (CodesetRecord codesetRecord : codesetRecords) {
            final List<CodesetRecord> probes = codesetRecord.getProbe().getRecords();
            for (CodesetRecord probe : probes) {
              probe.getId();
            }
          }
        }
      }
    } finally {
      session.close();
    }
  }
}
