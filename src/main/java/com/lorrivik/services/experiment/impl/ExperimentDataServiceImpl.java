/*
 * Loads, saves and deletes studies and experiments through the session helpers inherited from
 * AbstractExperimentService. Reads use selectAllEntities, selectList or selectObject with named
 * queries, and each write runs inside wrapWithTransaction with a GenericDao bound to that session.
 * The load and refresh methods walk lazy collections while the session is open, which forces
 * Hibernate to load them. Deleting an experiment is the heavy path: one shared session, one
 * transaction per experiment, dependent rows removed before their parents, and data files removed
 * from disk only after that experiment's commit succeeds.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;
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
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.NormalizedDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ExperimentDataServiceImpl extends AbstractExperimentService implements ExperimentDataService {

    private static final Logger LOGGER = Logger.getLogger(ExperimentDataServiceImpl.class);

    public ExperimentDataServiceImpl(final SessionProvider newSessionProvider) {
        super(newSessionProvider);
    }

    @Override
    public List<Study> loadStudies() {
        final List<Study> studies = selectAllEntities(Study.class);
        // Sorts case-insensitively by study name, so "alpha", "Beta" and "gamma" come out in that
        // order rather than with "Beta" first.
        Collections.sort(studies, (o1, o2) -> o1.getStudyName().compareToIgnoreCase(o2.getStudyName()));
        // Each study is refreshed into a fresh session, then its experiments and their codesets
        // are iterated so those collections are loaded before the session ends.
        wrapWithTransaction(session -> {
            for (Study study : studies) {
                session.refresh(study);
                final List<Experiment> experiments = study.getExperiments();
                for (Experiment experiment : experiments) {
                    final List<Codeset> codesetList = experiment.getCodesets();
                    for (Codeset codeset : codesetList) {
                        // The call's result is unused; it only touches each codeset, and iterating
                        // the list is what loads the collection.
                        codeset.getId();
                    }
                }
            }
        });
        return studies;
    }

    @Override
    public void refreshExperimentFactors(final Experiment experiment) {
        // Refreshes the caller's own experiment object in place, then iterates its codesets and
        // each factor's levels so they are loaded before the transaction closes and the caller
        // keeps using the same instance.
        wrapWithTransaction(session -> {
            session.refresh(experiment);
            final List<Factor> factors = experiment.getFactors();
            final List<Codeset> codesetList = experiment.getCodesets();
            for (Codeset codeset : codesetList) {
                codeset.getId();
            }
            for (Factor factor : factors) {
                final List<Level> levels = factor.getLevels();
                for (Level level : levels) {
                    level.getLevelName();
                }
            }
        });
    }

    @Override
    public List<Experiment> loadExperiments() {
        // Uses the named query "findAllExperiments"; findMergedExperiments depends on this
        // returning every experiment.
        return selectList("findAllExperiments");
    }

    @Override
    public void createStudy(final Study study) {
        wrapWithTransaction(session -> {
            GenericDao<Study> studyDao = new GenericDao<>(session, Study.class);
            studyDao.save(study);
        });
    }

    @Override
    public void updateStudy(final Study study) {
        wrapWithTransaction(session -> {
            final GenericDao<Study> studyDao = new GenericDao<>(session, Study.class);
            studyDao.update(study);
        });
    }

    @Override
    public void deleteStudy(final Study... studies) {
        // Every study passed in is removed inside a single wrapWithTransaction call; an empty
        // argument list removes nothing.
        wrapWithTransaction(session -> {
            final GenericDao<Study> studyDao = new GenericDao<>(session, Study.class);
            for (Study study : studies) {
                studyDao.remove(study);
            }
        });
    }

    @Override
    public void updateExperiment(final Experiment experiment) {
        wrapWithTransaction(session -> {
            final GenericDao<Experiment> experimentDao = new GenericDao<>(session, Experiment.class);
            experimentDao.update(experiment);
        });
    }

    @Override
    public Study findStudyByName(final String name) {
        // Binds the name to the named query's "name" parameter and casts whatever single result
        // selectObject returns.
        return (Study) selectObject("findStudyByName", query -> query.setString("name", name));
    }

    @Override
    public Experiment findExperimentByName(final String name) {
        return (Experiment) selectObject("findExperimentByName", query -> query.setString("name", name));
    }

    @Override
    public List<Experiment> findMergedExperiments(final Experiment experiment) {
        // Scans every experiment in memory and keeps the merged ones whose merged set contains the
        // given experiment, a match decided by Experiment's equals. A null or empty list gives an
        // empty result, never null.
        List<Experiment> allExperiments = loadExperiments();

        List<Experiment> mergedExperiments = new ArrayList<>();
        if (allExperiments != null && !allExperiments.isEmpty()) {
            for (Experiment experimentFromDB : allExperiments) {
                if (ExperimentUtil.isMerged(experimentFromDB) && ExperimentUtil.getMergedExperiments(experimentFromDB).contains(experiment)) {
                    mergedExperiments.add(experimentFromDB);
                }
            }
        }

        return mergedExperiments;
    }

    @Override
    public void deleteExperiments(final List<NormalizedData> normalizedDataList, final List<Experiment> experiments) {
        // Normalized-data cleanup runs first and outside the per-experiment transactions that
        // deleteExperiment opens below.
        NormalizedDataUtil.removeUnAssignedNormalizedDataExcept(normalizedDataList);
        deleteExperiment(experiments.toArray(new Experiment[experiments.size()]));
    }

    @Override
    public void deleteExperiment(final Experiment... experiments) {
        // One session serves every experiment in the call and is closed in the finally block even
        // when a deletion throws.
        final Session session = openSession();
        try {
            for (Experiment experiment : experiments) {
                LOGGER.info("Deleting experiment: " + experiment.getName());

                // Each experiment gets its own transaction, so if a later experiment fails, the
                // ones already committed stay deleted.
                final Transaction transaction = session.beginTransaction();
                // File paths gathered during deletion are only removed from disk after the commit,
                // so a rolled-back deletion leaves its files in place.
                final List<String> filesToDelete = new ArrayList<>();
                try {
                    final GenericDao<Factor> factorDao = new GenericDao<>(session, Factor.class);
                    final GenericDao<Level> levelDao = new GenericDao<>(session, Level.class);
                    final GenericDao<Condition> conditionDao = new GenericDao<>(session, Condition.class);
                    final GenericDao<NormalizationParameter> normalizationDao = new GenericDao<>(session, NormalizationParameter.class);
                    final GenericDao<CalibrationParameter> subsetDao = new GenericDao<>(session, CalibrationParameter.class);
                    final GenericDao<BackgroundParameter> backgroundDao = new GenericDao<>(session, BackgroundParameter.class);
                    final GenericDao<RatioParameter> ratioParameterDao = new GenericDao<>(session, RatioParameter.class);
                    final GenericDao<RatioData> ratioDataDao = new GenericDao<>(session, RatioData.class);
                    final GenericDao<CombinedData> combinedDataDao = new GenericDao<>(session, CombinedData.class);
                    final GenericDao<NormalizedData> normalizedDataDao = new GenericDao<>(session, NormalizedData.class);
                    final GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);
                    final GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
                    final GenericDao<Experiment> experimentDao = new GenericDao<>(session, Experiment.class);
                    final GenericDao<NormalizationFactorValue> normalizedFactorGenericDao
                            = new GenericDao<>(session, NormalizationFactorValue.class);
                    final GenericDao<PipelineRun> pipelineRunDao = new GenericDao<>(session, PipelineRun.class);
                    final GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao
                            = new GenericDao<>(session, PipelineAlgorithmRun.class);
                    final GenericDao<ExperimentDependentInfo> experimentDependentInfoGenericDao =
                            new GenericDao<>(session, ExperimentDependentInfo.class);

                    // Reloads the experiment so the collections walked below reflect the database
                    // rather than the caller's possibly stale copy.
                    experimentDao.refresh(experiment);
                    // remove the dependent info for the experiment
                    for (ExperimentDependentInfo experimentDependentInfo : experiment.getExperimentDependentInfo()) {
                        experimentDependentInfoGenericDao.remove(experimentDependentInfo);
                    }
                    // remove the ratio data for the experiment
                    for (RatioData ratioData : experiment.getRatioDataList()) {
                        // Paths may be null here; null entries are skipped when files are deleted.
                        filesToDelete.add(ratioData.getProbeLevelFilePath());
                        filesToDelete.add(ratioData.getGeneLevelFilePath());

                        ratioDataDao.remove(ratioData);
                    }
                    // deleting the normalization parameters
                    final List<NormalizationParameter> dbNormParams = experiment.getNormalizationParameters();
                    for (NormalizationParameter normalizationParameter : dbNormParams) {
                        normalizationDao.remove(normalizationParameter);
                    }
                    // deleting the calibration parameters
                    final List<CalibrationParameter> dbSubsetParams = experiment.getCalibrationParameters();
                    for (CalibrationParameter subsetParam : dbSubsetParams) {
                        subsetDao.remove(subsetParam);
                    }
                    // removing the background parameters
                    final List<BackgroundParameter> dbBackgroundParameters = experiment.getBackgroundParameters();
                    for (BackgroundParameter backgroundParameter : dbBackgroundParameters) {
                        backgroundDao.remove(backgroundParameter);
                    }
                    // deleting Conditions and related combined data
                    for (Condition condition : experiment.getConditions()) {
                        // Combined data is removed before its condition; a condition without
                        // combined data contributes no file paths.
                        final CombinedData combinedData = condition.getCombinedData();
                        if (combinedData != null) {
                            filesToDelete.add(combinedData.getProbeLevelFilePath());
                            filesToDelete.add(combinedData.getGeneLevelFilePath());

                            combinedDataDao.remove(combinedData);
                        }
                        conditionDao.remove(condition);
                    }
                    // deleting ratio parameters
                    final List<RatioParameter> dbRatioParams = experiment.getRatioParameters();
                    for (RatioParameter ratioParameter : dbRatioParams) {
                        ratioParameterDao.remove(ratioParameter);
                    }
                    // deleting factors and levels
                    final List<Factor> dbFactors = experiment.getFactors();
                    for (Factor factor : dbFactors) {
                        // Levels are removed before the factor that owns them, matching the
                        // child-first order used throughout this method.
                        final List<Level> levelList = factor.getLevels();
                        for (Level level : levelList) {
                            levelDao.remove(level);
                        }
                        factorDao.remove(factor);
                    }
                    // Only algorithm-run paths are checked for duplicates before being added; the
                    // other paths in the list can repeat.
                    final List<PipelineRun> pipelineRuns = experiment.getPipelineRuns();
                    for (PipelineRun pipelineRun : pipelineRuns) {
                        final List<PipelineAlgorithmRun> algorithmRuns = pipelineRun.getAlgorithms();
                        for (PipelineAlgorithmRun algorithmRun : algorithmRuns) {
                            if (!filesToDelete.contains(algorithmRun.getFilePath())) {
                                filesToDelete.add(algorithmRun.getFilePath());
                            }
                            pipelineAlgorithmRunDao.remove(algorithmRun);
                        }
                        pipelineRunDao.remove(pipelineRun);
                    }
                    // A merged experiment also owns the lane and lane sample behind each
                    // normalized data entry, so those are removed too; for an unmerged experiment
                    // they are left alone.
                    if (ExperimentUtil.isMerged(experiment, session)) {
                        final List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment, session);
                        for (NormalizedData normalizedData : normalizedDataList) {
                            filesToDelete.add(normalizedData.getProbeLevelFilePath());
                            filesToDelete.add(normalizedData.getGeneLevelFilePath());
                            for (NormalizationFactorValue value : normalizedData.getFactorValues()) {
                                normalizedFactorGenericDao.remove(value);
                            }
                            final LaneSample laneSample = normalizedData.getLane();
                            final Lane lane = laneSample.getLane();
                            laneDao.remove(lane);
                            laneSampleDao.remove(laneSample);
                            // The merged-data collection is emptied before the normalized data row
                            // itself is removed.
                            normalizedData.getMergedNormalizedData().clear();
                            normalizedDataDao.remove(normalizedData);
                        }
                    } else {
                        // For an unmerged experiment, only the factor values and the normalized
                        // data rows are removed.
                        final List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment, session);
                        for (NormalizedData normalizedData : normalizedDataList) {
                            filesToDelete.add(normalizedData.getProbeLevelFilePath());
                            filesToDelete.add(normalizedData.getGeneLevelFilePath());
                            for (NormalizationFactorValue value : normalizedData.getFactorValues()) {
                                normalizedFactorGenericDao.remove(value);
                            }
                            normalizedDataDao.remove(normalizedData);
                        }
                    }

                    final List<Analysis> analyzes = ExperimentUtil.getAnalyzes(experiment, session);
                    // Analyses are deleted through the analysis service using this same session,
                    // so they commit or roll back together with the experiment.
                    ServiceFactory.getInstance().createAnalysisDataService().deleteAnalyzes(analyzes, session);
                    experimentDao.remove(experiment);

                    // Commit is followed by flush and clear; clearing detaches every loaded
                    // entity, so the next experiment starts with an empty session cache.
                    transaction.commit();

                    session.flush();
                    session.clear();
                } catch (Exception e) {
                    // Rolls back only this experiment; rethrowing exits the loop, so later
                    // experiments and this experiment's files are left untouched.
                    transaction.rollback();
                    throw new RuntimeException(e);
                }

                // Runs only after a successful commit. Each stored name is resolved to a real file
                // by FileUtil.getActualFile before deletion.
                for (String fileName : filesToDelete) {
                    if (fileName != null) {
                        final File file = FileUtil.getActualFile(fileName);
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
