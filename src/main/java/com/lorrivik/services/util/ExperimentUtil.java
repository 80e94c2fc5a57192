/*
 * Loads and derives data for experiment entities through Hibernate. Most accessors follow one
 * pattern: if a lazy collection on the Experiment is not yet initialized, they refresh the
 * experiment and initialize that collection, then log the elapsed time. The plain variants do this
 * in a new DBService transaction, and the Session variants use the session the caller passes. Lane
 * and merged-experiment lists of persisted experiments are kept in two static maps keyed by
 * experiment id; isMerged, getMergedCodesets, getAnalyteTypes and getCalibrationParameters read
 * through them, and clearCaches empties them. Other helpers pick a unique experiment name, derive
 * a ratio's baseline gender, scale values by chromosome copy count, list blank-lane ids and
 * preload whole experiment graphs in one session.
 */
package com.lorrivik.services.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ServiceFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Utility class for Experiments
 *
 */
public final class ExperimentUtil {

    private static final Logger LOGGER = Logger.getLogger(ExperimentUtil.class);
    /**
     * Chromosome labels matched case-insensitively by getAdjustedToGender, so "chry" and "CHRX"
     * count too.
     */
    private static final String CHR_Y = "chrY";
    private static final String CHR_X = "chrX";
    /**
     * Merged-experiment lists of persisted experiments keyed by experiment id; an entry stays
     * until clearCaches runs, so any Experiment instance with the same id gets the list stored
     * first, even if its own collection has changed since.
     */
    private static final Map<Long, List<Experiment>> mergedExperimentsCache = new HashMap<Long, List<Experiment>>();
    /**
     * Lane lists of persisted experiments keyed by experiment id, filled and read under the same
     * rules as mergedExperimentsCache.
     */
    private static final Map<Long, List<Lane>> lanesCache = new HashMap<Long, List<Lane>>();

    /**
     * Collects the lane samples of every condition of the experiment, loading the conditions in
     * their own transaction if needed; distinct() drops samples shared by several conditions by
     * equals, keeping the first occurrence in condition order.
     */
    public static List<LaneSample> getLaneSamples(Experiment experiment) {
        List<Condition> conditions = getConditions(experiment);
        // Each condition's samples come from ConditionUtil, and flatMap keeps them in condition
        // order before duplicates are removed.
        return conditions.stream().flatMap(c -> ConditionUtil.getLaneSamples(c).stream())
                .distinct().collect(Collectors.toList());
    }

    /**
     * Same result as the single-argument variant, but conditions and their lane samples are loaded
     * through the caller's session, which must stay open for the call.
     */
    public static List<LaneSample> getLaneSamples(Experiment experiment,
                                                  Session session) {
        List<Condition> conditions = getConditions(experiment, session);
        return conditions.stream()
                .flatMap(c -> ConditionUtil.getLaneSamples(c, session).stream())
                .distinct().collect(Collectors.toList());
    }

    /**
     * Returns the experiments that use the given lane with the given batch id and have an enabled
     * subset parameter row; when no row matches, the result is an empty list and no entity lookup
     * runs.
     */
    public static List<Experiment> findExperimentsByBatchId(long laneId,
                                                            String batchId) {

        // Declared outside the transaction callback so the lambda can fill it and the method can
        // return it after the transaction ends.
        final List<Experiment> experiments = new ArrayList<Experiment>();
        DBService dbService = new DBService();
        dbService.wrapWithTransaction(session -> {
            // The lane id is a long and is concatenated into the SQL text, while the batch id is
            // bound as the named parameter batchId.
            SQLQuery sqlQuery = session.createSQLQuery(
                    "SELECT DISTINCT EXPERIMENT_LANES.EXPERIMENT_ID FROM EXPERIMENT_LANES LEFT JOIN SUBSET_PARAMETER ON EXPERIMENT_LANES.EXPERIMENT_ID = SUBSET_PARAMETER.EXPERIMENT_ID WHERE SUBSET_PARAMETER.ENABLED = TRUE AND LANE_ID = "
                            + laneId + " AND BATCH_ID = :batchId");
            sqlQuery.setParameter("batchId", batchId);
            // The native query returns the id column as BigInteger, so each id is converted to
            // long before the DAO lookup.
            List<BigInteger> ids = sqlQuery.list();
            // Skips the DAO call entirely for an empty id list, leaving the returned list empty.
            if (!ids.isEmpty()) {
                GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
                List<Long> experimentIds = new ArrayList<Long>();
                // Example: ids [BigInteger 7, BigInteger 12] become [7L, 12L], and findAllByIDs
                // then loads both experiments in the same session.
                for (BigInteger id : ids) {
                    experimentIds.add(id.longValue());
                }
                experiments.addAll(experimentDao.findAllByIDs(experimentIds));
            }
        });

        return experiments;

    }

