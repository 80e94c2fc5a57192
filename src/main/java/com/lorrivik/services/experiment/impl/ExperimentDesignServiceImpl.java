package com.lorrivik.services.experiment.impl;

import com.google.common.collect.Lists;
import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.ExperimentCopyVisitor;
import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithm;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineData;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.experiment.ExperimentDIDataService;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.experiment.SelectedGenes;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetSamplePatternUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.RatioDataUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Keeps one experiment's design in fields that the setters and populate methods fill and that save
 * writes out, with sessions and transactions coming from AbstractExperimentService through
 * wrapWithTransaction, openSession and selectAllEntities. Call order matters, because each setter
 * recomputes derived state from the other fields.
 */
public class ExperimentDesignServiceImpl extends AbstractExperimentService implements ExperimentDesignService {

  private static final Logger LOGGER = Logger.getLogger(ExperimentDesignServiceImpl.class);

  /**
   * Lane samples in design order. A sample's position here is its column in every factorValues
   * array and in the count matrix used for statistics.
   */
  private final List<LaneSample> experimentLaneSamples = new ArrayList<>();
  /**
   * All factors, including the generated 'Default' factor when the design has no user factors;
   * getFactors and getDefaultFactors split them by the default flag.
   */
  private final List<Factor> factors = new ArrayList<>();
  /**
   * One array per factor, in factor order, each holding that factor's value for every lane sample
   * by position, so factorValues.get(f)[lane] is the value of factor f for that lane sample.
   */
  private final List<Object[]> factorValues = new ArrayList<>();
  /**
   * Level combinations that no lane sample uses, built by populateEmptyConditions and capped at
   * the count it is given; only getEmptyRatios reads them.
   */
  private final List<Condition> emptyConditions = new ArrayList<>();
  /**
   * Conditions that carry lanes; after removeConditionDuplicates each condition name appears once.
   * A reference-lanes ratio setup also adds a baseline condition named 'Reference' here.
   */
  private final List<Condition> conditions = new ArrayList<>();
  private final List<NormalizedData> normalizedDataList = new ArrayList<>();
  private final List<NormalizedData> mergedNormalizedDataList = new ArrayList<>();
  private final List<RatioData> ratioDataList = new ArrayList<>();
  /**
   * Ratios from before the last rebuild, kept so populateRatioData can copy the build flag, name
   * and description onto regenerated ratios with the same key.
   */
  private final List<RatioData> oldRatioDataList = new ArrayList<>();
  private final List<BackgroundParameter> backgroundParameters = new ArrayList<>();
  private final List<NormalizationParameter> normalizationParameters = new ArrayList<>();
  private final List<CalibrationParameter> calibrationParameters = new ArrayList<>();
  /**
   * Levels per factor, indexed like factors; save stores the levels from this array, not from the
   * factor objects.
   */
  private List<Level>[] factorLevels;
  private RatioParameter ratioParameter;

  /**
   * Per-record statistics indexed [record row][codeset index]. The row comes from
   * classAndGeneNameToIndexMap, and populateRecords copies the values onto codeset records.
   */
  private float[][] averageValues;
  private float[][] stdValues;
  private float[][] cvValues;

  /**
   * Maps the code class name without set number followed by the gene name to a statistics row: the
   * sample order number for one codeset, or the position among crossRLFRecords for several.
   */
  private final Map<String, Integer> classAndGeneNameToIndexMap = new HashMap<>();
  /**
   * Probe id to the order numbers of its records across all codesets; the list length tells how
   * many codeset records share that probe.
   */
  private final Map<Long, List<Integer>> probeIdToIndexesMap = new HashMap<>();
  /**
   * Records of the first codeset whose probe has as many records as there are codesets. Their
   * count sizes the statistics arrays when several codesets are used.
   */
  private final List<CodesetRecord> crossRLFRecords = new ArrayList<>();
  /**
   * Codeset name to its position in the experiment's codeset list, used to send each lane sample's
   * counts to the right statistics column.
   */
  private final Map<String, Integer> nameCodesetToIndex = new HashMap<>();

  private Experiment experiment;
  /**
   * Runs created by the last save or build, handed to the analysis performer by runAnalysis.
   */
  private List<PipelineRun> pipelineRuns = new ArrayList<>();
  /**
   * Level index chosen by each lane sample for each factor, indexed [lane][factor];
   * populateEmptyConditions compares whole rows against this to find unused combinations.
   */
  private int[][] usedCombinations;

  /**
   * A persisted experiment is read back from the database at once, filling every design field; a
   * new experiment starts with empty design state.
   */
  public ExperimentDesignServiceImpl(final SessionProvider sessionProvider, Experiment experiment) {
    super(sessionProvider);
    this.experiment = experiment;

    if (experiment.isPersisted()) {
      populateFromDB();
    }
  }

  @Override
  public Experiment getExperiment() {
    return experiment;
  }

  @Override
  public List<Codeset> getCodesets() {
    return experiment.getCodesets();
  }

  /**
   * Stores the codesets on the experiment, loads their records, lanes and sample patterns inside a
   * transaction and rebuilds the map from record key to statistics row. A null or empty list, or
   * one whose first entry is null, is stored but ends the method before any loading.
   */
  @Override
  public void setCodesets(final List<Codeset> codesets) {
    List<Codeset> oldCodeset = experiment.getCodesets();
    experiment.setCodesets(codesets);
    if (codesets == null || codesets.size() <= 0 || codesets.get(0) == null) {
      return;
    }

    Codeset firstCodeset = codesets.get(0);
    // The codesets count as changed when there were none before or the count differs; otherwise
    // they are compared position by position below.
    boolean codesetChanged = (firstCodeset.isMultiplexedFlag() || codesets.size() > 0) &&
        (oldCodeset == null || oldCodeset.size() != codesets.size());

    if (!codesetChanged) {
      for (int i = 0; i < codesets.size(); i++) {
        Codeset newCodeset = codesets.get(i);
        if (!(newCodeset.equals(oldCodeset.get(i)))) {
          codesetChanged = true;
        }
      }
    }

    // The name-to-column map is rebuilt here only for a changed set of several codesets;
    // populateStatisticValues fills it itself when crossRLFRecords is still empty.
    if (codesetChanged && codesets.size() > 1) {
      for (int i = 0; i < codesets.size(); i++) {
        nameCodesetToIndex.put(codesets.get(i).getCodesetName(), i);
      }
    }


    // Refreshing each codeset and iterating every collection loads it while the session is open;
    // session.clear() then detaches the codeset, so later reads use the loaded data without a
    // session.
    wrapWithTransaction(session -> {
      for (Codeset currentCodeset : codesets) {
        session.refresh(currentCodeset);
        final List<CodesetRecord> records = currentCodeset.getRecords();
        for (CodesetRecord codesetRecord : records) {
          codesetRecord.getId();
        }
        final List<Lane> lanes = currentCodeset.getLanes();
        for (Lane lane : lanes) {
          lane.getId();
        }
        List<CodesetSamplePattern> sets = currentCodeset.getSets();
        for (CodesetSamplePattern samplePattern : sets) {
          final List<CodesetRecord> codesetRecords = samplePattern.getCodesetRecords();
          for (CodesetRecord record : codesetRecords) {
            record.getProbe();
          }
        }
        session.clear();
      }
    });

    // With one codeset, each record of the first sample pattern maps its key to its sample order
    // number, so rows follow that pattern's ordering; a later record with the same key overwrites
    // an earlier one.
    if (codesets.size() == 1) {
      CodesetSamplePattern codesetSamplePattern = codesets.get(0).getSets().get(0);
      final List<CodesetRecord> codesetRecords = codesetSamplePattern.getCodesetRecords();
      classAndGeneNameToIndexMap.clear();
      for (CodesetRecord codesetRecord : codesetRecords) {
        Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
        String geneName = codesetRecord.hasProbe() ? codesetRecord.getProbe().getGeneNameByCodesets(codesetArray) :
                codesetRecord.getGeneName();
        String uniqueName = codesetRecord.getCodeClass().getNameWithoutSetNumber() + geneName;
        classAndGeneNameToIndexMap.put(uniqueName, codesetRecord.getSampleOrderNumber());
      }
    } else {
      populateCommonCrossRLFRecords(codesets);
    }
  }

  /**
   * Finds the probes shared by all codesets and gives each a consecutive statistics row. Example:
   * with three codesets, a probe with one record in each has three order numbers and is kept,
   * while a probe found in only two codesets has two and is left out. Rows follow the record order
   * of the first codeset and count only kept records.
   */
  private void populateCommonCrossRLFRecords(final List<Codeset> codesets) {
    classAndGeneNameToIndexMap.clear();
    crossRLFRecords.clear();
    probeIdToIndexesMap.clear();
    Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
    for (final Codeset tempCodeset : codesets) {
      List<CodesetRecord> codesetRecords = CodesetUtil.getCodesetRecords(tempCodeset);
      for (CodesetRecord codesetRecord : codesetRecords) {
        Probe probe = codesetRecord.getProbe();
        Long probeId = probe.getId();
        // putIfAbsent creates the list the first time a probe is seen, so records from later
        // codesets append to the same list.
        probeIdToIndexesMap.putIfAbsent(probeId, new ArrayList<>());
        probeIdToIndexesMap.get(probeId).add(codesetRecord.getOrderNumber());
      }
    }

    int codesetCount = codesets.size();
    List<CodesetRecord> records = CodesetUtil.getCodesetRecords(codesets.get(0));
    int i = 0;
    for (CodesetRecord record : records) {
      Probe probe = record.getProbe();
      Long probeId = probe.getId();
      String geneName = probe.getGeneNameByCodesets(codesetArray);
      String uniqueGeneName = record.getCodeClass().getNameWithoutSetNumber() + geneName;
      if (probeIdToIndexesMap.get(probeId).size() == codesetCount) {
        crossRLFRecords.add(record);
        classAndGeneNameToIndexMap.put(uniqueGeneName, i++);
      }
    }
  }

