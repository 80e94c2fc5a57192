/*
 * Copies a legacy data set, read through Hibernate from an embedded Derby database under a source
 * directory plus its data files, into the current database in two phases. rawDataMigration runs
 * first and moves genes, probes, codesets, records, sample patterns, lanes, samples and their RCC,
 * summary and RLF files. experimentMigration runs second and rebuilds studies and experiments on
 * top of those rows. The lanesIdMap and codesetIdMap fields carry ids from the first phase to the
 * second, so the phases must run in that order. Failures are collected as messages in the two
 * lists the caller passes in.
 */
package com.lorrivik.services.migration.impl;

import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.Message;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;
import com.lorrivik.model.migration.GenericDaoOld;
import com.lorrivik.model.migration.entity.CodesetOld;
import com.lorrivik.model.migration.entity.CodesetRecordOld;
import com.lorrivik.model.migration.entity.ConditionOld;
import com.lorrivik.model.migration.entity.ExperimentOld;
import com.lorrivik.model.migration.entity.GeneOld;
import com.lorrivik.model.migration.entity.LaneOld;
import com.lorrivik.model.migration.entity.LaneSetAnnotationOld;
import com.lorrivik.model.migration.entity.StudyOld;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.migration.DataMigrationService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class DataMigrationServiceImpl extends AbstractService implements
        DataMigrationService {

    private static final Logger logger = Logger
            .getLogger(DataMigrationServiceImpl.class);

    /**
     * Target sessions come from the inherited openSession, which works on the session provider
     * handed to the superclass here.
     */
    public DataMigrationServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * RCC file name of each lane saved by rawDataMigration mapped to its new id;
     * experimentMigration reloads lanes by these ids and falls back to a property query for names
     * not present. Entries are only added, never removed, so they persist for the life of this
     * instance.
     */
    private final Map<String, Long> lanesIdMap = new HashMap<String, Long>();
    /**
     * Codeset name mapped to the id of the Codeset saved by rawDataMigration, read by
     * experimentMigration in the same way as lanesIdMap.
     */
    private final Map<String, Long> codesetIdMap = new HashMap<String, Long>();

    @Override
    public void migrateData(ProgressMonitor progressMonitor, File sourceDir,
            List<String> failedCodesets, List<String> failedExperiments) {
        // Progress runs from 0 to 0.5 while raw data migrates and from 0.5 to 1 while experiments
        // migrate.
        progressMonitor.setProgress(0f);
        progressMonitor.setMessage("Init connections");
        // For a source directory "/data/old" this gives "jdbc:derby:/data/old/db;create=false";
        // create=false makes Derby fail the connection instead of creating an empty database when
        // the folder holds none.
        String legacyDatabaseUrl = "jdbc:derby:" + sourceDir.getAbsolutePath()
                + "/db" + ";create=false";
        // Loads the legacy Hibernate configuration from the classpath and overrides only its
        // connection URL, so the same mapping can point at any chosen source directory.
        SessionFactory legacySessionFactory = new Configuration().configure(
                "hibernate_legacy.cfg.xml")
                .setProperty("hibernate.connection.url", legacyDatabaseUrl)
                .buildSessionFactory();
        // One session reads the legacy data and one writes the current database; raw data
        // migration uses both.
        Session source_session = legacySessionFactory.openSession();
        Session target_session = openSession();
        logger.info("DB sessions created.");

        // Any exception from raw data migration is logged and rethrown wrapped, so the experiment
        // phase never starts on a partly migrated raw data set.
        try {
            progressMonitor.setMessage("Migrating Raw Data");
            rawDataMigration(progressMonitor, sourceDir, source_session,
                    target_session, failedCodesets);
        } catch (Exception e) {
            logger.error("Migration Error", e);
            throw new RuntimeException(e);
        } finally {
            source_session.close();
        }

        // The first source session was closed, so a new one is opened for the experiment phase;
        // experimentMigration opens its own target sessions.
        source_session = legacySessionFactory.openSession();
        try {
            progressMonitor.setProgress(0.5f);
            progressMonitor.setMessage("Migrating Experiments");
            experimentMigration(progressMonitor, source_session, failedExperiments);
            progressMonitor.setProgress(1f);
        } catch (Exception e) {
            logger.error("Migration Error", e);
            throw new RuntimeException(e);
        } finally {
            // Both sessions are closed whether the experiment phase finishes, is cancelled or
            // throws.
            source_session.close();
            target_session.close();
        }
    }

    /**
     * Rebuilds each legacy study and its experiments in the target database. Each study gets a
     * fresh target session and its Study row is committed on its own; each experiment then runs in
     * yet another session and transaction, so a failing experiment rolls back alone and only adds
     * a message to failedExperiments. Codesets and lanes are looked up through codesetIdMap and
     * lanesIdMap, which must already hold what rawDataMigration saved. Cancellation is checked
     * once per study, before any of its experiments.
     */
    @SuppressWarnings("unchecked")
    private void experimentMigration(ProgressMonitor progressMonitor,
            final Session source_session, List<String> failedExperiments) {
        GenericDaoOld<StudyOld> studyOldDao = new GenericDaoOld(source_session, StudyOld.class);
        GenericDaoOld<ExperimentOld> experimentOldDao = new GenericDaoOld(source_session, ExperimentOld.class);
        List<StudyOld> oldStudies = studyOldDao.findAll();
        for (StudyOld studyOld : oldStudies) {
            Session target_session = openSession();
            try {
                GenericDao<Study> studyDao = new GenericDao(target_session,
                        Study.class);
                logger.info("Migrate study " + studyOld.getStudyName());
                // On cancel the method returns at once; the finally block below still closes the
                // study's session.
                if (progressMonitor.isCancelled()) {
                    logger.info("Canceled by user 5");
                    return;
                }
                try {
                    List<ExperimentOld> experiments = studyOld.getExperiments();
                    GenericDao<Experiment> experimentDao;
                    GenericDao<BackgroundParameter> backgroundParameterDao;
                    GenericDao<Codeset> codesetDao;
                    GenericDao<Lane> laneDao = new GenericDao(target_session, Lane.class);
                    GenericDao<Condition> conditionDao;
                    GenericDao<Factor> factorDao;
                    GenericDao<Level> levelDao;
                    GenericDao<NormalizationParameter> normalizationDao;
                    GenericDao<SubcodeNormalizationParameter> subsetParameterDao;
                    GenericDao<RatioParameter> ratioDao;
                    GenericDao<RatioData> ratioDataDao;
                    // The study is saved and committed before its experiments so each migrated
                    // experiment can point at it; if that save fails, the study and all its
                    // experiments are skipped with one message, and continue still runs the
                    // finally block that closes the session.
                    Transaction t = target_session.beginTransaction();
                    Study study = studyOld.migrate();
                    try {
                        studyDao.save(study);
                        t.commit();
                    } catch (Exception e) {
                        t.rollback();
                        e.printStackTrace();
                        failedExperiments.add("Can not migrate Study "
                                + studyOld.getStudyName() + " : "
                                + e.getMessage());
                        continue;
                    }
                    // Each study spreads its experiments over the upper half of the progress bar:
                    // with 4 experiments step is (100/4)/100/2 = 0.125, so progress is set to 0.5,
                    // 0.625, 0.75 and 0.875. current restarts at 0.5 for every study.
                    float size = experiments.size();
                    float step = (100f / size) / 100f / 2f;
                    float current = 0.5f;
                    for (ExperimentOld experimentOld : experiments) {
                        logger.info("Migrate experiment "
                                + experimentOld.getExperimentName());
                        progressMonitor.setMessage("Migrating experiment "
                                + experimentOld.getExperimentName());
                        progressMonitor.setProgress(current);
                        current += step;
                        Transaction transaction = null;
                        try {
                            // A new session per experiment drops everything the previous
                            // experiment loaded, and every DAO below is recreated because each is
                            // built on one session.
                            target_session.close();
                            target_session = openSession();
                            transaction = target_session.beginTransaction();

                            experimentDao = new GenericDao(target_session,
                                    Experiment.class);
                            backgroundParameterDao= new GenericDao<BackgroundParameter>(target_session, BackgroundParameter.class);
                            laneDao = new GenericDao(target_session, Lane.class);
                            codesetDao = new GenericDao(target_session,
                                    Codeset.class);
                            // The codeset is found by id when rawDataMigration saved it, otherwise
                            // by name; if neither finds it, codeset.getRecords() throws and this
                            // experiment is recorded as failed.
                            String codesetName = experimentOld.getCodeset()
                                    .getCodesetName();
                            Codeset codeset;
                            if (codesetIdMap.containsKey(codesetName)) {
                                codeset = codesetDao
                                        .findById(codesetIdMap.get(codesetName));
                            } else {
                                codeset = (Codeset) codesetDao.findByProperty(
                                        "codesetName", codesetName);
                            }

                            HashMap<String, Lane> lanesMap = new HashMap<String, Lane>();
                            List<ConditionOld> conditions = experimentOld
                                    .getConditions();
                            // Lanes from all conditions go into one set, so duplicate entries
                            // collapse and each is looked up once.
                            Set<LaneOld> oldLaneSet = new HashSet<LaneOld>();
                            for (ConditionOld conditionOld : conditions) {
                                oldLaneSet.addAll(conditionOld.getLanes());
                            }
                            logger.info("Fetch lanes");
                            Lane laneNew;
                            // Each lane is reloaded by the id saved in the raw phase or, failing
                            // that, by its RCC file name; a lane found by neither leaves laneNew
                            // null, and the put below then throws and fails the experiment.
                            for (LaneOld laneOld : oldLaneSet) {
                                String rccFileName = laneOld.getRccFileName();
                                if (lanesIdMap.containsKey(rccFileName)) {
                                    laneNew = laneDao
                                            .findById(lanesIdMap
                                                    .get(rccFileName));
                                } else {
                                    laneNew = (Lane) laneDao.findByProperty(
                                            "rccFileName", rccFileName);
                                }
                                lanesMap.put(laneNew.getRccFileName(), laneNew);
                            }

                            logger.info("Migrate records");
                            // Records are keyed by order number so ExperimentOld.migrate can match
                            // legacy data to the new CodesetRecords; if two records share an order
                            // number the later one wins.
                            HashMap<Integer, CodesetRecord> recordsMap = new HashMap<Integer, CodesetRecord>();
                            List<CodesetRecord> records = codeset.getRecords();
                            for (CodesetRecord record : records) {
                                recordsMap.put(record.getOrderNumber(), record);
                            }

                            logger.info("Call experiment migrate");
                            // migrate builds the new experiment from the legacy one using the
                            // reloaded lanes and records; the codeset and study are attached
                            // afterwards.
                            Experiment experiment = experimentOld.migrate(
                                    lanesMap, recordsMap);
                            experiment.getCodeset().add(codeset);
                            experiment.setStudy(study);

                            logger.info("Add BG parameter");
                            // Every migrated experiment gets exactly one background parameter,
                            // disabled and of type BlankLine.
                            BackgroundParameter backgroundParameter = new BackgroundParameter();
                            backgroundParameter.setEnabled(false);
                            backgroundParameter.setType(BackgroundType.BlankLine);
                            experiment.setBackgroundParameters(Arrays.asList(backgroundParameter));
                            experiment.setBuild(false);
                            // The experiment is saved before the background parameter gets its
                            // back reference and is saved itself.
                            experimentDao.save(experiment);
                            backgroundParameter.setExperiment(experiment);
                            backgroundParameterDao.save(backgroundParameter);

                            logger.info("Migrate experiment factors");
                            factorDao = new GenericDao(target_session,
                                    Factor.class);
                            levelDao = new GenericDao(target_session,
                                    Level.class);
                            // Factors and their levels built by migrate are saved one by one after
                            // the experiment, each factor before its own levels, all in the
                            // experiment's transaction.
                            List<Factor> factors = experiment.getFactors();
                            for (Factor factor : factors) {
                                factorDao.save(factor);
                                List<Level> levels = factor.getLevels();
                                for (Level level : levels) {
                                    levelDao.save(level);
                                }
                            }

                            logger.info("Migrate normalization parameter");
                            normalizationDao = new GenericDao(target_session,
                                    NormalizationParameter.class);
                            List<NormalizationParameter> normalizationParameters = experiment
                                    .getNormalizationParameters();
                            // Normalization parameters, conditions and ratio parameters with their
                            // ratio data are saved the same way, each list after the experiment in
                            // the same transaction.
                            for (NormalizationParameter parameter : normalizationParameters) {
                                normalizationDao.save(parameter);
                            }

                            logger.info("Migrate conditions");
                            conditionDao = new GenericDao(target_session,
                                    Condition.class);
                            List<Condition> migratedConditions = experiment
                                    .getConditions();
                            for (Condition condition : migratedConditions) {
                                conditionDao.save(condition);
                            }

                            logger.info("Migrate ratio");
                            ratioDao = new GenericDao(target_session,
                                    RatioParameter.class);
                            ratioDataDao = new GenericDao(target_session,
                                    RatioData.class);
                            List<RatioParameter> ratioParameters = experiment.getRatioParameters();
                            for (RatioParameter parameter : ratioParameters) {
                                ratioDao.save(parameter);
                                List<RatioData> ratioDataList = parameter
                                        .getRatioDataList();
                                for (RatioData ratioData : ratioDataList) {
                                    ratioDataDao.save(ratioData);
                                }
                            }

                            logger.info("Create subcode set parameters");
                            subsetParameterDao = new GenericDao(
                                    target_session,
                                    SubcodeNormalizationParameter.class);
                            // Only multiplexed experiments get subcode parameters: one per set,
                            // numbered by loop index, disabled and with an empty lane list. With a
                            // set count of 3 the subcode numbers are 0, 1 and 2, and only 0 has
                            // the baseline flag.
                            if (experiment.isMultiplexed()) {
                                List<SubcodeNormalizationParameter> SubcodeNormalizationParameterList = new ArrayList<SubcodeNormalizationParameter>();
                                for (int i = 0; i < experiment.getSetCount(); i++) {
                                    SubcodeNormalizationParameter subsetParameter = new SubcodeNormalizationParameter();
                                    subsetParameter
                                            .setSubcodeNumber(experiment
                                                    .isMultiplexed() ? i
                                                    : experiment.getCodeset()
                                                            .get(i).getId());
                                    subsetParameter.setExperiment(experiment);
                                    subsetParameter.setBaselineFlag(i == 0);
                                    subsetParameter.setEnabled(false);
                                    subsetParameter.setLanes(new ArrayList<Lane>());
                                    SubcodeNormalizationParameterList
                                            .add(subsetParameter);
                                }
                                for (SubcodeNormalizationParameter parameter : SubcodeNormalizationParameterList) {
                                    parameter.setExperiment(experiment);
                                    subsetParameterDao.save(parameter);
                                }
                                experiment
                                        .setSubcodeParameters(SubcodeNormalizationParameterList);
                            }
                            // Commit happens only after every part of the experiment is saved, so
                            // any exception above rolls back the whole experiment.
                            transaction.commit();

                        } catch (Exception e) {
                            logger.error("Error migrate experiment "
                                    + experimentOld.getExperimentName(), e);
                            // transaction is still null if the failure came before
                            // beginTransaction, for example while reopening the session.
                            if (transaction != null) {
                                transaction.rollback();
                            }
                            // The session is replaced after a failure so the next experiment does
                            // not start from a session holding the failed one's objects.
                            target_session.close();
                            target_session = openSession();
                            e.printStackTrace();
                            failedExperiments.add("Can not migrate experiment "
                                    + studyOld.getStudyName()
                                    + ". You have to re-create it. Exception message: "
                                    + e.getMessage());
                        }

                    }
                } catch (Exception e) {
                    logger.error("Error migrate study "
                            + studyOld.getStudyName(), e);
                    e.printStackTrace();
                    failedExperiments.add("Can not migrate Study "
                            + studyOld.getStudyName() + " : " + e.getMessage());
                }
            } finally {
                // Closes whichever session target_session refers to at this point, since the loop
                // keeps replacing it.
                target_session.close();
            }
        }
    }

    /**
     * Migrates everything experiments depend on, in two passes over the legacy codesets. The first
     * pass moves genes and probes, merging probes by upper-cased name and genes by upper-cased
     * accession number across all codesets; any failure there is rethrown and stops the whole
     * migration. The second pass moves each codeset with its records, sample patterns, lanes,
     * samples, QC parameters, messages and files in its own transaction, where a failure rolls
     * back that codeset only and adds a message to failedCodesets. Both passes share probesMap,
     * and the second pass fills codesetIdMap and lanesIdMap for experimentMigration.
     */
    @SuppressWarnings("unchecked")
    private void rawDataMigration(ProgressMonitor progressMonitor,
            File sourceDir, Session source_session, Session target_session,
            List<String> failedCodesets) throws IOException {
        GenericDao<Gene> geneDao = new GenericDao(target_session, Gene.class);
        GenericDao<Probe> probeDao = new GenericDao(target_session, Probe.class);

        GenericDaoOld<GeneOld> geneOldDao = new GenericDaoOld(source_session,
                GeneOld.class);
        GenericDao<Codeset> codesetCheckDao = new GenericDao(target_session,
                Codeset.class);
        // Migration only runs into an empty target: a single existing codeset aborts it before
        // anything is written.
        List<Codeset> all = codesetCheckDao.findAll();
        if (all.size() > 0) {
            throw new RuntimeException(
                    "DB is not clear. You have to remove nSolver 2 data files, if you want to migrate nSolver 1.1 data.");
        }

        // Upper-cased probe name mapped to the one Probe saved under that name; the second pass
        // uses it to point each record at the saved probe.
        HashMap<String, Probe> probesMap = new HashMap<String, Probe>();

        GenericDaoOld<CodesetOld> codesetOldDao = new GenericDaoOld(
                source_session, CodesetOld.class);
        List<CodesetOld> codesetOldList = codesetOldDao.findAll();

        // Upper-cased accession number mapped to the one Gene saved for it. HashMap accepts a null
        // key, so all genes without an accession number that have probes are merged into the first
        // such gene.
        Map<String, Gene> savedGenes = new HashMap<String, Gene>();

        for (CodesetOld codesetOld : codesetOldList) {
            if (progressMonitor.isCancelled()) {
                logger.info("Canceled by user");
                return;
            }
            Transaction transaction = target_session.beginTransaction();
            try {
                // Genes are taken from the probes of this codeset's records; a set keeps
                // duplicates from being migrated twice within one codeset.
                Set<GeneOld> geneOlds = new HashSet<GeneOld>();
                List<CodesetRecordOld> records = codesetOld.getRecords();
                for (CodesetRecordOld codesetRecordOld : records) {
                    geneOlds.add(codesetRecordOld.getProbe().getGene());
                }

                logger.info("Migrate genes and probes for codeset "
                        + codesetOld.getCodesetName());
                for (GeneOld geneOld : geneOlds) {
                    Gene gene = geneOld.migrate();
                    List<Probe> probes = gene.getProbes();
                    List<Probe> validProbes = new ArrayList<Probe>();
                    boolean hasProbe = false;
                    for (Probe probe : probes) {
                        String probeName = probe.getProbeName();
                        // In a multiplexed codeset a probe without a name takes its gene name. A
                        // probe still without a name is left out of validProbes, and a gene left
                        // with no named probe is not saved at all.
                        if (codesetOld.isMultiplexedFlag()
                                && probeName == null) {
                            probe.setProbeName(probe.getGeneName());
                            probeName = probe.getProbeName();
                        }
                        if (probeName != null) {
                            probeName = probeName.toUpperCase();
                            // A name seen before reuses the saved probe: if one codeset saved
                            // "abc" under key "ABC", a later probe named "Abc" maps to that saved
                            // object and the new Probe is never saved.
                            if (probesMap.containsKey(probeName)) {
                                validProbes.add(probesMap.get(probeName));
                            } else {
                                probeDao.save(probe);
                                validProbes.add(probe);
                                probesMap.put(probeName, probe);
                            }
                            hasProbe = true;
                        }
                    }
                    if (hasProbe) {
                        String accessionNumber = gene.getAccessionNumber();
                        if (accessionNumber != null) {
                            accessionNumber = accessionNumber.toUpperCase();
                        }
                        // For an accession number already saved, the valid probes are moved to the
                        // saved gene and its probe list becomes the union of old and new probes
                        // through a HashSet; the newly migrated Gene object is dropped.
                        if (savedGenes.containsKey(accessionNumber)) {
                            Gene savedOne = savedGenes.get(accessionNumber);
                            HashSet<Probe> mergedProbes = new HashSet<Probe>();
                            mergedProbes.addAll(savedOne.getProbes());
                            for (Probe probe : validProbes) {
                                probe.setGene(savedOne);
                            }
                            mergedProbes.addAll(validProbes);
                            savedOne.getProbes().clear();
                            savedOne.getProbes().addAll(mergedProbes);
                            geneDao.update(savedOne);
                        } else {
                            // A first-seen gene keeps only its valid probes, which may be probes
                            // saved earlier for another gene.
                            gene.getProbes().clear();
                            gene.getProbes().addAll(validProbes);
                            geneDao.save(gene);
                            savedGenes.put(accessionNumber, gene);
                        }
                    }
                }
                logger.info("Migrate genes and probes - commit");
                transaction.commit();
            } catch (Exception e) {
                logger.error("Unable to migrate raw data", e);
                failedCodesets.add("Unable to migrate raw data : "
                        + e.getMessage());
                transaction.rollback();
                throw new RuntimeException(e);
            }
        }
        // Pushes pending gene and probe writes before codesets start referring to those rows.
        target_session.flush();
        GenericDao<CodeClass> classDao = new GenericDao(target_session,
                CodeClass.class);
        GenericDao<Sample> sampleDao = new GenericDao(target_session,
                Sample.class);

        GenericDao<QCParameter> qcDao = new GenericDao(target_session,
                QCParameter.class);
        GenericDao<Message> messageDao = new GenericDao(target_session,
                Message.class);
        GenericDao<Lane> laneDao = new GenericDao(target_session, Lane.class);
        GenericDao<LaneOld> laneOldDao = new GenericDao(source_session,
                LaneOld.class);
        GenericDao<CodesetRecord> recordDao = new GenericDao(target_session,
                CodesetRecord.class);
        GenericDao<Codeset> codesetDao = new GenericDao(target_session,
                Codeset.class);

        // The codeset pass fills progress from 0 to 0.5: with 5 codesets step is 0.1 and progress
        // is set to 0, 0.1, 0.2, 0.3 and 0.4 before each one.
        float size = codesetOldList.size();
        float step = (100f / size) / 100f / 2f;
        float current = 0f;

        // The same map goes to every CodesetOld.migrate call, so whatever it holds carries over
        // from one codeset to the next.
        Map<String, Sample> sampleMap = new HashMap<String, Sample>();

        for (CodesetOld old : codesetOldList) {
            logger.info("Migrate codeset " + old.getCodesetName());
            if (progressMonitor.isCancelled()) {
                logger.info("Cancelled by user 2");
                return;
            }
            Transaction transaction = target_session.beginTransaction();
            try {
                progressMonitor.setMessage("Migrating codeset "
                        + old.getCodesetName());
                progressMonitor.setProgress(current);
                current += step;
                List<LaneOld> lanes;
                // Only multiplexed codesets fill this map of RCC file name to legacy lane; it is
                // read below when a codeset has more than one sample pattern, to fetch lane
                // annotations.
                Map<String, LaneOld> nameToLane = new HashMap<String, LaneOld>();
                if (old.isMultiplexedFlag()) {
                    logger.info("Codeset is multiplexed");
                    lanes = old.getLanes();
                    for (LaneOld laneOld : lanes) {
                        nameToLane.put(laneOld.getRccFileName(), laneOld);
                    }
                }
                logger.info("Call Migrate method");
                Codeset codeset = old.migrate(sampleMap);
                List<CodesetRecord> records = codeset.getRecords();
                logger.info("Process records");
                // Each record is pointed at the probe saved in the first pass, looked up by
                // upper-cased probe name, or by gene name in a multiplexed codeset when the name
                // is missing; a record with neither gets a null probe.
                for (CodesetRecord record : records) {
                    Probe probe = record.getProbe();
                    String probeName = probe.getProbeName();
                    if (probeName == null && codeset.isMultiplexedFlag()) {
                        probeName = probe.getGeneName();
                    }
                    if (probeName != null) {
                        record.setProbe(probesMap.get(probeName.toUpperCase()));
                    } else {
                        record.setProbe(null);
                    }
                    // The code class is saved or updated before the record so the record refers to
                    // a persisted class.
                    classDao.saveOrUpdate(record.getCodeClass());
                    recordDao.save(record);
                }
                // For a stored path "abc/x.rlf" the file read is sourceDir/data/abc/x.rlf and the
                // folder given to copyFile is "abc"; the codeset then records the source file's
                // path.
                String oldRlfFilePath = old.getDataFilePath();
                if (oldRlfFilePath != null) {
                    File rlfFile = new File(sourceDir + "/data/" + oldRlfFilePath);
                    String targetFolder = getFolderPart(oldRlfFilePath);
                    FileUtil.copyFile(rlfFile, targetFolder);
                    codeset.setDataFilePath(rlfFile.getPath());
                }
                logger.info("Save codeset");
                // The codeset is saved before its id goes into codesetIdMap, which relies on the
                // id the save assigned.
                codesetDao.save(codeset);
                codesetIdMap.put(codeset.getCodesetName(), codeset.getId());
                logger.info("Create sample patterns");
                // Sample patterns are built from the saved codeset's records and must exist before
                // the lane loop, which creates one LaneSample per pattern.
                createSamplePatterns(target_session, codeset);

                List<Lane> codesetLanes = codeset.getLanes();
                Map<String, Lane> names = new HashMap<String, Lane>();
                // Lanes are deduplicated by data file path: a repeated path is logged and skipped,
                // so it is neither saved nor added to lanesIdMap.
                for (Lane lane : codesetLanes) {
                    if (progressMonitor.isCancelled()) {
                        logger.info("Cancelled by user 3");
                        return;
                    }
                    String rccFileName = lane.getDataFilePath();

                    if (names.containsKey(rccFileName)) {
                        logger.info("Duplicated lane " + rccFileName);
                        continue;
                    }
                    names.put(rccFileName, lane);

                    // Messages and the QC parameter are saved ahead of the lane itself, each
                    // through its own DAO.
                    Set<Message> messages = lane.getMessages();
                    for (Message message : messages) {
                        messageDao.save(message);
                    }

                    if (lane.getQcParameter() != null) {
                        qcDao.save(lane.getQcParameter());
                    }

                    GenericDao<LaneSample> laneSetDao = new GenericDao(target_session, LaneSample.class);
                    // A lane's samples are rebuilt from scratch, one LaneSample per sample pattern
                    // of the codeset.
                    lane.getLaneSamples().clear();
                    List<CodesetSamplePattern> sets = codeset.getSets();
                    Map<Integer, LaneSetAnnotationOld> annotationsMap = new HashMap<Integer, LaneSetAnnotationOld>();
                    // With more than one pattern, legacy annotations are keyed by set number, and
                    // a pattern whose set index matches one names its LaneSample: an annotation
                    // with set number 1 names the LaneSample of pattern index 1.
                    if (sets.size() > 1) {
                        LaneOld laneOld = nameToLane.get(lane.getRccFileName());
                        List<LaneSetAnnotationOld> annotations = laneOld.getAnnotations();
                        for (LaneSetAnnotationOld laneSetAnnotationOld : annotations) {
                            annotationsMap.put(laneSetAnnotationOld.getSetNumber(), laneSetAnnotationOld);
                        }
                    }
                    for (CodesetSamplePattern codesetSet : sets) {
                        LaneSample laneSet = new LaneSample();
                        laneSet.setCodesetSample(codesetSet);
                        laneSet.setLane(lane);
                        laneSetDao.saveOrUpdate(laneSet);
                        lane.getLaneSamples().add(laneSet);
                        if (annotationsMap.containsKey(codesetSet.getSetIndex())) {
                            laneSet.setName(annotationsMap.get(codesetSet.getSetIndex()).getSetAnnotation());
                        }
                    }
                    logger.info("Save lane " + rccFileName);
                    // The sample is saved before the lane that refers to it, and the lane's new id
                    // then goes into lanesIdMap under its RCC file name.
                    sampleDao.save(lane.getSample());
                    laneDao.save(lane);
                    lanesIdMap.put(lane.getRccFileName(), lane.getId());
                }
                // File copying runs over all lanes again, including ones skipped as duplicates
                // above, after every lane row of the codeset is saved.
                for (Lane lane : codesetLanes) {
                    if (progressMonitor.isCancelled()) {
                        logger.info("Cancelled by user 4");
                        return;
                    }

                    logger.info("Copy files for " + lane.getRccFileName());

                    String oldRccFilePath = lane.getDataFilePath();
                    String oldRccFolderPath = getFolderPart(lane.getDataFilePath());

                    String convertedOldRccFilePath;

                    // Only the source path is converted to the platform separator: "a/b.rcc"
                    // becomes "a\b.rcc" on Windows and stays as is elsewhere, while the target
                    // folder is taken from the unconverted path, here "a".
                    if(oldRccFilePath.contains("/")) {
                        convertedOldRccFilePath = oldRccFilePath.replace("/", File.separator);
                        logger.debug(" --- Converted old RCC file path. \n Before: " + oldRccFilePath + " \n After: " + convertedOldRccFilePath);
                    } else {
                        convertedOldRccFilePath = oldRccFilePath;
                    }

                    File oldRccFile = new File(sourceDir + File.separator + "data"
                            + File.separator + convertedOldRccFilePath);
                    // A missing RCC file is logged and skipped without failing the codeset.
                    if (oldRccFile.exists()) {

                        FileUtil.copyFile(oldRccFile, oldRccFolderPath);
                    } else {
                        logger.info(" --- RCC file not found. \n Skipped path: " + convertedOldRccFilePath);
                    }

                    String oldSummaryFilePath = lane.getCodeSummaryFilePath();
                    String convertedOldSummaryFilePath;

                    // The summary file path is converted and checked in the same way as the RCC
                    // path.
                    if(oldSummaryFilePath.contains("/")) {
                        convertedOldSummaryFilePath = oldSummaryFilePath.replace("/", File.separator);
                        logger.debug(" --- Converted old summary file path. \n Before: " + oldSummaryFilePath + " \n After: " + convertedOldSummaryFilePath);
                    } else {
                        convertedOldSummaryFilePath = oldSummaryFilePath;
                    }

                    String oldSummaryFolderPath = getFolderPart(lane.getCodeSummaryFilePath());
                    File oldSummaryFile = new File(sourceDir + File.separator + "data"
                            + File.separator + convertedOldSummaryFilePath);
                    if (oldSummaryFile.exists()) {
                        FileUtil.copyFile(oldSummaryFile, oldSummaryFolderPath);
                    } else {
                        logger.info(" --- Summary RCC file not found. \n Skipped path: " + oldSummaryFolderPath);
                    }
                }
                // Commits the codeset with its records, patterns, lanes and samples together.
                transaction.commit();
            } catch (Exception e) {
                logger.error("Error codeset and lane migrating", e);
                String message = "Unable to migrate codeset "
                        + old.getCodesetName()
                        + (e.getMessage() != null ? " : " + e.getMessage()
                                : "Unknown error.")
                        + " Need to re-import and re-create corresponding studies and experiments.";
                failedCodesets.add(message);
                transaction.rollback();
            }
        }
        // Pushes any writes still pending in the session after the last codeset.
        target_session.flush();
    }

    /**
     * Returns the text before the last '/': "a/b/c.rcc" gives "a/b", and a path without '/' such
     * as "c.rcc" comes back unchanged. Backslashes are not treated as separators.
     */
    private String getFolderPart(String path) {
        int i = path.lastIndexOf("/");
        if (i != -1) {
            path = path.substring(0, i);
        }
        return path;
    }

    /**
     * Splits a saved codeset's records into sample patterns and stores them on the codeset.
     * Pattern 0 always exists. In a CNV or GX codeset, a record whose code class name ends in a
     * number N goes to pattern N-1, so "Endogenous2" goes to index 1 and "Endogenous1" to index 0;
     * every other record is common and is added to every pattern. For multiplexed codesets,
     * populateSampleOrderNumbers runs after the patterns are saved.
     */
    private void createSamplePatterns(Session target_session, Codeset codeset) {
        GenericDao<CodesetRecord> recordDao = new GenericDao(target_session,
                CodesetRecord.class);
        GenericDao<Codeset> codesetDao = new GenericDao(target_session,
                Codeset.class);

        List<CodesetRecord> records = codeset.getRecords();
        HashMap<Integer, CodesetSamplePattern> codesetSetMap = new HashMap<Integer, CodesetSamplePattern>();

        // create default subcode set
        CodesetSamplePattern zeroSet = new CodesetSamplePattern();
        zeroSet.setSetIndex(0);
        zeroSet.setCodeset(codeset);
        codesetSetMap.put(0, zeroSet);

        Set<CodesetRecord> commonRecords = new HashSet<CodesetRecord>();
        for (CodesetRecord record : records) {
            CodeClass codeClass = record.getCodeClass();
            if ((codeset.getCodesetType() == CodesetType.CNV || codeset
                    .getCodesetType() == CodesetType.GX)
                    && NumberUtil
                            .isStringEndsWithNumber(codeClass.getName())) {
                int index = NumberUtil.getNumberFromStringEnd(codeClass
                        .getName()) - 1;
                CodesetSamplePattern set;
                if (codesetSetMap.containsKey(index)) {
                    set = codesetSetMap.get(index);
                } else {
                    set = new CodesetSamplePattern();
                    set.setSetIndex(index);
                    set.setCodeset(codeset);
                    codesetSetMap.put(index, set);
                }

                set.getCodesetRecords().add(record);
            } else {
                commonRecords.add(record);
            }
        }

        GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao(
                target_session, CodesetSamplePattern.class);
        Collection<CodesetSamplePattern> sets = codesetSetMap.values();
        ArrayList<CodesetSamplePattern> setList = new ArrayList<CodesetSamplePattern>(
                sets);
        // Sorting by set index makes patterns get saved and stored on the codeset in ascending
        // order; the subtraction compares small indices.
        Collections.sort(setList, new Comparator<CodesetSamplePattern>() {
            @Override
            public int compare(CodesetSamplePattern o1, CodesetSamplePattern o2) {
                return o1.getSetIndex() - o2.getSetIndex();
            }
        });
        for (CodesetSamplePattern set : setList) {
            // Common records are added to every pattern, including pattern 0 and patterns created
            // only for numbered records.
            set.getCodesetRecords().addAll(commonRecords);
            logger.info("Save set " + set.getSetIndex() + " for codeset " + codeset.getCodesetName());
            codesetSetDao.save(set);
        }
        // The codeset's pattern list is replaced in place, not swapped for a new list, and the
        // codeset is updated so the new patterns are linked to it.
        codeset.getSets().clear();
        codeset.getSets().addAll(setList);
        codesetDao.update(codeset);
        if(codeset.isMultiplexedFlag()) {
            logger.info("Populate sample order numbers for " + codeset.getCodesetName());
            populateSampleOrderNumbers(codeset, target_session);
        }
    }

    /**
     * Prints "abc/ecd" with '/' replaced by the platform separator, giving "abc\ecd" on Windows
     * and the unchanged string elsewhere.
     */
    public static void main(String[] args) {
        String value = "abc/ecd";

        System.out.println( value.replace("/", File.separator));


    }
}