    /**
     * An experiment counts as merged when its merged-experiment list, read through the cache for
     * persisted experiments, is non-null and has at least one entry.
     */
    public static boolean isMerged(Experiment experiment) {
        long start = System.currentTimeMillis();
        List<Experiment> mergedExperiments = ExperimentUtil
                .getMergedExperiments(experiment);
        LOGGER.info(TimeMeasuringUtil.measureAndGet("isMerged(Experiment experiment)", start));
        // A null list and an empty list both give false.
        return mergedExperiments != null && !mergedExperiments.isEmpty();
    }

    public static boolean isMerged(Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        List<Experiment> mergedExperiments = ExperimentUtil
                .getMergedExperiments(experiment, session);
        LOGGER.info(TimeMeasuringUtil.measureAndGet("isMerged(Experiment experiment, Session session)", start));
        return mergedExperiments != null && !mergedExperiments.isEmpty();
    }

    /**
     * Collects the codesets of all experiments merged into this one, without duplicates, in
     * first-seen order; an unmerged experiment gives an empty list.
     */
    public static List<Codeset> getMergedCodesets(Experiment experiment) {
        long start = System.currentTimeMillis();
        List<Codeset> codesets = new ArrayList<Codeset>();
        // A persisted experiment reads its merged list through the cache, loading it in a new
        // transaction on first use; an unsaved one uses its in-memory list directly.
        List<Experiment> mergedExperiments = experiment.isPersisted() ? getMergedExperiments(experiment) : experiment.getMergedExperiments();

        for (Experiment mergedExperiment : mergedExperiments) {
            for (Codeset codeset : mergedExperiment.getCodesets()) {
                // contains() compares by equals, so a codeset used by two merged experiments is
                // listed once, at the position where it first appears.
                if (!codesets.contains(codeset)) {
                    codesets.add(codeset);
                }
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getMergedCodesets(Experiment experiment)", start));
        return codesets;
    }

    /**
     * Same as the single-argument variant, but the merged list is loaded through the caller's
     * session and there is no branch for unsaved experiments.
     */
    public static List<Codeset> getMergedCodesets(Experiment experiment,
                                                  Session session) {
        long start = System.currentTimeMillis();
        List<Codeset> codesets = new ArrayList<Codeset>();
        for (Experiment mergedExperiment : getMergedExperiments(experiment, session)) {
            for (Codeset codeset : mergedExperiment.getCodesets()) {
                if (!codesets.contains(codeset)) {
                    codesets.add(codeset);
                }
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getMergedCodesets(Experiment experiment, Session session)", start));
        return codesets;
    }

    /**
     * Returns list of all available analyte types for given experiment
     *
     * @param experiment
     * @return list of analyte types
     */
    public static List<AnalyteType> getAnalyteTypes(Experiment experiment) {
        // TreeSet removes duplicates and returns the types in their natural order, so the
        // resulting list is sorted.
        Set<AnalyteType> analyteTypes = new TreeSet<AnalyteType>();

        // A merged experiment takes the union of the analyte types of all merged codesets and
        // ignores the cross-RLF flag.
        if (isMerged(experiment)) {
            List<Codeset> mergedCodesets = getMergedCodesets(experiment);
            for (Codeset codeset : mergedCodesets) {
                analyteTypes.addAll(CodesetUtil.getAnalyteTypes(codeset));
            }
        } else {
            List<Codeset> codesets = experiment.getCodesets();
            // For a cross-RLF experiment only the types the codesets share, as computed by
            // CodesetUtil.getCommonAnalyteTypes, are kept; otherwise the types of every codeset
            // are united.
            if (experiment.isCrossRLF()) {
                analyteTypes.addAll(CodesetUtil
                        .getCommonAnalyteTypes(codesets));
            } else {

                for (Codeset codeset : codesets) {
                    analyteTypes.addAll(CodesetUtil.getAnalyteTypes(codeset));
                }
            }
        }

        return new ArrayList<AnalyteType>(analyteTypes);
    }

    /**
     * Same selection of analyte types as the single-argument variant, but every lookup runs
     * through the caller's session.
     */
    public static List<AnalyteType> getAnalyteTypes(Experiment experiment,
                                                    Session session) {
        Set<AnalyteType> analyteTypes = new TreeSet<AnalyteType>();

        if (isMerged(experiment, session)) {
            for (Experiment mergedExperiment : getMergedExperiments(experiment,
                    session)) {
                // Pending changes are flushed first so clear() does not discard them; clear() then
                // detaches every entity loaded so far in the session.
                session.flush();
                session.clear();
                // Reloads the merged experiment from the database after the clear, so its codesets
                // can be read in this session.
                session.refresh(mergedExperiment);
                List<Codeset> codesets = mergedExperiment.getCodesets();
                for (Codeset codeset : codesets) {
                    analyteTypes.addAll(CodesetUtil.getAnalyteTypes(codeset,
                            session));
                }
            }
        } else {
            List<Codeset> codesets = experiment.getCodesets();
            if (experiment.isCrossRLF()) {
                analyteTypes.addAll(CodesetUtil.getCommonAnalyteTypes(codesets,
                        session));
            } else {
                for (Codeset codeset : codesets) {
                    analyteTypes.addAll(CodesetUtil.getAnalyteTypes(codeset,
                            session));
                }
            }
        }

        return new ArrayList<AnalyteType>(analyteTypes);
    }

    /**
     * Returns the experiment's lanes, caching the list by id for persisted experiments; once
     * cached, later calls return the stored list even if the experiment's collection changes,
     * until clearCaches.
     */
    public static List<Lane> getLanes(Experiment experiment) {

        long start = System.currentTimeMillis();
        if (experiment.isPersisted()) {
            // The cache is checked before the collection, so a cached entry skips both the
            // initialization check and any database access.
            if (!lanesCache.containsKey(experiment.getId())) {
                // Only an uninitialized lazy collection triggers a refresh and load in a new
                // transaction; an already loaded one is cached as it is.
                if (!Hibernate.isInitialized(experiment.getLanes())) {
                    DBService dbService = new DBService();
                    dbService.wrapWithTransaction(session -> {
                        session.refresh(experiment);
                        Hibernate.initialize(experiment.getLanes());
                    });
                }
                // Stores the experiment's own list object, so changes made to that list later are
                // visible through the cache.
                lanesCache.put(experiment.getId(), experiment.getLanes());
            }
            LOGGER.info(TimeMeasuringUtil.measureAndGet("getLanes(Experiment experiment)", start));
            return lanesCache.get(experiment.getId());
        } else {
            return experiment.getLanes();
        }
    }

    /**
     * Same caching as the single-argument variant, but an uninitialized collection is loaded
     * through the caller's session instead of a new transaction.
     */
    public static List<Lane> getLanes(Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (experiment.isPersisted()) {
            if (!lanesCache.containsKey(experiment.getId())) {
                if (!Hibernate.isInitialized(experiment.getLanes())) {
                    session.refresh(experiment);
                    Hibernate.initialize(experiment.getLanes());
                }
                lanesCache.put(experiment.getId(), experiment.getLanes());
            }
            LOGGER.info(TimeMeasuringUtil.measureAndGet("getLanes(Experiment experiment, Session session)", start));
            return lanesCache.get(experiment.getId());
        } else {
            return experiment.getLanes();
        }
    }

    /**
     * Returns the experiments merged into this one; for persisted experiments the list is loaded
     * at most once per id and then served from mergedExperimentsCache until clearCaches.
     */
    public static List<Experiment> getMergedExperiments(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (experiment.isPersisted()) {
            // A cache hit returns the stored list without touching the entity, so isMerged and
            // getMergedCodesets cost no database access after the first call.
            if (!mergedExperimentsCache.containsKey(experiment.getId())) {
                if (!Hibernate.isInitialized(experiment
                        .getMergedExperiments())) {
                    DBService dbService = new DBService();
                    dbService.wrapWithTransaction(session -> {
                        session.refresh(experiment);
                        Hibernate.initialize(experiment.getMergedExperiments());
                    });
                }
                // Caches the list even when it is empty, so an unmerged experiment is not reloaded
                // on later calls.
                mergedExperimentsCache.put(experiment.getId(), experiment.getMergedExperiments());
            }
            LOGGER.info(TimeMeasuringUtil.measureAndGet("getMergedExperiments(Experiment experiment)", start));
            return mergedExperimentsCache.get(experiment.getId());
        } else {
            return experiment.getMergedExperiments();
        }
    }

    /**
     * Same caching as the single-argument variant, but an uninitialized collection is loaded
     * through the caller's session.
     */
    public static List<Experiment> getMergedExperiments(Experiment experiment,
                                                        Session session) {
        long start = System.currentTimeMillis();
        if (experiment.isPersisted()) {
            if (!mergedExperimentsCache.containsKey(experiment.getId())) {
                if (!Hibernate.isInitialized(experiment
                        .getMergedExperiments())) {
                    session.refresh(experiment);
                    Hibernate.initialize(experiment.getMergedExperiments());
                }
                mergedExperimentsCache.put(experiment.getId(), experiment.getMergedExperiments());
            }
            LOGGER.info(TimeMeasuringUtil.measureAndGet("getMergedExperiments(Experiment experiment, Session session)", start));
            return mergedExperimentsCache.get(experiment.getId());
        } else {
            return experiment.getMergedExperiments();
        }
    }

    /**
     * Loads the analyses collection in a new transaction only when it is still an uninitialized
     * lazy collection, then returns the entity's own list; nothing is cached.
     */
    public static List<Analysis> getAnalyzes(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getAnalyzes())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getAnalyzes());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getAnalyzes(Experiment experiment)", start));
        return experiment.getAnalyzes();
    }

    /**
     * Session variant: refresh and initialization run in the caller's open session, and an already
     * initialized collection is returned without database access.
     */
    public static List<Analysis> getAnalyzes(Experiment experiment,
                                             Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getAnalyzes())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getAnalyzes());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getAnalyzes(Experiment experiment, Session session)", start));
        return experiment.getAnalyzes();
    }

