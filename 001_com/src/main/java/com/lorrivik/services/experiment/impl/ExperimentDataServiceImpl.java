package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.NormalizedDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <p> Implementation of the {@code ExperimentDataService}. This object provides methods for creating, updating, deleting and fetching
 * {@code Study} and {@code Experiment} objects related work from the database.</p>
 *
 */
public class ExperimentDataServiceImpl extends AbstractExperimentService implements ExperimentDataService {

    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(ExperimentDataServiceImpl.class);

    /**
     * Constructor for {@code ExperimentDataServiceImpl} class. Creates a service object with the given session provider
     * reference
     *
     * @param sessionProvider {@code SessionProvider} Object
     */
    public ExperimentDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * Method loads lanes for the treatment groups of the given experiment.
     *
     * @param experiment {@code Experiment} for which the lanes have to be loaded
     * @return {@code List} of {@code Lane} objects for the given experiment
     */
    @Override
    public List<Lane> findExperimentLanes(Experiment experiment) {
        // Load conditions
        List<Condition> conditions = fetchConditions(experiment);
        // The conditions are stored on the experiment so callers can reach them later without
        // another fetch; baseline conditions are kept there too, even though their lanes are
        // skipped below.
        experiment.setConditions(conditions);
        // A set is used because one lane can belong to more than one treatment group, and it
        // should appear only once in the result.
        Set<Lane> experimentLanes = new HashSet<Lane>();
        for(Condition condition : conditions ) {
            if (!condition.getBaselineFlag()) {
                List<LaneSample> lanes = condition.getLanes();
                for(LaneSample lane : lanes) {
                    // Each lane sample is tagged with its non-baseline condition. If a sample
                    // appears under several such conditions, the last one reached wins.
                    lane.setTreatmentGroup(condition);
                    experimentLanes.add(lane.getLane());
                }
            }
        }
        // The order is not defined, because it comes from hash iteration over the lanes.
        return new ArrayList<Lane>(experimentLanes);
    }