  /**
   * Computes the per-record mean, standard deviation and coefficient of variation of counts for
   * each codeset, reading counts through the given session. Lane samples of one codeset are pooled
   * into one column, and with a single codeset every lane falls into column 0.
   */
  private void populateStatisticValues(final Session session) {
    long start = System.currentTimeMillis();
    try {
      if (experimentLaneSamples.size() > 0) {
        List<Codeset> codesets = experiment.getCodesets();
        // counts is indexed [record row][lane sample], its columns in experimentLaneSamples order.
        int[][] counts = MatrixUtil.createMatrix(experimentLaneSamples, codesets, session);
        int[] laneToCodesetIndex = new int[experimentLaneSamples.size()];
        int[] countLaneOfCodeset = new int[codesets.size()];

        if (codesets.size() > 1) {
          // The shared-record list and name map are built here when setCodesets has not done so,
          // since the array sizes below depend on them.
          if (crossRLFRecords.size() == 0) {
            populateCommonCrossRLFRecords(codesets);
            for (int i = 0; i < codesets.size(); i++) {
              nameCodesetToIndex.put(codesets.get(i).getCodesetName(), i);
            }
          }

          int size = crossRLFRecords.size();
          averageValues = new float[size][codesets.size()];
          stdValues = new float[size][codesets.size()];
          cvValues = new float[size][codesets.size()];

          // Each lane sample is routed to its codeset's column by name, and the lanes per codeset
          // are counted for the mean. A name missing from the map fails on unboxing; the exception
          // is printed and that lane keeps column 0 without being counted.
          for (int i = 0; i < experimentLaneSamples.size(); i++) {
            try {
              int indexCodeset = nameCodesetToIndex.get(experimentLaneSamples.get(i).getCodesetSample().getCodeset().getCodesetName());
              laneToCodesetIndex[i] = indexCodeset;
              countLaneOfCodeset[indexCodeset]++;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          averageValues = new float[CodesetSamplePatternUtil.getCodesetRecords(experimentLaneSamples.get(0).getCodesetSample(), session).size()][codesets.size()];
          // Arrays start at zero, so every lane already maps to column 0, and all lanes count
          // toward that single codeset.
          laneToCodesetIndex[0] = 0;
          countLaneOfCodeset[0] = experimentLaneSamples.size();
        }

        // The statistics row count must equal the row count of the count matrix, or rows would
        // pair counts with the wrong records.
        if (averageValues.length != counts.length) {
          throw new RuntimeException("Codeset records count does not match to expression data count (" + averageValues.length + " != " + counts.length + ")");
        }
        // Sums counts per record and codeset column. Example: record row 4 with counts 10 and 20
        // on lanes of codeset 0 and 30 on a lane of codeset 1 gives sums 30 and 30.
        for (int i = 0; i < counts.length; i++) {
          int[] laneCounts = counts[i];
          for (int j = 0; j < laneCounts.length; j++) {
            averageValues[i][laneToCodesetIndex[j]] += counts[i][j];
          }
        }

        // Turns sums into means using the lane count per codeset: continuing the example, 30 / 2 =
        // 15 and 30 / 1 = 30. A codeset with no lanes divides by zero in float and yields NaN.
        for (int i = 0; i < averageValues.length; i++) {
          for (int j = 0; j < codesets.size(); j++) {
            averageValues[i][j] = averageValues[i][j] / countLaneOfCodeset[j];
          }
        }

        // The single-codeset branch sized only averageValues, so the std and CV arrays are
        // allocated here for both branches.
        stdValues = new float[averageValues.length][codesets.size()];
        cvValues = new float[averageValues.length][codesets.size()];

        for (int i = 0; i < averageValues.length; i++) {
          for (int indexCodeset = 0; indexCodeset < codesets.size(); indexCodeset++) {
            // The buffer is sized to all lanes but filled only with this codeset's lanes, so only
            // the filled part is passed to the standard deviation.
            int[] laneCounts = new int[experimentLaneSamples.size()];
            int index = 0;

            for (int j = 0; j < counts[i].length; j++) {
              if (laneToCodesetIndex[j] == indexCodeset) {
                laneCounts[index++] = counts[i][j];
              }
            }

            // A zero mean makes the CV NaN or Infinity under float division rather than throwing.
            stdValues[i][indexCodeset] = MathUtil.getStandardDeviation(Arrays.copyOf(laneCounts, index), averageValues[i][indexCodeset]);
            cvValues[i][indexCodeset] = stdValues[i][indexCodeset] / averageValues[i][indexCodeset];
          }
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new RuntimeException(e);
    }

    LOGGER.info(TimeMeasuringUtil.measureAndGet("populateStatisticValues()", start));
  }

  /**
   * Same computation as the session overload, but counts and records are read without an explicit
   * session; it runs after the lane samples change.
   */
  private void populateStatisticValues() {
    long start = System.currentTimeMillis();
    try {
      if (experimentLaneSamples.size() > 0) {
        List<Codeset> codesets = experiment.getCodesets();
        int[][] counts = MatrixUtil.createMatrix(experimentLaneSamples, codesets);
        int[] laneToCodesetIndex = new int[experimentLaneSamples.size()];
        int[] countLaneOfCodeset = new int[codesets.size()];

        if (codesets.size() > 1) {
          if (crossRLFRecords.size() == 0) {
            populateCommonCrossRLFRecords(codesets);
            for (int i = 0; i < codesets.size(); i++) {
              nameCodesetToIndex.put(codesets.get(i).getCodesetName(), i);
            }
          }

          int size = crossRLFRecords.size();
          averageValues = new float[size][codesets.size()];
          stdValues = new float[size][codesets.size()];
          cvValues = new float[size][codesets.size()];

          for (int i = 0; i < experimentLaneSamples.size(); i++) {
            try {
              int indexCodeset = nameCodesetToIndex.get(experimentLaneSamples.get(i).getCodesetSample().getCodeset().getCodesetName());
              laneToCodesetIndex[i] = indexCodeset;
              countLaneOfCodeset[indexCodeset]++;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          averageValues = new float[CodesetSamplePatternUtil.getCodesetRecords(experimentLaneSamples.get(0).getCodesetSample()).size()][codesets.size()];
          laneToCodesetIndex[0] = 0;
          countLaneOfCodeset[0] = experimentLaneSamples.size();
        }

        if (averageValues.length != counts.length) {
          throw new RuntimeException("Codeset records count does not match to expression data count (" + averageValues.length + " != " + counts.length + ")");
        }

        for (int i = 0; i < counts.length; i++) {
          int[] laneCounts = counts[i];
          for (int j = 0; j < laneCounts.length; j++) {
            averageValues[i][laneToCodesetIndex[j]] += counts[i][j];
          }
        }

        for (int i = 0; i < averageValues.length; i++) {
          for (int j = 0; j < codesets.size(); j++) {
            averageValues[i][j] = averageValues[i][j] / countLaneOfCodeset[j];
          }
        }

        stdValues = new float[averageValues.length][codesets.size()];
        cvValues = new float[averageValues.length][codesets.size()];

        for (int i = 0; i < averageValues.length; i++) {
          for (int indexCodeset = 0; indexCodeset < codesets.size(); indexCodeset++) {
            int[] laneCounts = new int[experimentLaneSamples.size()];
            int index = 0;

            for (int j = 0; j < counts[i].length; j++) {
              if (laneToCodesetIndex[j] == indexCodeset) {
                laneCounts[index++] = counts[i][j];
              }
            }

            stdValues[i][indexCodeset] = MathUtil.getStandardDeviation(Arrays.copyOf(laneCounts, index), averageValues[i][indexCodeset]);
            cvValues[i][indexCodeset] = stdValues[i][indexCodeset] / averageValues[i][indexCodeset];
          }
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new RuntimeException(e);
    }

    LOGGER.info(TimeMeasuringUtil.measureAndGet("populateStatisticValues()", start));
  }

  /**
   * Loads a persisted experiment in one transaction and fills the design fields through a provider
   * backed by the experiment itself. Each provider method walks the collections it returns, so
   * they are loaded before the transaction ends.
   */
  private void populateFromDB() {
    wrapWithTransaction(session -> {
      refreshExperiment(session, experiment);
      populateExperimentDesignData(session, new ExperimentDesignDataProvider() {
        @Override
        public Experiment getExperiment() {
          return experiment;
        }

        @Override
        public Collection<Condition> getConditions() {
          return experiment.getConditions();
        }

        @Override
        public List<NormalizationParameter> getNormalizationParameters() {
          List<NormalizationParameter> parameters = ExperimentUtil.getNormalizationParameters(experiment, session);
          for (NormalizationParameter normalizationParameter : parameters) {
            List<CodesetRecord> codesetRecords = normalizationParameter.getCodesetRecords();
            for (CodesetRecord record : codesetRecords) {
              record.getId();
            }
          }
          return parameters;
        }

        @Override
        public List<CalibrationParameter> getCalibrationParameters() {
          List<CalibrationParameter> parameters = ExperimentUtil.getCalibrationParameters(experiment, session);
          for (CalibrationParameter calibrationParameter : parameters) {
            List<LaneSample> lanes = calibrationParameter.getLanes();
            for (LaneSample sample : lanes) {
              sample.getId();
            }
          }
          return parameters;
        }

        @Override
        public List<BackgroundParameter> getBackgroundParameters() {
          return experiment.getBackgroundParameters();
        }

        @Override
        public RatioParameter getRatioParameter() {
          // Only the first ratio parameter is used; populateExperimentDesignData asks for it only
          // when there are at least two lane samples.
          RatioParameter parameter = experiment.getRatioParameters().get(0);
          final List<RatioData> dataList = parameter.getRatioDataList();
          for (RatioData ratioData : dataList) {
            ratioData.getId();
          }
          return parameter;
        }

        @Override
        public List<RatioData> getRatioData() {
          return experiment.getRatioParameters().get(0).getRatioDataList();
        }
      });
    });
  }

  /**
   * Points factorLevels at each factor's own level list, so edits through either reach the same
   * list; factors must already hold the loaded factors.
   */
  private void factorLevelsRestore() {
    ///restore factor levels linkage
    factorLevels = new List[factors.size()];

    for (int i = 0; i < factors.size(); i++) {
      Factor factor = factors.get(i);
      List<Level> levelList = factor.getLevels();
      factorLevels[i] = levelList;
    }
  }

  /**
   * Re-reads the experiment, its factors, levels and background parameters from the database and
   * iterates the other child collections so they are loaded while the session is open. The getId
   * calls only drive that iteration.
   */
  private void refreshExperiment(final Session session, final Experiment staleExperiment) {
    session.refresh(staleExperiment);
    final List<Factor> factors = staleExperiment.getFactors();
    for (Factor factor : factors) {
      session.refresh(factor);
      final List<Level> levels = factor.getLevels();
      for (Level level : levels) {
        session.refresh(level);
        level.getId();
      }
    }
    final List<NormalizationParameter> normalizationParameters = staleExperiment.getNormalizationParameters();
    for (NormalizationParameter normalizationParameter : normalizationParameters) {
      normalizationParameter.getId();
    }

    final List<NormalizedData> normalizedDataList = staleExperiment.getNormalizedDataList();
    for (NormalizedData normalizedData : normalizedDataList) {
      for (NormalizedData mergedNormalizedData : normalizedData.getMergedNormalizedData()) {
        mergedNormalizedData.getId();
      }
    }

    final List<Analysis> analyzes = staleExperiment.getAnalyzes();
    for (Analysis analysis : analyzes) {
      analysis.getId();
    }

    for (BackgroundParameter backgroundParameter : staleExperiment.getBackgroundParameters()) {
      session.refresh(backgroundParameter);
      backgroundParameter.getId();
    }

    List<RatioParameter> ratioParameters = staleExperiment.getRatioParameters();
    for (RatioParameter ratioParameter : ratioParameters) {
      List<RatioData> dataList = ratioParameter.getRatioDataList();
      for (RatioData ratioData : dataList) {
        ratioData.getId();
      }
    }

    for (Condition expCondition : staleExperiment.getConditions()) {
      for (LaneSample lane : expCondition.getLanes()) {
        lane.getId();
      }
    }
  }

  @Override
  public void copyExperiment() {
    // Loads the experiment, lets ExperimentCopyVisitor supply the design data, then renames the
    // resulting experiment so its name does not clash with stored ones.
    wrapWithTransaction(session -> {
      refreshExperiment(session, experiment);

      ExperimentCopyVisitor copier = new ExperimentCopyVisitor(experiment, session);
      // populateExperimentDesignData replaces the experiment field with the one the visitor
      // returns, so the rename below applies to that object.
      populateExperimentDesignData(session, copier);

      final List<Experiment> experiments = selectAllEntities(Experiment.class, session);
      // The new name is derived from all stored experiments, starting from 'Copy of ' plus the
      // current name.
      String newName = ExperimentUtil.generateNewName(experiments, "Copy of " + experiment.getName());
      experiment.setName(newName);
    });
  }

  /**
   * Rebuilds every design field from a provider. Order matters: factor levels need factors, and
   * lanesRestore clears the lane list and counts lanes before factorValuesRestore sizes the value
   * arrays and refills the lanes. The statistics then need those lanes.
   */
  private void populateExperimentDesignData(final Session session, final ExperimentDesignDataProvider experimentDesignData) {
    experiment = experimentDesignData.getExperiment();

    factors.clear();
    factors.addAll(experiment.getFactors());
    factorLevelsRestore();
    conditions.clear();
    conditions.addAll(experimentDesignData.getConditions());
    int lanesCount = lanesRestore(session);
    factorValuesRestore(lanesCount);

    // Merged experiments skip count statistics, so their records keep whatever statistics they
    // already had.
    if (!ExperimentUtil.isMerged(experiment, session)) {
      populateStatisticValues(session);
      populateRecords(session);
    }

    normalizationParameters.clear();
    normalizationParameters.addAll(experimentDesignData.getNormalizationParameters());

    backgroundParameters.clear();
    backgroundParameters.addAll(experimentDesignData.getBackgroundParameters());

    // Ratios and calibration are read only with at least two lane samples; with fewer, those
    // fields keep their previous contents.
    if(experimentLaneSamples.size() > 1) {
      ratioParameter = experimentDesignData.getRatioParameter();

      ratioDataList.clear();
      ratioDataList.addAll(experimentDesignData.getRatioData());

      calibrationParameters.clear();
      calibrationParameters.addAll(experimentDesignData.getCalibrationParameters());

      oldRatioDataList.clear();
      oldRatioDataList.addAll(ratioDataList);

    }

    refreshCodeset(session);
  }

  /**
   * Re-reads each codeset and iterates its records so they stay loaded after the session closes.
   */
  private void refreshCodeset(Session session) {
    List<Codeset> codesets = experiment.getCodesets();
    for (Codeset codeset : codesets) {
      session.refresh(codeset);
      final List<CodesetRecord> records = codeset.getRecords();
      for (CodesetRecord codesetRecord : records) {
        codesetRecord.getId();
      }
    }
  }

  /**
   * Rebuilds factorValues from the non-baseline conditions, appending each condition's lanes to
   * experimentLaneSamples in turn. Each lane gets the value of every level of its condition, cast
   * by the level's factor type, in the column of its new position. Level i is written into factor
   * i's array, so a condition's levels must be in factor order. Example: conditions 'Ctrl' with
   * two lanes and 'Drug' with one give columns 0 and 1 to Ctrl and column 2 to Drug.
   */
  private void factorValuesRestore(int lanesCount) {
    factorValues.clear();

    for (int i = 0; i < factors.size(); i++) {
      factorValues.add(new Object[lanesCount]);
    }

    for (Condition condition : conditions) {
      if (!condition.isBaselineFlag()) {
        List<Level> levels = condition.getLevels();
        List<LaneSample> lanes = condition.getLanes();

        for (LaneSample lane : lanes) {
          experimentLaneSamples.add(lane);

          for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            factorValues.get(i)[experimentLaneSamples.size() - 1] = FactorUtil.getCastedFactorValue(level.getFactor().getFactorType(), level.getLevelName());
          }
        }
      }
    }
  }

  /**
   * Clears the lane list for factorValuesRestore to refill and refreshes conditions that have a
   * database id. Returns the lane total over non-baseline conditions, which sizes the value
   * arrays; baseline lanes are still loaded but not counted.
   */
  private int lanesRestore(Session session) {
    experimentLaneSamples.clear();
    int lanesCount = 0;
    for (Condition condition : conditions) {
      if (condition.getId() != 0) {
        session.refresh(condition);
      }

      if (!condition.isBaselineFlag()) {
        lanesCount += condition.getLanes().size();
      }
      for (LaneSample lane : condition.getLanes()) {
        lane.getId();
      }
    }
    return lanesCount;
  }

  @Override
  public List<Lane> getExperimentLanes() {
    // Returns distinct lanes in first-seen order; several lane samples may share a lane, and the
    // check uses equals.
    List<Lane> lanes = new ArrayList<>();
    for (LaneSample laneSample : experimentLaneSamples) {
      if (!lanes.contains(laneSample.getLane())) {
        lanes.add(laneSample.getLane());
      }
    }
    return lanes;
  }

  @Override
  public List<LaneSample> getExperimentLaneSamples() {
    // Returns a copy, so callers cannot change the service's list through it.
    List<LaneSample> lanes = new ArrayList<>();
    lanes.addAll(experimentLaneSamples);
    return lanes;
  }

  @Override
  public void rewriteExperimentLaneSamples(final List<LaneSample> experimentLaneSamples) {
    // Replaces the lane samples only; unlike setExperimentLaneSamples it leaves factor values and
    // statistics as they were.
    this.experimentLaneSamples.clear();
    this.experimentLaneSamples.addAll(experimentLaneSamples);
  }

  @Override
  public void setExperimentLaneSamples(final List<LaneSample> newExperimentLanes) {
    // Replaces the lane samples, keeps each surviving sample's factor values and recomputes
    // statistics and record values. Each sample's codeset sample is swapped for the instance in
    // the map keyed by its id, so samples sharing a pattern share one object.
    long start = System.currentTimeMillis();
    List<LaneSample> oldLanes = new ArrayList<>();
    oldLanes.addAll(experimentLaneSamples);
    experimentLaneSamples.clear();

    Map<Long, CodesetSamplePattern> codesetSamplePatternMap = CodesetSamplePatternUtil.getCodesetSamplePatternMap(newExperimentLanes);

    for (LaneSample laneSample : newExperimentLanes) {
      laneSample.setCodesetSample(codesetSamplePatternMap.get(laneSample.getCodesetSample().getId()));
      experimentLaneSamples.add(laneSample);
    }

    // Factor values move with their lane: a new sample equal to an old one takes that old column's
    // values, and a sample with no match gets null for every factor. Example: old order A, B and
    // new order B, C give B the values from old column 1 and C nulls.
    if (!factorValues.isEmpty()) {
      List<Object[]> oldFactorValues = new ArrayList<>();
      for (Object[] values : factorValues) {
        oldFactorValues.add(values);
      }

      factorValues.clear();
      for (int i = 0; i < factors.size(); i++) {
        factorValues.add(new Object[experimentLaneSamples.size()]);
      }

      for (int i = 0; i < experimentLaneSamples.size(); i++) {
        LaneSample lane = experimentLaneSamples.get(i);
        for (int j = 0; j < oldLanes.size(); j++) {
          LaneSample oldLane = oldLanes.get(j);
          if (oldLane.equals(lane)) {
            for (int k = 0; k < factors.size(); k++) {
              factorValues.get(k)[i] = oldFactorValues.get(k)[j];
            }
          }
        }
      }
    }
    // Statistics must be computed before records, since populateRecords reads the arrays they
    // fill.
    populateStatisticValues();
    populateRecords();

    LOGGER.info(TimeMeasuringUtil.measureAndGet("setExperimentLaneSamples(final List<LaneSample> newExperimentLanes)", start));
  }

  private void createLevelsAndConditions() {
    // Derives levels, conditions and empty conditions from factorValues and assigns lanes to
    // conditions; with no factors it only allocates an empty factorLevels array.
    factorLevels = new ArrayList[factors.size()];
    if (factors.size() > 0) {
      createLevels();
      conditions.clear();
      emptyConditions.clear();
      populateConditions();
      // Empty conditions stop at 100 even if more combinations are unused.
      populateEmptyConditions(100);
      assignLanesToConditions();
    }
  }

  private void createLevels() {
    // Builds each factor's distinct levels from its values and records which level index each lane
    // uses. Values that differ only in case collapse into one level named by
    // findTopPriorityLevelName. The lane count comes from the first value array, so all arrays are
    // expected to share its length.
    usedCombinations = new int[factorValues.get(0).length][factorValues.size()];

    for (int i = 0; i < factorValues.size(); i++) {
      Object[] factorValue = factorValues.get(i);
      factorLevels[i] = new ArrayList<>();

      // The factor and factorLevels share this new list, so levels added below appear on the
      // factor too.
      factors.get(i).setLevels(factorLevels[i]);

      List<Object> levelUniqueValues = new ArrayList<>();

      for (int j = 0; j < factorValue.length; j++) {
        Object levelName = factorValue[j];
        if (levelName != null) {
          String currentName = levelName.toString();
          String topPriorityLevelName = findTopPriorityLevelName(factorValue, currentName);

          Level level = new Level();
          level.setLevelName(topPriorityLevelName);
          if (!levelUniqueValues.contains(topPriorityLevelName)) {
            levelUniqueValues.add(topPriorityLevelName);
            level.setLevelName(topPriorityLevelName);
            level.setFactor(factors.get(i));
            factorLevels[i].add(level);
          }
          // indexOf relies on Level equality to find the level already added for this name; a null
          // value leaves that lane's index at the default 0.
          usedCombinations[j][i] = factorLevels[i].indexOf(level);
        }
      }
    }
  }

  private String findTopPriorityLevelName(Object[] levels, String currentName) {
    // Collects every spelling of a value that equals currentName ignoring case, sorts them with
    // AlphanumComparator and returns the first, so 'control' and 'Control' in one factor share one
    // name. The list is never empty when currentName came from these values, since it matches
    // itself.
    List<String> nameForms = new ArrayList<>();
    for (Object level : levels) {
      if (level != null) {
        String levelAsString = level.toString();
        if (levelAsString.equalsIgnoreCase(currentName)) {
          nameForms.add(levelAsString);
        }
      }
    }

    nameForms.sort(new AlphanumComparator(true));
    if (!nameForms.isEmpty()) {
      return nameForms.get(0);
    }
    return null;
  }

  private void populateConditions() {
    // Creates one condition per lane from its value of each factor, matching level names ignoring
    // case, so conditions line up with lanes by position for assignLanesToConditions. A value with
    // no matching level leaves that factor out, and getConditionKey then throws on the size
    // mismatch.
    for (int i = 0; i < factorValues.get(0).length; i++) {
      List<Level> levels = new ArrayList<>();
      for (int j = 0; j < factors.size(); j++) {
        Factor factor = factors.get(j);
        Object[] factorValue = factorValues.get(j);
        String levelName = factorValue[i].toString();

        for (Level level : factor.getLevels()) {
          if (level.getLevelName().equalsIgnoreCase(levelName)) {
            levels.add(level);
            break;
          }
        }
      }
      Condition condition = new Condition();
      condition.setExperiment(experiment);
      condition.setLevels(levels);
      condition.setConditionName(getConditionKey(levels));
      conditions.add(condition);
    }
  }

  private void populateEmptyConditions(int numberOfEmptyConditions) {
    // Enumerates every combination of level indices, compares each against usedCombinations and
    // turns unused ones into conditions until the limit is reached. rowCount is the product of
    // level counts: 2 and 3 levels give 6 combinations.
    int rowCount = 1;
    for (Factor factor : factors) {
      rowCount *= factor.getLevels().size();
    }

    int[][] allCombinations = new int[rowCount][factors.size()];

    // Columns are filled like a mixed-radix counter with the first factor most significant: for 2
    // by 3 levels the first column repeats each index three times (0,0,0,1,1,1) and the second
    // cycles 0,1,2,0,1,2.
    int numberOfRepeats = rowCount;

    for (int i = 0; i < factors.size(); i++) {
      Factor factor = factors.get(i);
      int numberOfLevels = factor.getLevels().size();
      numberOfRepeats /= numberOfLevels;

      int rowPosition = 0;
      for (int j = 0; j < numberOfLevels; j++) {
        for (int k = 0; k < numberOfRepeats; k++) {
          allCombinations[rowPosition][i] = j;
          rowPosition++;
        }

        // Setting j to -1 restarts the level cycle after the loop's increment, until all rows are
        // filled.
        if (j == numberOfLevels - 1 && rowPosition != rowCount) {
          j = -1;
        }
      }
    }

    for (int i = 0; i < rowCount; i++) {
      int[] combination = allCombinations[i];
      boolean used = false;

      for (int[] usedCombination : usedCombinations) {
        if (Arrays.equals(usedCombination, combination)) {
          used = true;
          break;
        }
      }

      if (!used) {
        List<Level> levels = new ArrayList<>();

        for (int j = 0; j < factors.size(); j++) {
          Level level = factors.get(j).getLevels().get(combination[j]);
          levels.add(level);
        }

        Condition condition = new Condition();
        condition.setExperiment(experiment);
        condition.setLevels(levels);
        condition.setConditionName(getConditionKey(levels));
        emptyConditions.add(condition);
      }
      // The limit is checked after each row, so enumeration stops as soon as it is reached.
      if (emptyConditions.size() == numberOfEmptyConditions) {
        return;
      }
    }
  }

  private void assignLanesToConditions() {
    // Condition i was built from lane i in populateConditions, so each gets its own lane before
    // same-named conditions are merged.
    for (int i = 0; i < experimentLaneSamples.size(); i++) {
      LaneSample laneSample = experimentLaneSamples.get(i);
      Condition condition = conditions.get(i);
      condition.getLanes().add(laneSample);
    }

    removeConditionDuplicates();
  }

  private void removeConditionDuplicates() {
    // Keeps the first condition for each name and moves the lanes of later same-named conditions
    // into it. Example: lanes 1 and 3 both at 'Drug : 5 h' leave one condition, at the first one's
    // place, holding both lanes.
    List<Condition> conditionList = new ArrayList<>(conditions);
    List<String> uniqueNames = new ArrayList<>();
    conditions.clear();

    for (int i = 0; i < conditionList.size(); i++) {
      Condition condition = conditionList.get(i);
      String conditionName = condition.getConditionName();

      if (!uniqueNames.contains(conditionName)) {
        for (int j = i + 1; j < conditionList.size(); j++) {
          Condition laterCondition = conditionList.get(j);
          if (conditionName.equals(laterCondition.getConditionName())) {
            condition.getLanes().addAll(laterCondition.getLanes());
          }
        }
        conditions.add(condition);
        uniqueNames.add(conditionName);
      }
    }
  }

  @Override
  public List<Object[]> getFactorValues() {
    // The live list is returned only when non-default factors exist; with only the 'Default'
    // factor a new empty list is returned.
    if (getFactors().size() > 0) {
      return factorValues;
    }
    return new ArrayList<>();
  }

  @Override
  public List<Condition> getConditions() {
    return conditions;
  }

  private String getConditionKey(List<Level> levels) {
    // Joins level names in factor order with ' : ', adding the unit after numeric factors: levels
    // 'Drug' and '5' with a numeric second factor in unit 'h' give 'Drug : 5 h'. The list must
    // hold one level per factor, or it throws.
    if (levels.size() != factors.size()) {
      throw new RuntimeException("Wrong condition keys, should correspond to factors amount.");
    }
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (int i = 0; i < levels.size(); i++) {

      String key = levels.get(i).getLevelName();

      if (!first) {
        result.append(" : ");
      }
      Factor factor = factors.get(i);
      result.append(key);
      if (factor.getFactorType() == FactorType.Number) {
        String unitName = factor.getUnitName();
        if (unitName != null) {
          result.append(" ").append(unitName);
        }
      }
      first = false;
    }

    return result.toString().trim();
  }

  @Override
  public List<Factor> getFactors() {
    return FactorUtil.getFactorsByDefaultFlag(factors, false);
  }

  @Override
  public List<Factor> getDefaultFactors() {
    return FactorUtil.getFactorsByDefaultFlag(factors, true);
  }

  @Override
  public void setFactorsAndValues(final List<Factor> factors, final List<Object[]> factorValues) {
    // Installs new factors and per-lane values and rebuilds levels and conditions; without factors
    // every lane becomes its own condition under a 'Default' factor. String values are trimmed in
    // the caller's arrays before use, so ' Drug' and 'Drug' become one level.
    for (int i = 0; i < factors.size(); i++) {
      Factor factor = factors.get(i);
      if (factor.getFactorType() == FactorType.String) {
        Object[] objects = factorValues.get(i);
        for (int j = 0; j < objects.length; j++) {
          String str = (String) objects[j];
          objects[j] = (str != null) ? str.trim() : null;
        }
      }
    }

    this.factors.clear();
    this.factors.addAll(factors);
    this.factorValues.clear();
    this.factorValues.addAll(factorValues);


    if (factors.size() > 0) {
      experiment.setAdditionalAnnotationFlag(true);
      createLevelsAndConditions();
    } else {
      experiment.setAdditionalAnnotationFlag(false);
      createConditionsByLanes();
    }

    // The ratio parameter still refers to old levels and lanes, so it is pointed at their
    // counterparts in the new design; the ALL type needs no mapping.
    if (ratioParameter != null) {
      RatioType ratioType = ratioParameter.getRatioType();
      switch(ratioType) {
        case PARTITIONING: {
          final Level level = ratioParameter.getLevel();
          if (level != null) {
            ratioParameter.setLevel(getSimilarLevelForRatioParameter(this.factors, level));
          }
        }
        break;
        case REFERENCE_LANES: {
          Set<LaneSample> lanes = ratioParameter.getLanes();
          Set<LaneSample> newLanes = new LinkedHashSet<>();
          for (LaneSample lane : lanes) {
            for (LaneSample experimentLane : experimentLaneSamples) {
              // For merged experiments lanes are matched by their merged lane samples, otherwise
              // by equals; reference lanes with no counterpart are dropped.
              if(ExperimentUtil.isMerged(experiment)) {
                if(ObjectUtil.isSame(lane.getMergedLaneSamples(), experimentLane.getMergedLaneSamples())) {
                  newLanes.add(experimentLane);
                }
              }
              else if (lane.equals(experimentLane)) {
                newLanes.add(lane);
              }
            }
          }
          ratioParameter.setLanes(newLanes);
        }

      }
    }
  }

  private Level getSimilarLevelForRatioParameter(final List<Factor> factors, final Level level) {
    // Finds the level in the new factors with the same factor name, factor type and level name;
    // with no match it falls back to the first level of the first factor.
    final Factor factor = level.getFactor();
    for (Factor newFactor : factors) {
      if (newFactor.getFactorName().equals(factor.getFactorName()) && (newFactor.getFactorType() == factor.getFactorType())) {
        final List<Level> newLevels = newFactor.getLevels();
        for (Level newLevel : newLevels) {
          String levelName = level.getLevelName();
          String newLevelName = newLevel.getLevelName();
          if (newLevelName != null && newLevelName.equals(levelName)) {
            return newLevel;
          }
        }
      }
    }
    return factors.get(0).getLevels().get(0);
  }

  private void createConditionsByLanes() {
    // Adds a 'Default' string factor with one level per lane sample, named by the sample's full
    // name, and one condition per lane holding that level. Lanes with equal full names are not
    // merged here.
    Factor factor = new Factor("Default", FactorType.String);
    factor.setDefaultFactor(true);
    factors.add(factor);
    factorLevels = new ArrayList[factors.size()];

    conditions.clear();
    factorLevels[0] = new ArrayList<>();
    for (LaneSample laneSample : experimentLaneSamples) {
      Level level = new Level();
      level.setFactor(factor);
      level.setLevelName(laneSample.getFullName());
      factor.getLevels().add(level);

      Condition condition = new Condition();
      condition.getLanes().add(laneSample);
      condition.setExperiment(experiment);
      condition.getLevels().add(level);
      List<Level> levels = Lists.newArrayList(level);
      condition.setConditionName(getConditionKey(levels));
      conditions.add(condition);

      factorLevels[0].add(level);
    }
  }

  @Override
  public List<CodesetRecord> getCodesetRecordsForContentNormalization(AnalyteTypeDetails analyteTypeDetails) {
    return AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails);
  }

  @Override
  public List<CodesetRecord> getDefaultSelectedControls(AnalyteTypeDetails analyteTypeDetails) {
    // Fills the records with statistics from the experiment lanes, then picks default controls by
    // analyte type: housekeeping for mRNA and FUSION, top 100 for miRNA, invariant for CNV and SNV
    // reference for SNV. Any other type gets an empty list.
    CodesetRecordUtil.populateCodesetRecordsWithStatistic(getExperimentLanes(), AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails));

    switch (analyteTypeDetails.getAnalyteType()) {
      case mRNA:
      case FUSION:
        return AnalyteTypeDetailsUtil.getHousekeepingCodesetRecords(analyteTypeDetails);
      case miRNA:
        return AnalyteTypeDetailsUtil.getTop100CodesetRecords(analyteTypeDetails);
      case CNV:
        return AnalyteTypeDetailsUtil.getInvariantCodesetRecords(analyteTypeDetails);
      case SNV:
        return AnalyteTypeDetailsUtil.getSNVREFCodesetRecords(analyteTypeDetails);
    }
    return new ArrayList<>();
  }

  @Override
  public void setBackgroundParameters(final List<BackgroundParameter> parameters) {
    // The setters copy the given elements into the service's own lists, so later changes to the
    // caller's list do not reach them.
    backgroundParameters.clear();
    backgroundParameters.addAll(parameters);
  }

  @Override
  public List<BackgroundParameter> getBackgroundParameters() {
    // The getters return the live lists; changes made through them are what save stores.
    return backgroundParameters;
  }

  @Override
  public void setNormalizationParameters(final List<NormalizationParameter> parameters) {
    normalizationParameters.clear();
    normalizationParameters.addAll(parameters);
  }

  @Override
  public List<NormalizationParameter> getNormalizationParameters() {
    return normalizationParameters;
  }

  @Override
  public void setCalibrationParameters(final List<CalibrationParameter> parameters) {
    calibrationParameters.clear();
    calibrationParameters.addAll(parameters);
  }

  @Override
  public List<CalibrationParameter> getCalibrationParameters() {
    return calibrationParameters;
  }

  @Override
  public void setRatioParameter(final RatioParameter parameter) {
    // Baseline conditions left by an earlier reference-lanes setup are dropped before rebuilding,
    // so at most one 'Reference' condition exists.
    ratioParameter = parameter;
    removeBaselineCondition(conditions);
    populateRatioData();
  }

  private void removeBaselineCondition(final List<Condition> conditionList) {
    List<Condition> newConditions = new ArrayList<>();
    for (Condition condition : conditionList) {
      if (!condition.isBaselineFlag()) {
        newConditions.add(condition);
      }
    }
    conditionList.clear();
    conditionList.addAll(newConditions);
  }

  private void populateRatioData() {
    // Regenerates ratioDataList from the current conditions by ratio type and carries user edits
    // from the previous list onto ratios with the same key. A disabled parameter leaves the list
    // empty while oldRatioDataList keeps the earlier ratios.
    oldRatioDataList.clear();
    oldRatioDataList.addAll(ratioDataList);

    ratioDataList.clear();

    if (ratioParameter.isEnabled()) {
      RatioType ratioType = ratioParameter.getRatioType();
      switch(ratioType) {
        case PARTITIONING:
          createPartitioningRatios(ratioParameter, ratioDataList, false);
          break;
        case REFERENCE_LANES:
          createReferenceLanesRatios(ratioParameter, ratioDataList, false);
          break;
        case ALL:
          createAllRatios(ratioDataList, false);
          break;
        default:
          throw new RuntimeException("Unknown Ratio Type: " + ratioType);
      }
      for (RatioData ratioData : ratioDataList) {
        for (RatioData oldData : oldRatioDataList) {
          // Keys stay the generated name, so a ratio renamed by the user is still found and keeps
          // its new name.
          if(ratioData.getKey().equals(oldData.getKey())) {
            ratioData.setBuildFlag(oldData.isBuildFlag());
            ratioData.setRatioName(oldData.getRatioName());
            ratioData.setDescription(oldData.getDescription());
          }
        }
      }
    }
  }

  private List<RatioData> createAllRatios(List<RatioData> dataList, boolean useEmptyConditions) {
    // Builds one ratio per unordered pair of conditions after sorting by name ignoring case, with
    // the later condition as baseline. Example: A, B, C give 'A vs. B', 'A vs. C' and 'B vs. C'; n
    // conditions give n(n-1)/2 ratios. The sort reorders the shared conditions list itself.
    Collections.sort(conditions, (o1, o2) -> o1.getConditionName().compareToIgnoreCase(o2.getConditionName()));

    List<Condition> conditionsForRatioExperiment = new ArrayList<>(conditions);
    // For empty ratios, baseline conditions are dropped and empty conditions join the pool;
    // RatioDataUtil.removeNonEmptyRatios then filters the result.
    if(useEmptyConditions) {
      removeBaselineCondition(conditionsForRatioExperiment);
      conditionsForRatioExperiment.addAll(emptyConditions);
    }

    for (int i = 0; i < conditionsForRatioExperiment.size(); i++) {
      Condition condition = conditionsForRatioExperiment.get(i);
      for (int j = i + 1; j < conditionsForRatioExperiment.size(); j++) {
        Condition base = conditionsForRatioExperiment.get(j);

        RatioData ratio = new RatioData();
        ratio.setBuildFlag(true);
        ratio.setBaselineCondition(base);
        ratio.setCondition(condition);

        String ratioName = generateRatioName(condition, base);

        ratio.setRatioName(ratioName);
        ratio.setKey(ratioName);
        dataList.add(ratio);
      }
    }

    if(useEmptyConditions) {
      RatioDataUtil.removeNonEmptyRatios(dataList);
    }

    return dataList;
  }

  private String generateRatioName(final Condition condition, final Condition baseCondition) {
    // Ratio names also serve as keys, e.g. 'Drug : 5 h vs. Ctrl : 5 h'.
    return condition.getConditionName() + " vs. " + baseCondition.getConditionName();
  }

  private List<RatioData> createPartitioningRatios(final RatioParameter parameter, final List<RatioData> ratioDataList, boolean useEmptyConditions) {
    // Compares every condition with the base-level conditions that match it on all other factors.
    // Example: factors Treatment {Ctrl, Drug} and Time {1, 2} with base level Ctrl give 'Drug : 1
    // vs. Ctrl : 1' and 'Drug : 2 vs. Ctrl : 2'. With no base level a new empty list is returned,
    // not the given one.
    Level baseLevel = parameter.getLevel();
    if (baseLevel == null) {
      return new ArrayList<>();
    }

    Factor baseFactor = baseLevel.getFactor();
    int factorIndex = -1;

    // The partitioning factor is found by name only, and the first match wins.
    for (int i = 0; i < factors.size(); i++) {
      Factor factor = factors.get(i);
      if (factor.getFactorName().equals(baseFactor.getFactorName())) {
        factorIndex = i;
        break;
      }
    }

    Collections.sort(conditions, (o1, o2) -> o1.getConditionName().compareToIgnoreCase(o2.getConditionName()));
    List<Condition> conditionsForRatioExperiment = new ArrayList<>(conditions);
    if(useEmptyConditions) {
      removeBaselineCondition(conditionsForRatioExperiment);
      conditionsForRatioExperiment.addAll(emptyConditions);
    }

    List<Condition> baseConditions = new ArrayList<>();
    for (Condition condition : conditionsForRatioExperiment) {
      // Base conditions are those whose level on the partitioning factor has the base level's
      // name.
      Level level = condition.getLevels().get(factorIndex);
      if (level.getLevelName().equals(baseLevel.getLevelName())) {
        baseConditions.add(condition);
      }
    }

    for (Condition baseCondition : baseConditions) {
      for (Condition condition : conditionsForRatioExperiment) {
        // The identity check skips pairing a base condition with itself.
        if (baseCondition != condition) {
          boolean createRatio = true;
          for (int i = 0; i < factors.size(); i++) {
            String baseLevelName = baseCondition.getLevels().get(i).getLevelName();
            String levelName = condition.getLevels().get(i).getLevelName();
            // A ratio needs a different level on the partitioning factor and the same level on
            // every other factor.
            if (((i == factorIndex) && baseLevelName.equals(levelName)) || ((i != factorIndex) && !baseLevelName.equals(levelName))) {
              createRatio = false;
            }
          }

          if (createRatio) {
            RatioData ratio = new RatioData();
            ratio.setBuildFlag(true);
            ratio.setBaselineCondition(baseCondition);
            ratio.setCondition(condition);

            String ratioName = generateRatioName(condition, baseCondition);

            ratio.setRatioName(ratioName);
            ratio.setKey(ratioName);
            ratioDataList.add(ratio);
          }
        }
      }

    }


    if(useEmptyConditions) {
      RatioDataUtil.removeNonEmptyRatios(ratioDataList);
    }
    return ratioDataList;
  }


  private List<RatioData> createReferenceLanesRatios(final RatioParameter parameter, final List<RatioData> dataList, boolean useEmptyConditions) {
    // Builds a synthetic baseline condition named 'Reference' holding the parameter's reference
    // lanes and creates one ratio of each condition against it.
    Condition baseCondition = new Condition();
    baseCondition.setExperiment(experiment);
    baseCondition.setBaselineFlag(true);
    // Reference lanes come straight from the parameter; setFactorsAndValues remaps them to the
    // current lane samples when the design changes.
    baseCondition.getLanes().addAll(parameter.getLanes());
    baseCondition.setConditionName("Reference");

    Collections.sort(conditions, (o1, o2) -> o1.getConditionName().compareToIgnoreCase(o2.getConditionName()));
    List<Condition> conditionsForRatioExperiment = new ArrayList<>(conditions);
    if(useEmptyConditions) {
      removeBaselineCondition(conditionsForRatioExperiment);
      conditionsForRatioExperiment.addAll(emptyConditions);
    }
    for (Condition condition : conditionsForRatioExperiment) {
      RatioData ratio = new RatioData();
      ratio.setBuildFlag(true);
      ratio.setBaselineCondition(baseCondition);
      ratio.setCondition(condition);

      String ratioName = generateRatioName(condition, baseCondition);

      ratio.setRatioName(ratioName);
      ratio.setKey(ratioName);
      dataList.add(ratio);
    }

    // For real ratios the reference condition joins the conditions so it is saved with them;
    // setRatioParameter removes it again before the next rebuild.
    if (!useEmptyConditions) {
      conditions.add(baseCondition);
    }
    else {
      RatioDataUtil.removeNonEmptyRatios(dataList);
    }

    return dataList;
  }

  @Override
  public List<RatioData> getEmptyRatios(final RatioParameter parameter) {
    // Builds ratios involving empty conditions into a fresh list, leaving ratioDataList untouched,
    // though the shared conditions list is still resorted. A disabled parameter gives an empty
    // list.
    RatioType ratioType = parameter.getRatioType();
    List<RatioData> data = new ArrayList<>();
    if (parameter.isEnabled()) {
      switch(ratioType) {
        case PARTITIONING:
          data = createPartitioningRatios(parameter, data, true);
          break;
        case REFERENCE_LANES:
          data = createReferenceLanesRatios(parameter, data, true);
          break;
        case ALL:
          data = createAllRatios(data, true);
          break;
        default:
          throw new RuntimeException("Unknown Ratio Type: " + ratioType);
      }
    }
    return data;
  }

  @Override
  public RatioParameter getRatioParameter() {
    return ratioParameter;
  }

  @Override
  public List<RatioData> getRatioData() {
    return ratioDataList;
  }

  @Override
  public List<NormalizedData> getNormalizedDataList() {
    return normalizedDataList;
  }

  @Override
  public void setNormalizedDataList(final List<NormalizedData> normalizedDataList) {
    this.normalizedDataList.clear();
    this.normalizedDataList.addAll(normalizedDataList);
  }

  @Override
  public List<NormalizedData> getMergedNormalizedDataList() {
    return mergedNormalizedDataList;
  }

  @Override
  public void setMergedNormalizedDataList(final List<NormalizedData> mergedNormalizedDataList) {
    this.mergedNormalizedDataList.clear();
    this.mergedNormalizedDataList.addAll(mergedNormalizedDataList);
  }

  @Override
  public void save(final ProgressMonitor monitor) {
    // Persists the whole design in one transaction, then starts the analysis. Merged-experiment
    // data is deleted first through its own service, outside this transaction. For a stored
    // experiment, dependent rows are removed child-first with a flush and clear after each group,
    // so deletes reach the database before the rows they reference are removed. The design is
    // saved again, pipeline runs are recreated and the transaction commits; a RuntimeException
    // rolls back and is rethrown.
    ExperimentDataService experimentDataService = ServiceFactory.getInstance().createExperimentDataService();
    List<Experiment> mergedExperiments = experimentDataService.findMergedExperiments(experiment);
    experimentDataService.deleteExperiments(mergedNormalizedDataList, mergedExperiments);

    // Counts saves across the factor, condition and ratio loops; once it passes 20 the session is
    // flushed and cleared to keep it small, which happens after every 22 saves.
    int flashIndex = 0;
    monitor.setProgress(0.0f);
    Session session = openSession();
    final Transaction transaction = session.beginTransaction();

    try {
      GenericDao<Study> studyDao = new GenericDao<>(session, Study.class);
      GenericDao<Experiment> experimentDao = new GenericDao<>(session, Experiment.class);
      GenericDao<Factor> factorDao = new GenericDao<>(session, Factor.class);
      GenericDao<Level> levelDao = new GenericDao<>(session, Level.class);
      GenericDao<Condition> conditionDao = new GenericDao<>(session, Condition.class);
      GenericDao<NormalizationParameter> normalizationDao = new GenericDao<>(session, NormalizationParameter.class);
      GenericDao<CalibrationParameter> subsetParameterDao = new GenericDao<>(session, CalibrationParameter.class);
      GenericDao<BackgroundParameter> backgroundDao = new GenericDao<>(session, BackgroundParameter.class);
      GenericDao<RatioParameter> ratioParameterDao = new GenericDao<>(session, RatioParameter.class);
      GenericDao<RatioData> ratioDataDao = new GenericDao<>(session, RatioData.class);
      GenericDao<CombinedData> combinedDataDao = new GenericDao<>(session, CombinedData.class);
      GenericDao<NormalizedData> normalizedDataGenericDao = new GenericDao<>(session, NormalizedData.class);
      GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<>(session, NormalizationFactorValue.class);

      GenericDao<PipelineData> pipelineDao = new GenericDao<>(session, PipelineData.class);
      GenericDao<PipelineRun> pipelineRunDao = new GenericDao<>(session, PipelineRun.class);
      GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao = new GenericDao<>(session, PipelineAlgorithmRun.class);

      boolean newOne = !experiment.isPersisted();
      if (!newOne) {
        // The stored copy, not the edited one, drives the lookups of old rows to delete.
        Experiment experimentFromDB = experimentDao.findById(experiment.getId());
        monitor.setProgress(0.1f);
        monitor.setMessage("Remove old Experiment data...");

        ExperimentDIDataService experimentDIDataService = ServiceFactory.getInstance().createExperimentDIDataService();
        // Rows that depend on the experiment go first, then analyses, so nothing still points at
        // the data removed after them.
        List<ExperimentDependentInfo> experimentDependentInfoList = experimentDIDataService.findAllByExperiment(experimentFromDB, session);
        for (ExperimentDependentInfo experimentDependentInfo : experimentDependentInfoList) {
          session.delete(experimentDependentInfo);
        }

        AnalysisDataService analysisDataService = ServiceFactory.getInstance().createAnalysisDataService();
        List<Analysis> analyzes = analysisDataService.findAnalyzesByExperiment(experimentFromDB, session);
        analysisDataService.deleteAnalyzes(analyzes, session);

        List<RatioData> dbRatioDataList = ExperimentUtil.getRatioDataList(experimentFromDB, session);
        for (RatioData ratioData : dbRatioDataList) {
          // Result files are removed before their rows; a file that cannot be deleted now is
          // scheduled for deletion at exit.
          tryToRemoveFile(ratioData.getProbeLevelFilePath());
          tryToRemoveFile(ratioData.getGeneLevelFilePath());
          ratioDataDao.remove(ratioData);
        }
        session.flush();
        session.clear();

        List<RatioParameter> dbRatioParameterList = ExperimentUtil.getRatioParameters(experimentFromDB, session);
        for (RatioParameter ratioParameter : dbRatioParameterList) {
          ratioParameterDao.remove(ratioParameter);
        }
        session.flush();
        session.clear();

        List<NormalizationParameter> dbNormalizationParameterList = ExperimentUtil.getNormalizationParameters(experimentFromDB, session);
        for (NormalizationParameter normalizationParameter : dbNormalizationParameterList) {
          normalizationDao.remove(normalizationParameter);
          session.flush();
        }

        session.flush();
        session.clear();

        List<CalibrationParameter> dbCalibrationParameters = ExperimentUtil.getCalibrationParameters(experimentFromDB, session);
        for (CalibrationParameter parameter : dbCalibrationParameters) {
          subsetParameterDao.remove(parameter);
        }

        session.flush();
        session.clear();

        List<BackgroundParameter> dbBackgroundParameterList = ExperimentUtil.getBackgroundParameters(experimentFromDB, session);
        for (BackgroundParameter backgroundParameter : dbBackgroundParameterList) {
          backgroundDao.remove(backgroundParameter);
        }

        session.flush();
        session.clear();

        // The set uses Condition equality to drop repeated entries, so no condition is removed
        // twice.
        Set<Condition> dbConditions = new HashSet<>(ExperimentUtil.getConditions(experimentFromDB, session));
        for (Condition condition : dbConditions) {
          CombinedData combinedData = condition.getCombinedData();
          if (combinedData != null) {
            tryToRemoveFile(combinedData.getProbeLevelFilePath());
            tryToRemoveFile(combinedData.getGeneLevelFilePath());
            combinedDataDao.remove(combinedData);
          }
          conditionDao.remove(condition);
        }

        session.flush();
        session.clear();

        List<Factor> dbFactors = ExperimentUtil.getFactors(experimentFromDB, session);
        for (Factor factor : dbFactors) {
          List<Level> levelList = factor.getLevels();
          // Levels are removed before the factor that owns them.
          for (Level level : levelList) {
            levelDao.remove(level);
          }
          factorDao.remove(factor);
        }

        session.flush();
        session.clear();

        List<NormalizedData> dbNormalizedDataList = ExperimentUtil.getNormalizedDataList(experimentFromDB, session);
        for (NormalizedData normalizedData : dbNormalizedDataList) {
          tryToRemoveFile(normalizedData.getProbeLevelFilePath());
          tryToRemoveFile(normalizedData.getGeneLevelFilePath());

          Set<NormalizationFactorValue> normalizedDataFactorValues = normalizedData.getFactorValues();
          for (NormalizationFactorValue value : normalizedDataFactorValues) {
            normalizedFactorGenericDao.remove(value);
          }

          normalizedDataGenericDao.remove(normalizedData);
        }

        session.flush();
        session.clear();
      }

      // Non-merged experiments get an empty merged-experiments list, so no links to other
      // experiments are stored.
      if(!ExperimentUtil.isMerged(experiment, session)) {
        experiment.setMergedExperiments(new ArrayList<Experiment>());
      }

      studyDao.saveOrUpdate(experiment.getStudy());

      monitor.setMessage("Saving Experiment data...");
      monitor.setProgress(0.2f);
      // Child collections are emptied before the first save and filled from the service's fields
      // before the second one below.
      experiment.setPipelineRuns(new ArrayList<PipelineRun>());
      experiment.setNormalizedDataList(new ArrayList<NormalizedData>());
      experiment.setCombinedDataList(new ArrayList<CombinedData>());
      experiment.setRatioDataList(new ArrayList<RatioData>());
      experiment.setConditions(new ArrayList<Condition>());
      experiment.setLanes(new ArrayList<Lane>());
      experiment.setExperimentDependentInfo(new ArrayList<ExperimentDependentInfo>());

      experimentDao.saveOrUpdate(experiment);
      experiment.getBackgroundParameters().clear();
      experiment.getBackgroundParameters().addAll(backgroundParameters);
      experiment.getNormalizationParameters().clear();
      experiment.getNormalizationParameters().addAll(normalizationParameters);
      experiment.getCalibrationParameters().clear();
      experiment.getCalibrationParameters().addAll(calibrationParameters);
      experiment.getRatioParameters().clear();
      experiment.getRatioParameters().add(this.ratioParameter);
      experiment.setBuild(false);
      experiment.setNumberOfSets(experiment.getSetCount());
      experiment.setConditions(conditions);
      experiment.setLanes(getExperimentLanes());

      experimentDao.saveOrUpdate(experiment);

      // Normalized data of merged experiments is attached to this experiment and saved with it.
      for (NormalizedData normalizedData : this.mergedNormalizedDataList) {
        normalizedData.setExperiment(experiment);
        normalizedDataGenericDao.saveOrUpdate(normalizedData);
      }

      experiment.setNormalizedDataList(mergedNormalizedDataList);
      for (BackgroundParameter parameter : backgroundParameters) {
        parameter.setExperiment(experiment);
        backgroundDao.save(parameter);
      }

      monitor.setProgress(0.4f);


      for (int i = 0; i < factors.size(); i++) {
        Factor factor = factors.get(i);
        factor.setExperiment(experiment);
        factorDao.save(factor);

        // Levels come from factorLevels[i], which must be indexed like factors.
        List<Level> levelList = factorLevels[i];
        for (Level level : levelList) {
          levelDao.save(level);
        }
        if ((flashIndex++) > 20) {
          session.flush();
          session.clear();
          flashIndex = 0;
        }
      }
      session.flush();
      session.clear();
      monitor.setProgress(0.5f);
      for (NormalizationParameter parameter : normalizationParameters) {
        parameter.setExperiment(experiment);
        // User-defined normalization factors are linked back to their parameter before it is
        // saved.
        for (NormalizationFactor factor : parameter.getUserDefinedFactors()) {
          factor.setNormalizationParameter(parameter);
        }
        normalizationDao.save(parameter);
      }

      session.flush();
      session.clear();
      monitor.setProgress(0.6f);

      for (CalibrationParameter parameter : calibrationParameters) {
        parameter.setExperiment(experiment);
        subsetParameterDao.save(parameter);
      }

      session.flush();
      session.clear();
      monitor.setProgress(0.7f);
      // The parameter's ratio list is replaced by the current ratios, so the saved set matches the
      // design.
      if (this.ratioParameter != null) {
        this.ratioParameter.setExperiment(experiment);
        this.ratioParameter.getRatioDataList().clear();
        this.ratioParameter.getRatioDataList().addAll(ratioDataList);
        ratioParameterDao.save(this.ratioParameter);
      }

      monitor.setProgress(0.8f);

      // Conditions and ratios are saved in name order, ignoring case.
      Collections.sort(conditions, (o1, o2) -> o1.getConditionName().compareToIgnoreCase(o2.getConditionName()));
      for (Condition condition : conditions) {
        condition.setExperiment(experiment);
        conditionDao.save(condition);
        if ((flashIndex++) > 20) {
          session.flush();
          session.clear();
          flashIndex = 0;
        }
      }
      monitor.setProgress(0.9f);
      Collections.sort(ratioDataList, (o1, o2) -> o1.getRatioName().compareToIgnoreCase(o2.getRatioName()));
      for (RatioData ratioData : ratioDataList) {
        ratioData.setRatioParameter(this.ratioParameter);
        // A disabled ratio parameter keeps its ratios but marks none for building.
        if (!this.ratioParameter.isEnabled()) {
          ratioData.setBuildFlag(false);
        }
        ratioDataDao.save(ratioData);
        session.flush();
        session.clear();
        if ((flashIndex++) > 20) {
          session.flush();
          session.clear();
          flashIndex = 0;
        }
      }

      monitor.setProgress(0.95f);
      monitor.setMessage("Preparing Pipeline...");

      // PROBE_ANALYSIS always runs; GENE_ANALYSIS is added when any analyte type is CNV, and
      // GENE_RATIO_ANALYSIS as well when ratios are enabled. isRatioEnable reads
      // this.ratioParameter directly, so a ratio parameter must be set before save.
      List<PipelineData> pipelines = new ArrayList<>();
      pipelines.add((PipelineData) pipelineDao.findByProperty("code", "PROBE_ANALYSIS"));

      boolean isRatioEnable = this.ratioParameter.isEnabled();

      if (!(experiment.getCodesets().isEmpty())
          && AnalyteTypeUtil.containsAnyAnalyteType(
          ExperimentUtil.getAnalyteTypes(experiment, session), AnalyteType.CNV)) {
        pipelines.add((PipelineData) pipelineDao.findByProperty("code", "GENE_ANALYSIS"));
        if (isRatioEnable) {
          pipelines.add((PipelineData) pipelineDao.findByProperty("code", "GENE_RATIO_ANALYSIS"));
        }
      }

      if (newOne) {
        createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
      } else {
        // Old runs, their algorithm runs and their result files are removed before fresh runs are
        // created.
        List<PipelineRun> runs = (List<PipelineRun>) pipelineRunDao.listByProperty("experiment", experiment);
        for (PipelineRun run : runs) {
          List<PipelineAlgorithmRun> algorithmRuns = run.getAlgorithms();
          for (PipelineAlgorithmRun algorithmRun : algorithmRuns) {
            if (!StringUtils.isBlank(algorithmRun.getFilePath())) {
              new File(algorithmRun.getFilePath()).delete();
            }
            pipelineAlgorithmRunDao.remove(algorithmRun);
          }
          pipelineRunDao.remove(run);
        }
        pipelineRunDao.listByProperty("experiment", experiment);

        createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
      }

      monitor.setProgress(1);
      transaction.commit();
    } catch (RuntimeException e) {
      transaction.rollback();
      throw e;
    } finally {
      session.close();
      ExperimentUtil.clearCaches();
      LaneSampleUtil.clearCaches();
    }

    // Cancellation is checked only after the commit, so a cancelled save still keeps its data but
    // skips the analysis.
    if(monitor.isCancelled()) {
      return;
    }

    runAnalysis(monitor);
  }

  @Override
  public void build(final ProgressMonitor monitor) {
    // Clears the normalized data and result files of a stored, non-merged experiment, recreates
    // pipeline runs in one transaction, then reloads codeset data and runs the analysis. Unlike
    // save it leaves the design rows in place and reads ratio settings from the stored ratio
    // parameters.
    Session session = openSession();
    GenericDao<NormalizedData> normalizedDataGenericDao = new GenericDao<>(session, NormalizedData.class);
    GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<>(session, NormalizationFactorValue.class);
    GenericDao<PipelineData> pipelineDao = new GenericDao<>(session, PipelineData.class);
    GenericDao<PipelineRun> pipelineRunDao = new GenericDao<>(session, PipelineRun.class);
    GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao = new GenericDao<>(session, PipelineAlgorithmRun.class);

    Transaction transaction = session.beginTransaction();
    // Merged experiments keep their normalized data.
    if (experiment.isPersisted() && !ExperimentUtil.isMerged(experiment)) {
      monitor.setProgress(0.1f);
      monitor.setMessage("Remove old Experiment data...");

      List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment, session);
      for (NormalizedData normalizedData : normalizedDataList) {
        tryToRemoveFile(normalizedData.getProbeLevelFilePath());
        tryToRemoveFile(normalizedData.getGeneLevelFilePath());

        Set<NormalizationFactorValue> normalizedDataFactorValues = normalizedData.getFactorValues();
        for (NormalizationFactorValue value : normalizedDataFactorValues) {
          normalizedFactorGenericDao.remove(value);
        }

        normalizedDataGenericDao.remove(normalizedData);
      }

      session.flush();
      session.clear();
    }

    monitor.setProgress(0.95f);
    monitor.setMessage("Preparing Pipeline...");

    List<PipelineData> pipelines = new ArrayList<>();
    pipelines.add((PipelineData) pipelineDao.findByProperty("code", "PROBE_ANALYSIS"));

    // Ratios count as enabled if any stored ratio parameter is enabled.
    boolean isRatioEnable = false;
    for (RatioParameter ratioParameter : ExperimentUtil.getRatioParameters(experiment, session)) {
      if (ratioParameter != null && ratioParameter.isEnabled()) {
        isRatioEnable = true;
      }
    }

    if (!(experiment.getCodesets().isEmpty())) {
      final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment, session);
      if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) {
        pipelines.add((PipelineData) pipelineDao.findByProperty("code", "GENE_ANALYSIS"));
        if (isRatioEnable) {
          pipelines.add((PipelineData) pipelineDao.findByProperty("code", "GENE_RATIO_ANALYSIS"));
        }
      }
    }

    if (!experiment.isPersisted()) {
      createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
    } else {
      List<PipelineRun> runs = (List<PipelineRun>) pipelineRunDao.listByProperty("experiment", experiment);
      for (PipelineRun run : runs) {
        List<PipelineAlgorithmRun> algorithmRuns = run.getAlgorithms();
        for (PipelineAlgorithmRun algorithmRun : algorithmRuns) {
          if (!StringUtils.isBlank(algorithmRun.getFilePath())) {
            new File(algorithmRun.getFilePath()).delete();
          }
          pipelineAlgorithmRunDao.remove(algorithmRun);
        }
        pipelineRunDao.remove(run);
      }
      pipelineRunDao.listByProperty("experiment", experiment);
      session.flush();

      createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
    }
    transaction.commit();

    session.flush();
    session.clear();
    session.close();
    if (monitor.isCancelled()) {
      return;
    }
    // setCodesets reloads the codeset data and rebuilds the record-key map before the analysis
    // reads them.
    setCodesets(experiment.getCodesets());
    runAnalysis(monitor);
  }

  private void createPipelineRuns(final List<PipelineData> pipelines, final GenericDao<PipelineRun> pipelineRunDao, final GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao) {
    // All runs of one call share one timestamp, and pipelineRuns is replaced so runAnalysis sees
    // only these runs.
    Date now = new Date();
    pipelineRuns.clear();
    for (PipelineData pipeline : pipelines) {
      pipelineRuns.add(createPipelineRun(pipeline, now, pipelineRunDao, pipelineAlgorithmRunDao));
    }
  }

  private PipelineRun createPipelineRun(final PipelineData pipeline, final Date date, final GenericDao<PipelineRun> pipelineRunDao, GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao) {
    PipelineRun pipelineRun = new PipelineRun(pipeline, experiment, date);
    for (PipelineAlgorithm algorithm : pipeline.getAlgorithms()) {
      pipelineRun.addAlgorithm(algorithm);
    }

    // The run is saved before its algorithm runs, which reference it.
    pipelineRunDao.saveOrUpdate(pipelineRun);

    for (PipelineAlgorithmRun algorithmRun : pipelineRun.getAlgorithms()) {
      pipelineAlgorithmRunDao.save(algorithmRun);
    }
    return pipelineRun;
  }

  private void tryToRemoveFile(final String fileName) {
    // Null names and missing files are ignored; a file that cannot be deleted now is marked for
    // deletion when the JVM exits.
    if (fileName != null) {
      File file = new File(fileName);
      if (file.exists()) {
        if (!file.delete()) {
          file.deleteOnExit();
        }
      }
    }
  }

  private void runAnalysis(final ProgressMonitor monitor) {
    // Hands the experiment and the runs from the last save or build to
    // ExperimentAnalysisPerformer, reporting through the same monitor.
    monitor.setProgress(0);
    monitor.setMessage("Prepare Experiment");
    new ExperimentAnalysisPerformer(experiment, pipelineRuns, getSessionProvider(), monitor).invoke();
  }

  private void populateRecords() {
    // Copies mean, standard deviation and CV onto every codeset record whose key has a statistics
    // row, using the codeset's position as column; records without a row keep their previous
    // values. The arrays must come from populateStatisticValues built with the same key map.
    long start = System.currentTimeMillis();
    if (experimentLaneSamples.size() > 0) {
      List<Codeset> codesets = getCodesets();
      Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);

      for (int i = 0; i < codesets.size(); i++) {
        for (CodesetRecord record : CodesetUtil.getCodesetRecords(codesets.get(i))) {
          // Probe-backed records take the gene name resolved across all codesets, so the same
          // probe gives the same key in each codeset.
          String geneName = record.hasProbe() ? record.getProbe().getGeneNameByCodesets(codesetArray) : record.getGeneName();
          String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + geneName;

          if (classAndGeneNameToIndexMap.containsKey(uniqueName)) {
            Integer index = classAndGeneNameToIndexMap.get(uniqueName);
            record.setAverageCount(averageValues[index][i]);
            record.setStandardDeviation(stdValues[index][i]);
            record.setCv(cvValues[index][i]);
          }
        }
      }
    }
    LOGGER.info(TimeMeasuringUtil.measureAndGet("populateRecords()", start));
  }

  private void populateRecords(final Session session) {
    // Same as populateRecords, but reads the records through the given session while loading.
    long start = System.currentTimeMillis();
    if (experimentLaneSamples.size() > 0) {
      List<Codeset> codesets = getCodesets();
      Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);

      for (int i = 0; i < codesets.size(); i++) {
        for (CodesetRecord record : CodesetUtil.getCodesetRecords(codesets.get(i), session)) {
          String geneName = record.hasProbe() ? record.getProbe().getGeneNameByCodesets(codesetArray) : record.getGeneName();
          String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + geneName;

          if (classAndGeneNameToIndexMap.containsKey(uniqueName)) {
            Integer index = classAndGeneNameToIndexMap.get(uniqueName);
            record.setAverageCount(averageValues[index][i]);
            record.setStandardDeviation(stdValues[index][i]);
            record.setCv(cvValues[index][i]);
          }
        }
      }
    }
    LOGGER.info(TimeMeasuringUtil.measureAndGet("populateRecords()", start));
  }