    public static List<Factor> getFactors(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getFactors())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getFactors());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getFactors(Experiment experiment)", start));
        return experiment.getFactors();
    }

    public static List<Factor> getFactors(Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getFactors())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getFactors());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getFactors(Experiment experiment, Session session)", start));
        return experiment.getFactors();
    }

    /**
     * Returns the normalized data list, loading it in a new transaction only for a persisted
     * experiment whose collection is not yet initialized.
     */
    public static List<NormalizedData> getNormalizedDataList(
            Experiment experiment) {
        long start = System.currentTimeMillis();
        // An unsaved experiment returns its in-memory list without the initialization check or
        // timing.
        if (experiment.isPersisted()) {
            if (!Hibernate.isInitialized(experiment.getNormalizedDataList())) {
                DBService dbService = new DBService();
                dbService.wrapWithTransaction(session -> {
                    session.refresh(experiment);
                    Hibernate.initialize(experiment.getNormalizedDataList());
                });
            }
            LOGGER.info(TimeMeasuringUtil.measureAndGet("getNormalizedDataList(Experiment experiment)", start));
            return experiment.getNormalizedDataList();
        } else {
            return experiment.getNormalizedDataList();
        }
    }

    /**
     * Unlike the single-argument variant, there is no persisted check here; an uninitialized
     * collection is always refreshed through the caller's session.
     */
    public static List<NormalizedData> getNormalizedDataList(
            Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getNormalizedDataList())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getNormalizedDataList());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getNormalizedDataList(Experiment experiment, Session session)", start));
        return experiment.getNormalizedDataList();
    }

    /**
     * Loads the combined data collection in a new transaction when it is not yet initialized;
     * there is no session variant.
     */
    public static List<CombinedData> getCombinedDataList(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getCombinedDataList())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getCombinedDataList());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCombinedDataList(Experiment experiment)", start));
        return experiment.getCombinedDataList();
    }

    public static List<RatioData> getRatioDataList(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getRatioDataList())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getRatioDataList());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getRatioDataList(Experiment experiment)", start));
        return experiment.getRatioDataList();
    }

    public static List<RatioData> getRatioDataList(Experiment experiment,
                                                   Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getRatioDataList())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getRatioDataList());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getRatioDataList(Experiment experiment, Session session)", start));
        return experiment.getRatioDataList();
    }

    /**
     * Returns the conditions, loading them in a new transaction when still uninitialized;
     * getLaneSamples builds on this.
     */
    public static List<Condition> getConditions(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getConditions())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getConditions());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getConditions(Experiment experiment)", start));
        return experiment.getConditions();
    }

    public static List<Condition> getConditions(Experiment experiment,
                                                Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getConditions())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getConditions());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getConditions(Experiment experiment, Session session)", start));
        return experiment.getConditions();
    }

    public static List<BackgroundParameter> getBackgroundParameters(
            Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getBackgroundParameters())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getBackgroundParameters());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getBackgroundParameters(Experiment experiment)", start));
        return experiment.getBackgroundParameters();
    }

    public static List<BackgroundParameter> getBackgroundParameters(
            Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getBackgroundParameters())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getBackgroundParameters());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getBackgroundParameters(Experiment experiment, Session session)", start));
        return experiment.getBackgroundParameters();
    }

    public static List<NormalizationParameter> getNormalizationParameters(
            Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getNormalizationParameters())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment
                        .getNormalizationParameters());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getNormalizationParameters(Experiment experiment)", start));
        return experiment.getNormalizationParameters();
    }

    public static List<NormalizationParameter> getNormalizationParameters(
            Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getNormalizationParameters())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getNormalizationParameters());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getNormalizationParameters(Experiment experiment, Session session)", start));
        return experiment.getNormalizationParameters();
    }

    /**
     * For a merged experiment, returns the concatenated calibration parameters of every merged
     * experiment, in merged-list order and without removing duplicates; otherwise returns the
     * experiment's own parameters, loaded if needed.
     */
    public static List<CalibrationParameter> getCalibrationParameters(
            Experiment experiment) {
        // The merged branch never reads the experiment's own calibration parameters, only those of
        // its merged experiments.
        if (isMerged(experiment)) {
            List<Experiment> mergedExperiments = getMergedExperiments(experiment);
            List<CalibrationParameter> calibrationParameters = new ArrayList<CalibrationParameter>();
            for (Experiment mergedExperiment : mergedExperiments) {
                // Recurses, so a merged experiment that is itself merged contributes its own
                // merged experiments' parameters instead of its own.
                calibrationParameters.addAll(getCalibrationParameters(mergedExperiment));
            }
            return calibrationParameters;
        } else {
            // Timing is logged only on this unmerged branch.
            long start = System.currentTimeMillis();
            if (!Hibernate.isInitialized(experiment
                    .getCalibrationParameters())) {
                DBService dbService = new DBService();
                dbService.wrapWithTransaction(session -> {
                    session.refresh(experiment);
                    Hibernate.initialize(experiment.getCalibrationParameters());
                });
            }
            LOGGER.info(TimeMeasuringUtil.measureAndGet("getCalibrationParameters(Experiment experiment)", start));
            return experiment.getCalibrationParameters();
        }
    }

    /**
     * The session variant does not check for merging and returns only the experiment's own
     * parameters.
     */
    public static List<CalibrationParameter> getCalibrationParameters(
            Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getCalibrationParameters())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getCalibrationParameters());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCalibrationParameters(Experiment experiment, Session session)", start));
        return experiment.getCalibrationParameters();
    }

    public static List<RatioParameter> getRatioParameters(Experiment experiment) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getRatioParameters())) {
            DBService dbService = new DBService();
            dbService.wrapWithTransaction(session -> {
                session.refresh(experiment);
                Hibernate.initialize(experiment.getRatioParameters());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getRatioParameters(Experiment experiment)", start));
        return experiment.getRatioParameters();
    }

    public static List<RatioParameter> getRatioParameters(
            Experiment experiment, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(experiment.getRatioParameters())) {
            session.refresh(experiment);
            Hibernate.initialize(experiment.getRatioParameters());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getRatioParameters(Experiment experiment, Session session)", start));
        return experiment.getRatioParameters();
    }

    /**
     * Returns baseName if no experiment has that name ignoring case; otherwise tries "baseName 2",
     * "baseName 3" and so on until a free name appears; an empty list returns baseName at once.
     */
    public static String generateNewName(List<Experiment> experiments,
                                         String baseName) {
        String result = baseName;
        int count = 1;
        boolean exists;
        do {
            result = baseName;
            // The first attempt (count 1) has no suffix; suffixes start at 2.
            if (count > 1) {
                result = result + " " + (count);
            }
            exists = false;
            // Example: names "Run" and "run 2" with base "Run" reject "Run" and "Run 2", so the
            // loop returns "Run 3".
            for (Experiment study : experiments) {
                if (study.getName().equalsIgnoreCase(result)) {
                    exists = true;
                    break;
                }
            }

            // Incremented after each attempt, so the next attempt uses the next suffix number.
            count++;
        } while (exists);

        return result;
    }

    /**
     * Derives the gender of a ratio's baseline (denominator) condition: the gender shared by all
     * its lanes, or Unknown when the lanes disagree or there are none. The argument must be a
     * RatioData.
     */
    public static Gender getDenominatorGender(ProbeGeneLevelsDataHolder ratio, Session session) {

        // The cast throws ClassCastException for any other ProbeGeneLevelsDataHolder type.
        RatioData ratioData = (RatioData) ratio;

        // With a session, the ratio is reloaded first so the baseline condition and its lanes
        // reflect the database; without one, the in-memory state is used.
        if (session != null) {
            session.refresh(ratioData);
        }

        // gender depends on the lanes of the baseline (denominator) condition
        List<LaneSample> lanes = ratioData.getBaselineCondition().getLanes();

        // The first lane's gender is the candidate; an empty lane list yields Unknown directly.
        Gender gender = (lanes.size() > 0) ? lanes.get(0).getLane()
                .getGender() : Gender.Unknown;

        // Example: lanes Male, Male, Female give Unknown, while Male, Male give Male. Once
        // Unknown, the result stays Unknown, since a later lane cannot reset it.
        for (LaneSample lane : lanes) {
            if (gender != lane.getLane().getGender()) {
                gender = Gender.Unknown;
            }
        }

        return gender;
    }

    /**
     * Scales a value by the copy count of its chromosome for the given gender: most chromosomes
     * double, X and Y stay as they are for males, and cases where the count is unknown or absent
     * give NaN. A null gender throws in the switch.
     */
    public static float getAdjustedToGender(Gender gender, String chromosome,
                                            float defaultValue) {
        // Any default rejected by NumberUtil.isValuable becomes NaN before the gender is even
        // read.
        if (!NumberUtil.isValuable(defaultValue)) {
            return Float.NaN;
        } else {
            float result = defaultValue;
            // A gender outside the three cases leaves the value unchanged.
            switch (gender) {
                // Without a known gender the sex chromosomes have no defined count, so X and Y
                // give NaN; example: chr1 with 3.5 gives 7.0.
                case Unknown:
                    if (CHR_Y.equalsIgnoreCase(chromosome)
                            || CHR_X.equalsIgnoreCase(chromosome)) {
                        result = Float.NaN;
                    } else {
                        result *= 2f;
                    }
                    break;
                // Example: a male chrX value of 3.5 stays 3.5, while a male chr7 value of 3.5
                // becomes 7.0.
                case Male:
                    // assuming male has X and Y count = 1 and other chromosomes count = 2
                    if (CHR_Y.equalsIgnoreCase(chromosome)
                            || CHR_X.equalsIgnoreCase(chromosome)) {
                    } else {
                        result *= 2f;
                    }
                    break;
                // Example: a female chrX value of 3.5 becomes 7.0, and any female chrY value
                // becomes NaN.
                case Female:
                    // assuming female has X count = 2 and no Y
                    if (CHR_Y.equalsIgnoreCase(chromosome)) {
                        result = Float.NaN;
                    } else {
                        result *= 2f;
                    }
                    break;
            }
            return result;
        }
    }

    /**
     * Maps the blank lanes to their ids; Lists.transform returns a view that calls apply on each
     * access rather than copying the ids.
     */
    public static List<Long> getBlankLaneColumnIDs(Experiment experiment) {
        return Lists.transform(getBlankLanes(experiment), new Function<Lane, Long>() {
            public Long apply(Lane lane) {
                return lane.getId();
            }
        });
    }

    /**
     * Gathers the lanes of every background parameter of type BlankLine, in parameter order; a
     * null experiment or one without such parameters yields an empty list, and a lane listed by
     * two parameters appears twice.
     */
    private static List<Lane> getBlankLanes(Experiment experiment) {
        List<Lane> blankLanes = new LinkedList<Lane>();
        if (experiment != null) {
            // Uninitialized background parameters are loaded through the experiment data service's
            // populateExperiment before they are read.
            if (!Hibernate.isInitialized(experiment.getBackgroundParameters())) {
                ServiceFactory.getInstance().createExperimentDataService().populateExperiment(experiment);
            }
            List<BackgroundParameter> backgroundParameters = experiment
                    .getBackgroundParameters();
            for (BackgroundParameter backgroundParameter : backgroundParameters) {
                // equals() is called on the type, so a parameter with a null type throws here.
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
     * Loads the conditions, levels, normalized data, factors and codesets of each experiment in
     * one shared session, then assigns treatment groups to the lanes. The session is opened here
     * and closed before returning, so only what was loaded stays usable afterwards.
     */
    public static void populateExperimentsWithNormalizedDataAndCodesets(List<Experiment> experiments) {

        Session session = ServiceFactory.getInstance().openSession();

        try {
            // Experiments are handled one at a time in list order, each reloaded after the
            // previous one's entities are detached.
            for (Experiment experiment : experiments) {
                // clear session when dealing with the next experiment
                session.clear();
                // Reloads the experiment into the cleared session so its lazy collections can be
                // loaded within it.
                session.refresh(experiment);
                List<LaneSample> laneSamples = new ArrayList<LaneSample>();
                List<Condition> conditions = experiment.getConditions();
                // initialize levels
                for (Condition condition : conditions) {
                    // Iterating each collection makes Hibernate load it while the session is open.
                    List<Level> levels = condition.getLevels();
                    for (Level level : levels) {
                        Long id = level.getId();
                    }
                }
                List<NormalizedData> normalizedDataList = experiment.getNormalizedDataList();
                // Each normalized data row contributes its lane sample, so a lane appears as often
                // as it has rows.
                for (NormalizedData normalizedData : normalizedDataList) {
                    Long id = normalizedData.getId();
                    laneSamples.add(normalizedData.getLane());
                }
                List<Factor> factors = experiment.getFactors();
                for (Factor factor : factors) {
                    List<Level> levels = factor.getLevels();
                    for (Level level : levels) {
                        Long id = level.getId();
                        String name = level.getLevelName();
                    }
                }
                List<Codeset> codesets = experiment.getCodesets();
                // Walks each codeset's records and every record of each record's probe, so the
                // probe collections are loaded too.
                for (Codeset codeset : codesets) {
                    Long codesetId = codeset.getId();
                    List<CodesetRecord> records = codeset.getRecords();
                    for (CodesetRecord codesetRecord : records) {
                        for (CodesetRecord codesetProbe : codesetRecord.getProbe().getRecords()) {
                            Long cpId = codesetProbe.getId();
                        }
                    }
                }

                // Runs inside the same open session, with the experiment's conditions and the lane
                // samples gathered from its normalized data.
                LaneUtil.populateLanesWithTreatmentGroups(conditions, laneSamples, session);
            }
        } finally {
            // Closing in finally releases the session even if a refresh or load fails partway
            // through the list.
            session.close();
        }

    }

    /**
     * Empties both caches, so the next getLanes or getMergedExperiments call for any persisted
     * experiment reads its entity again.
     */
    public static void clearCaches() {
        mergedExperimentsCache.clear();
        lanesCache.clear();
    }
}