    /**
     * Loads all the studies sorted by name
     *
     * @return {@code List} of {@code Study} objects
     */
    @Override
    public List<Study> loadStudies() {
        final List<Study> studies = selectAllEntities(Study.class);
        // Sorting ignores case, so "alpha" and "Beta" end up in alphabetical order. A study with a
        // null name would throw here.
        Collections.sort(studies, new Comparator<Study>() {
            @Override
            public int compare(Study o1, Study o2) {
                return o1.getStudyName().compareToIgnoreCase(o2.getStudyName());
            }
        });
        // Each study is refreshed inside a transaction and its experiments' codesets are touched.
        // This loads those collections before the session ends, so callers can walk study to
        // experiment to codeset afterwards.
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                for (Study study : studies) {
                    session.refresh(study);
                    List<Experiment> experiments = study.getExperiments();
                    for (Experiment experiment : experiments) {
                        List<Codeset> codesetList = experiment.getCodeset();
                        for(Codeset codeset : codesetList) {
                            // The call is made only for its side effect of loading the codeset
                            // while the session is still open.
                            codeset.getId();
                        }
                    }
                }
            }
        });

        return studies;
    }

    /**
     * Refresh the factors for the given experiment
     *
     * @param experiment {@code Experiment} object
     */
    @Override
    public void refreshExperimentFactors(final Experiment experiment) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                // The refresh discards in-memory changes and reloads the experiment from the
                // database. Factors, levels and codesets are then touched so they stay usable
                // after the transaction.
                session.refresh(experiment);
                List<Factor> factors = experiment.getFactors();
                List<Codeset> codesetList = experiment.getCodeset();
                for (Codeset codeset : codesetList) {
                    codeset.getId();
                }
                for (Factor factor : factors) {
                    List<Level> levels = factor.getLevels();
                    for (Level level : levels) {
                        level.getLevelName();
                    }
                }
            }
        });
    }

    /**
     * Method loads all the experiments
     *
     * @return {@code List} of {@code Experiment} objects
     */
    @Override
    public List<Experiment> loadExperiments() {
        return selectList("findAllExperiments");
    }

    /**
     * Method fetches the {@link com.lorrivik.model.entity.Experiment} with the given id
     *
     * @param id The id applied to get the experiment
     * @return {@link com.lorrivik.model.entity.Experiment} object
     */
    @Override
    public Experiment findExperimentById(long id) {
        // A plain session with no transaction is enough here, because the method only reads.
        Session session = openSession();
        try {
            // If no experiment has this id and findById returns null, the next line throws a
            // NullPointerException.
            Experiment experiment = new GenericDao<Experiment>(session, Experiment.class).findById(id);
            // Call all the methods to load the required data.
            List<Codeset> codesetList = experiment.getCodeset();
            // Codesets are loaded before the session closes in the finally block. Only the
            // codesets are loaded this way; other collections stay unloaded.
            for (Codeset codeset : codesetList) {
                codeset.getId();
            }
            return experiment;
        } finally {
            session.close();
        }

    }

    /**
     * Creates the given study
     *
     * @param study {@code Study} object to be saved in the database
     */
    @Override
    public void createStudy(final Study study) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(final Session session) {
                GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
                studyDao.save(study);
            }
        });
    }

    /**
     * Updates the given study
     *
     * @param study {@code Study} object to be updated in the database
     */
    @Override
    public void updateStudy(final Study study) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
                studyDao.update(study);
            }
        });
    }

    /**
     * Deletes all the studies mentioned
     *
     * @param studies {@code Study} objects to be deleted
     */
    @Override
    public void deleteStudy(final Study... studies) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
                for (Study study : studies) {
                    studyDao.remove(study);
                }
            }
        });
    }

    /**
     * Creates the given experiment
     *
     * @param experiment {@code Experiment} to be saved in the database
     */
    @Override
    public void createExperiment(final Experiment experiment) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
                experimentDao.save(experiment);
            }
        });
    }

    /**
     * Updates the given experiment
     *
     * @param experiment {@code Experiment} object to be updated in the database.
     */
    @Override
    public void updateExperiment(final Experiment experiment) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
                experimentDao.update(experiment);
            }
        });
    }

    /**
     * Refreshes the experiment object
     *
     * @param experiment Experiment to be refreshed
     */
    @Override
    public void refreshExperiment(final Experiment experiment) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
                experimentDao.refresh(experiment);
            }
        });
    }

    /**
     * Method returns the study for the given name.
     *
     * @param name {@code String} object, the name of the study to be loaded
     * @return {@code Study} object with the given name
     */
    @Override
    public Study findStudyByName(final String name) {
        return (Study) selectObject("findStudyByName", new QueryCustomizer() {
            @Override
            public void setParameters(Query query) {
                query.setString("name", name);
            }
        });
    }

    /**
     * Load particular experiment for the given name
     *
     * @param name Name of the experiment to be loaded
     * @return {@code Experiment} object with the given name
     */
    @Override
    public Experiment findExperimentByName(final String name) {
        return (Experiment) selectObject("findExperimentByName", new QueryCustomizer() {
            @Override
            public void setParameters(Query query) {
                query.setString("name", name);
            }
        });
    }

    /**
     * Load experiments with the given codeset
     *
     * @param codeset {@code Codeset} object
     * @return {@code Experiments} for the codeset
     */
    @Override
    public List<Experiment> findExperimentsByCodeset(final Codeset codeset) {
        return selectList("findExperimentByCodeset", new QueryCustomizer() {
            @Override
            public void setParameters(Query query) {
                query.setParameter("codeset", codeset);
            }
        });
    }

    /**
     * Creates the given factor for the experiment
     *
     * @param factor {@code Factor} to be created
     */
    @Override
    public void createFactor(final Factor factor) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
                factorDao.save(factor);
            }
        });
    }

    /**
     * Updates the given factor for the experiment
     *
     * @param factor {@code Factor} object to be updated
     */
    @Override
    public void updateFactor(final Factor factor) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(final Session session) {
                GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
                factorDao.update(factor);
            }
        });
    }

    /**
     * Creates the given level for the factor
     *
     * @param level {@code Level} object to be created
     */
    @Override
    public void createLevel(final Level level) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
                levelDao.save(level);
            }
        });
    }

    /**
     * Updates the given level for the factor
     *
     * @param level {@code Level} object to be updated
     */
    @Override
    public void updateLevel(final Level level) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
                levelDao.update(level);
            }
        });
    }

    /**
     * Creates the given condition for the experiment
     *
     * @param condition {@code Condition} object to be created
     */
    @Override
    public void createCondition(final Condition condition) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
                conditionDao.save(condition);
            }
        });

    }

    /**
     * Updates the condition for the experiment
     *
     * @param condition {@code Condition} object to be updated
     */
    @Override
    public void updateCondition(final Condition condition) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
                conditionDao.update(condition);
            }
        });
    }

    /**
     * Creates the given normalization parameter for the experiment
     *
     * @param parameter {@code NormalizationParameter} object to be saved in the database
     */
    @Override
    public void createNormalizationParameter(final NormalizationParameter parameter) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(final Session session) {
                GenericDao<NormalizationParameter> parameterDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
                parameterDao.save(parameter);
            }
        });

    }

    /**
     * Updates the normalization parameter for the experiment.
     *
     * @param parameter {@code NormalizationParameter} to be updated in the database.
     */
    @Override
    public void updateNormalizationParameter(final NormalizationParameter parameter) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(final Session session) {
                GenericDao<NormalizationParameter> parameterDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
                parameterDao.update(parameter);
            }
        });
    }

    /**
     * Saves the background subtraction parameter for the experiment
     *
     * @param parameter {@code BackgroundParameter} object to be saved in the database
     */
    @Override
    public void createBackgroundParameter(final BackgroundParameter parameter) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<BackgroundParameter> parameterDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
                parameterDao.save(parameter);
            }
        });
    }

    /**
     * Updates the background subtraction parameter
     *
     * @param parameter {@code BackgroundParameter} object to be updated in the database
     */
    @Override
    public void updateBackgroundParameter(final BackgroundParameter parameter) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<BackgroundParameter> parameterDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
                parameterDao.update(parameter);
            }
        });
    }

    /**
     * Creates a new ratio parameter
     *
     * @param parameter {@code RatioParameter} object to be saved in the database
     */
    @Override
    public void createRatioParameter(final RatioParameter parameter) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                GenericDao<RatioParameter> parameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
                parameterDao.save(parameter);
            }
        });
    }

    /**
     * Loads the conditions (treatment groups) associated with the given experiment
     *
     * @param experiment The {@code Experiment} object for which the conditions are required
     * @return {@code Condition} objects for the given experiment
     */
    @Override
    public List<Condition> findExperimentConditions(Experiment experiment) {
        return fetchConditions(experiment);
    }

    /**
     * Update the ratio parameters for the experiment
     *
     * @param parameter {@code RatioParameter} to be updated
     */
    @Override
    public void updateRatioParameter(final RatioParameter parameter) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(final Session session) {
                GenericDao<RatioParameter> parameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
                parameterDao.update(parameter);
            }
        });
    }

    /**
     * Finds the last created study.
     *
     * @return Last created {@code Study}
     */
    @Override
    public Study findLastCreatedStudy() {
        return (Study) selectObject("findLastCreatedStudy", new QueryCustomizer() {
            @Override
            public void setParameters(Query query) {
                // Only the first row is wanted, so whatever order the named query defines decides
                // which study counts as the last created.
                query.setMaxResults(1);
            }
        });
    }

    /**
     * Method finds merged {@link com.lorrivik.model.entity.Experiment}s which contain the given {@code experiment}.
     *
     * @param experiment {@link com.lorrivik.model.entity.Experiment} for which Merged experiments have to be searched.
     * @return Merged experiments containing the given experiment.
     */
    @Override
    public List<Experiment> findMergedExperiments(Experiment experiment) {
        // This loads every experiment and filters in memory, so the cost grows with the total
        // number of experiments. The result is an empty list, never null, when nothing matches.
        List<Experiment> allExperiments = loadExperiments();
        List<Experiment> mergedExperiments = new ArrayList<Experiment>();
        if (allExperiments != null && !allExperiments.isEmpty()) {
            for (Experiment experimentFromDB : allExperiments) {
                // The contains check depends on how Experiment defines equality, so a detached
                // copy of the experiment must compare equal to the stored one.
                if (experimentFromDB.isMerged() && experimentFromDB.getMergedExperiments().contains(experiment)) {
                    mergedExperiments.add(experimentFromDB);
                }
            }
        }
        return mergedExperiments;
    }

    /**
     * Removes the unassigned normalized data except the given list and then deletes the given experiments
     *
     * @param normalizedDataList normalized data which must not be removed as unassigned
     * @param experiments        experiments to be deleted
     */
    @Override
    public void deleteExperiments(List<NormalizedData> normalizedDataList, List<Experiment> experiments) {
        // Unassigned normalized data is removed first, keeping the given list, and only then are
        // the experiments deleted. The two steps run in separate transactions, so a failure in the
        // second step does not undo the first.
        NormalizedDataUtil.removeUnAssignedNormalizedDataExcept(normalizedDataList);
        deleteExperiment(experiments.toArray(new Experiment[experiments.size()]));
    }

    /**
     * Deletes all the experiments which are passed. Operation will empty all the data associated with the experiment.
     *
     * @param experiments {@code Experiment} objects list to be deleted
     */
    @Override
    public void deleteExperiment(Experiment... experiments) {
        Session session = null;
        try {
            for (Experiment experiment : experiments) {
                /**
                 * Load the data associated with the experiment before opening the deletion session
                 */
                LOGGER.info("Deleting experiment: " + experiment.getName());

                // Normalized data, ratio data and conditions are fetched before this experiment's
                // session opens, so they come from separate sessions.
                List<NormalizedData> normalizedDataList = fetchNormalizedData(experiment);

                List<RatioData> dbRatioDataList = fetchRatioData(experiment);

                List<Condition> dbConditions = fetchConditions(experiment);

                // Close the session of the previous experiment before opening a new one
                if (session != null) {
                    session.close();
                }
                session = openSession();
                // Each experiment gets its own transaction. If a later experiment fails, the
                // experiments already committed stay deleted.
                Transaction transaction = session.beginTransaction();
                List<String> filesToDelete = new ArrayList<String>();

                try {
                    /**
                     * Prepare all generic DAO
                     */
                    GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
                    GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);

                    GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
                    GenericDao<NormalizationParameter> normalizationDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
                    GenericDao<SubcodeNormalizationParameter> subsetDao = new GenericDao<SubcodeNormalizationParameter>(session, SubcodeNormalizationParameter.class);

                    GenericDao<BackgroundParameter> backgroundDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
                    GenericDao<RatioParameter> ratioParameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);

                    GenericDao<RatioData> ratioDataDao = new GenericDao<RatioData>(session, RatioData.class);
                    GenericDao<CombinedData> combinedDataDao = new GenericDao<CombinedData>(session, CombinedData.class);
                    GenericDao<NormalizedData> normalizedDataDao = new GenericDao<NormalizedData>(session, NormalizedData.class);
                    GenericDao<LaneSample> laneSampleDao = new GenericDao<LaneSample>(session, LaneSample.class);
                    GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);

                    GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
                    GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<NormalizationFactorValue>(session, NormalizationFactorValue.class);

                    GenericDao<PipelineRun> pipelineRunDao = new GenericDao<PipelineRun>(session, PipelineRun.class);
                    GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao = new GenericDao<PipelineAlgorithmRun>(session, PipelineAlgorithmRun.class);

                    /**
                     * Start cleanup
                     */
                    for (RatioData ratioData : dbRatioDataList) {
                        filesToDelete.add(ratioData.getProbeLevelFilePath());
                        filesToDelete.add(ratioData.getGeneLevelFilePath());
                        ratioDataDao.remove(ratioData);
                    }

                    List<NormalizationParameter> dbNormParams = fetchNormParameters(experiment);
                    for (NormalizationParameter normalizationParameter : dbNormParams) {
                        normalizationDao.remove(normalizationParameter);
                    }

                    List<SubcodeNormalizationParameter> dbSubsetParams = fetchSubsetParameters(experiment);
                    for (SubcodeNormalizationParameter subsetParam : dbSubsetParams) {
                        subsetDao.remove(subsetParam);
                    }

                    List<BackgroundParameter> dbBackgroundParameters = fetchBgParameters(experiment);
                    for (BackgroundParameter backgroundParameter : dbBackgroundParameters) {
                        backgroundDao.remove(backgroundParameter);
                    }

                    // Combined data hangs off a condition, so it is removed before the condition
                    // that holds it.
                    for (Condition condition : dbConditions) {
                        CombinedData combinedData = condition.getCombinedData();
                        if (combinedData != null) {
                            filesToDelete.add(combinedData.getProbeLevelFilePath());
                            filesToDelete.add(combinedData.getGeneLevelFilePath());
                            combinedDataDao.remove(combinedData);
                        }
                        conditionDao.remove(condition);
                    }

                    List<RatioParameter> dbRatioParams = fetchRatioParameters(experiment);
                    for (RatioParameter ratioParameter : dbRatioParams) {
                        ratioParameterDao.remove(ratioParameter);
                    }

                    List<Factor> dbFactors = fetchFactors(experiment);

                    for (Factor factor : dbFactors) {
                        List<Level> levelList = factor.getLevels();
                        // Levels are removed before the factor that owns them.
                        for (Level level : levelList) {
                            levelDao.remove(level);
                        }
                        factorDao.remove(factor);
                    }

                    List<PipelineRun> pipelineRuns = fetchPipelineRuns(experiment);
                    for (PipelineRun pipelineRun : pipelineRuns) {
                        List<PipelineAlgorithmRun> algorithmRuns = pipelineRun.getAlgorithms();
                        for (PipelineAlgorithmRun algorithmRun : algorithmRuns) {
                            // Different algorithm runs can share an output file, so each path is
                            // added only once. Ratio, combined and normalized data paths are not
                            // checked for duplicates.
                            if (!filesToDelete.contains(algorithmRun.getFilePath())) {
                                filesToDelete.add(algorithmRun.getFilePath());
                            }
                            pipelineAlgorithmRunDao.remove(algorithmRun);
                        }
                        pipelineRunDao.remove(pipelineRun);
                    }

                    // A merged experiment owns its own lanes and lane samples, so those are
                    // removed along with its normalized data. It re-fetches that data in the
                    // current session rather than reusing the list fetched earlier.
                    if (experiment.isMerged()) {
                        for (NormalizedData normalizedData : fetchNormalizedData(experiment)) {
                            filesToDelete.add(normalizedData.getProbeLevelFilePath());
                            filesToDelete.add(normalizedData.getGeneLevelFilePath());
                            for (NormalizationFactorValue value : normalizedData.getFactorValues()) {
                                normalizedFactorGenericDao.remove(value);
                            }
                            LaneSample laneSample = normalizedData.getLane();
                            Lane lane = laneSample.getLane();

                            // The lane is removed before its lane sample.
                            laneDao.remove(lane);
                            laneSampleDao.remove(laneSample);

                            // The links to merged normalized data are cleared so that the
                            // normalized data row can be removed without deleting the rows it
                            // points to.
                            normalizedData.getMergedNormalizedData().clear();
                            normalizedDataDao.remove(normalizedData);
                        }
                    } else {
                        // A non-merged experiment removes only its normalized data and factor
                        // values; its lanes are kept.
                        for (NormalizedData normalizedData : normalizedDataList) {
                            filesToDelete.add(normalizedData.getProbeLevelFilePath());
                            filesToDelete.add(normalizedData.getGeneLevelFilePath());
                            for (NormalizationFactorValue value : normalizedData.getFactorValues()) {
                                normalizedFactorGenericDao.remove(value);
                            }
                            normalizedDataDao.remove(normalizedData);
                        }
                    }

                    List<Analysis> analyzes = fetchAnalyzesData(experiment);
                    // Analyses are deleted through another service, which may use its own session,
                    // before this transaction commits.
                    ServiceFactory.getInstance().createAnalysisDataService().deleteAnalyzes(analyzes);

                    experimentDao.remove(experiment);

                    // Call commit
                    transaction.commit();
                } catch (Exception e) {
                    // Any failure rolls back this experiment's database changes. Its files are
                    // then left untouched, because the file loop below is never reached.
                    transaction.rollback();
                    throw new RuntimeException(e);
                }

                /**
                 * Delete all files
                 */
                for (String fileName : filesToDelete) {
                    if (fileName != null) {
                        File file = FileUtil.getActualFile(fileName);
                        FileUtil.deleteFile(file);
                    }
                }
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

}