  @Override
  public void saveSelectedGenes(final AnalyteTypeDetails analyteTypeDetails, final NormalizationParameter parameter,
                                final Preferences preferences) {
    // Stores the chosen content normalization genes in preferences under the codeset name and
    // analyte type, each named by code class name without set number plus gene name;
    // getNormalizationParameter reads them back by that key.
    List<String> classAndGeneNames = new ArrayList<>();
    List<CodesetRecord> codesetRecords = parameter.getCodesetRecords();
    for (CodesetRecord codesetRecord : codesetRecords) {
      String uniqueName = codesetRecord.getCodeClass().getNameWithoutSetNumber() +
              codesetRecord.getGeneName();
      classAndGeneNames.add(uniqueName);
    }
    SelectedGenes selectedGenes = new SelectedGenes(parameter.getHousekeepingGenesOption(), classAndGeneNames);
    String codesetName = analyteTypeDetails.getCodeset().getCodesetName();
    AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
    NormalizationGenesSelectionService genesSelectionService = new NormalizationGenesSelectionService(preferences);
    genesSelectionService.saveSelectedGenes(selectedGenes, codesetName, analyteType);
  }

  @Override
  public NormalizationParameter getNormalizationParameter(AnalyteTypeDetails analyteTypeDetails, NormalizationType type,
                                                          Preferences preferences) {
    // Returns the experiment's stored parameter of this type and analyte type, or builds a new one
    // with defaults; a new parameter is not added to normalizationParameters.
    AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
    List<NormalizationParameter> normalizationParameters = ExperimentUtil.getNormalizationParameters(experiment);
    for (NormalizationParameter parameter : normalizationParameters) {
      if ((parameter.getNormalizationType() == type) &&
            (parameter.getAnalyteType() == analyteType)) {
        return parameter;
      }
    }


    NormalizationParameter parameter = new NormalizationParameter();
    parameter.setNormalizationType(type);
    parameter.setAnalyteType(analyteType);

    // Positive normalization starts from the positive control records and a 0.3 to 3.0 range.
    if (type == NormalizationType.POSITIVE) {
      parameter.getCodesetRecords().clear();
      parameter.getCodesetRecords().addAll(AnalyteTypeDetailsUtil.getPositiveCodesetRecords(analyteTypeDetails));
      parameter.setNormRangeMin(0.3d);
      parameter.setNormRangeMax(3.0d);

      Codeset codeset = getCodesets().get(0);
      // For 32-plex codesets only positive controls whose gene names were saved in preferences are
      // kept; with nothing saved the list ends empty.
      if (codeset.isMultiplexed32Flag()) {
        Object o = PreferencesUtil.get(preferences, "Plex32" + codeset.getCodesetName() + "selected_pos_controls");
        Set<String> selection = new HashSet<>();
        if (o != null) {
          selection.addAll((Set<String>) o);
        }
        List<CodesetRecord> codesetRecords = new LinkedList<>(parameter.getCodesetRecords());
        parameter.getCodesetRecords().clear();
        for (CodesetRecord record : codesetRecords) {
          if(selection.contains(record.getGeneName())) {
            parameter.getCodesetRecords().add(record);
          }
        }
      }

      // Geometric mean for mRNA (except on 32-plex codesets), SYSTEM, miRNA and SNV; CNV and miRNA
      // start disabled.
      if ((!codeset.isMultiplexed32Flag() && analyteType == AnalyteType.mRNA) ||
          analyteType == AnalyteType.SYSTEM ||
          analyteType == AnalyteType.miRNA ||
          analyteType == AnalyteType.SNV) {
        parameter.setMeanType(MeanType.GeometricMean);
      }
      if (analyteType == AnalyteType.CNV || analyteType == AnalyteType.miRNA) {
        parameter.setEnabled(false);
      }
    } else if (type == NormalizationType.CONTENT) {
      // Content normalization restores saved genes if there are any, otherwise it uses the analyte
      // type's default controls.
      String codesetName = analyteTypeDetails.getCodeset().getCodesetName();
      NormalizationGenesSelectionService genesSelectionService = new NormalizationGenesSelectionService(preferences);
      SelectedGenes selectedGenes = genesSelectionService.readSelectedGenes(codesetName, analyteType);

      parameter.getCodesetRecords().clear();
      if (selectedGenes != null) {
        parameter.setHousekeepingGenesOption(selectedGenes.getHousekeepingGenesOption());
        List<String> classAndGeneNames = selectedGenes.getClassAndGeneNames();
        CodesetRecord[] customRecords = new CodesetRecord[classAndGeneNames.size()];
        List<CodesetRecord> recordsForNormalization = getCodesetRecordsForContentNormalization(analyteTypeDetails);

        // Records are matched by the key saveSelectedGenes writes; at most as many records as
        // saved names are taken, in the order of the normalization records.
        int index = 0;
        for (CodesetRecord codesetRecord : recordsForNormalization) {
          String uniqueName = codesetRecord.getCodeClass().getNameWithoutSetNumber() + codesetRecord.getGeneName();
          if (classAndGeneNames.contains(uniqueName) && index < customRecords.length) {
            customRecords[index++] = codesetRecord;
          }
        }
        // Only the filled slots are added, since fewer saved genes may match.
        parameter.getCodesetRecords().addAll(Arrays.asList(customRecords).subList(0, index));
      } else {
        // Only miRNA, SNV and PROTEIN get a housekeeping option set here; other types keep the
        // parameter's default.
        parameter.getCodesetRecords().addAll(getDefaultSelectedControls(analyteTypeDetails));
        if (analyteType == AnalyteType.miRNA) {
          parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Top100);
        } else if (analyteType == AnalyteType.SNV) {
          parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.SNV_REF);
        } else if (analyteType == AnalyteType.PROTEIN) {
          parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Protein);
        }
      }

      // SNV keeps the narrower 0.3 to 3.0 range, while other types get 0.1 to 10.
      if (analyteType == AnalyteType.SNV) {
        parameter.setNormRangeMin(0.3d);
        parameter.setNormRangeMax(3.0d);
      } else {
        parameter.setNormRangeMin(0.1d);
        parameter.setNormRangeMax(10d);
      }


      if (analyteType == AnalyteType.mRNA || analyteType == AnalyteType.miRNA ||
          analyteType == AnalyteType.PROTEIN || analyteType == AnalyteType.SNV) {
        parameter.setMeanType(MeanType.GeometricMean);
      }
    }
    return parameter;
  }

  @Override
  public CalibrationParameter getCalibrationParameter(final AnalyteType analyteType, final int setIndex) {
    List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
    for (CalibrationParameter parameter : calibrationParameters) {
      if(parameter.getAnalyteType() == analyteType && setIndex == parameter.getSubcodeNumber()) {
        return parameter;
      }
    }

    CalibrationParameter parameter = new CalibrationParameter();
    parameter.setCalibrationType(CalibrationType.SAMPLE_REFERENCE_CALIBRATION);
    parameter.setEnabled(analyteType == AnalyteType.SNV);
    parameter.setAnalyteType(analyteType);
    parameter.setSharedBetweenSomeAnalyteTypes(analyteType != AnalyteType.SNV);
    parameter.setTempCorrectionMultiplier(3.0f);
    parameter.setBaselineFlag(false);
    parameter.setSubcodeNumber(setIndex);

    this.calibrationParameters.add(parameter);
    return parameter;
  }

  @Override
  public CalibrationParameter getCalibrationParameter(final AnalyteType analyteType, final String batchId) {
    List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
    for (CalibrationParameter parameter : calibrationParameters) {
      if(parameter.getAnalyteType() == analyteType && batchId.equals(parameter.getBatchId())) {
        return parameter;
      }
    }

    CalibrationParameter parameter = new CalibrationParameter();
    parameter.setCalibrationType(CalibrationType.LOT_TO_LOT);
    parameter.setEnabled(analyteType == AnalyteType.SNV);
    parameter.setAnalyteType(analyteType);
    parameter.setSharedBetweenSomeAnalyteTypes(analyteType != AnalyteType.SNV);
    parameter.setTempCorrectionMultiplier(3.0f);
    parameter.setBaselineFlag(false);
    parameter.setBatchId(batchId);

    this.calibrationParameters.add(parameter);
    return parameter;
  }

  @Override
  public CalibrationParameter getCalibrationParameter(final AnalyteType analyteType, final int setIndex, final String batchId) {
    List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
    for (CalibrationParameter parameter : calibrationParameters) {
      if(parameter.getAnalyteType() == analyteType && setIndex == parameter.getSubcodeNumber() && StringUtils.equals(parameter.getBatchId(), batchId)) {
        return parameter;
      }
    }

    CalibrationParameter parameter = new CalibrationParameter();
    parameter.setCalibrationType(CalibrationType.LOT_TO_LOT);
    parameter.setEnabled(analyteType == AnalyteType.SNV);
    parameter.setAnalyteType(analyteType);
    parameter.setSharedBetweenSomeAnalyteTypes(analyteType != AnalyteType.SNV);
    parameter.setTempCorrectionMultiplier(3.0f);
    parameter.setBaselineFlag(false);
    parameter.setSubcodeNumber(setIndex);
    parameter.setBatchId(batchId);

    this.calibrationParameters.add(parameter);
    return parameter;
  }
}
