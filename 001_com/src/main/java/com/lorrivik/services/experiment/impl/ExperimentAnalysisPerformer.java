/*
 * Runs an experiment's pipeline runs in order inside one Hibernate session. The class acts both as
 * the pipeline's event listener and as its data cube provider. invoke sets currentPipelineCd and
 * isProbePipeline for each run, and the callbacks read them. runPipeline then builds the
 * algorithms by reflection and starts the pipeline. Callbacks write RUNNING, PROCESSED or FAILED
 * states onto the run records and report progress. Each persisted cube commits the open
 * transaction and begins a new one. The final commit in invoke records whether the build finished
 * without cancellation.
 */
package com.lorrivik.services.experiment.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.DataCubeProvider;
import com.lanteno.common.utils.pipeline.Pipeline;
import com.lanteno.common.utils.pipeline.PipelineParams;
import com.lanteno.common.utils.pipeline.Plugin;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lanteno.common.utils.pipeline.impl.PipelineAdapter;
import com.lanteno.common.utils.pipeline.impl.PipelineServiceDefault;
import com.lanteno.datacube.impl.LocalDataCubeService;
import com.lanteno.datacube.internal.DataCubePersister;
import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * This class is responsible for performing pipeline data analysis,
 * linking data cubes and algorithms with each other,
 * persisting datacubes changes after each algorithm is executed.
 */
class ExperimentAnalysisPerformer extends PipelineAdapter implements DataCubeProvider {

    /**
     * Used both inside the folder date pattern and when joining a folder to its dated subfolders.
     */
    protected static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Formats a date as a year folder holding a month folder, joined by the platform separator,
     * such as yyyy/MM on Unix.
     */
    protected static final SimpleDateFormat FOLDER_FORMAT = new SimpleDateFormat("yyyy" + FILE_SEPARATOR + "MM");

    private final LocalDataCubeService dataCubeService = new LocalDataCubeService();

    private Experiment experiment;

    private List<PipelineRun> pipelineRuns;

    private SessionProvider sessionProvider;

    private Session session;

    private ProgressMonitor monitor;

    /**
     * Keyed by algorithm id and rebuilt for each pipeline, so two algorithms with the same id in
     * one pipeline share the later run record.
     */
    private Map<String, PipelineAlgorithmRun> pipelineAlgorithmRunMap = new HashMap<String, PipelineAlgorithmRun>();

    /**
     * Keyed by pipeline code, so createDataCube can find the PROBE_ANALYSIS run from a later gene
     * pipeline.
     */
    private Map<String, PipelineRun> pipelineRunMap = new HashMap<String, PipelineRun>();

    /**
     * Taken once at construction, so every cube written by this performer lands in the same year
     * and month folder.
     */
    private Date now = new Date();

    /**
     * Must be set before runPipeline, because the pipeline callbacks look up the current run
     * through it.
     */
    private String currentPipelineCd;

    private boolean isProbePipeline;

    public ExperimentAnalysisPerformer(Experiment experiment,
                                       List<PipelineRun> pipelineRuns,
                                       SessionProvider sessionProvider,
                                       ProgressMonitor monitor) {
        this.experiment = experiment;
        this.pipelineRuns = pipelineRuns;
        this.sessionProvider = sessionProvider;
        this.monitor = monitor;
    }

    public void invoke() {
        // The session is kept in a field because the callbacks and persistDataCube update entities
        // through it while the pipeline runs.
        session = sessionProvider.openSession();
        session.beginTransaction();
        try {
            for (PipelineRun pipelineRun : pipelineRuns) {
                currentPipelineCd = pipelineRun.getPipeline().getCode();
                // Decides the probe or gene suffix of new cube file names.
                isProbePipeline = currentPipelineCd.equals("PROBE_ANALYSIS");
                // Registered before running, so gene pipelines later in the list can reach this
                // run's output files; the probe run must therefore come earlier in the list.
                pipelineRunMap.put(currentPipelineCd, pipelineRun);
                monitor.setMessage(pipelineRun.getPipeline().getName());

                runPipeline(pipelineRun);
            }
            GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
            // Build is true only if nothing was cancelled; a cancelled run returns from
            // runPipeline early, and later runs also stop while the monitor stays cancelled.
            experiment.setBuild(!monitor.isCancelled());
            experimentDao.update(experiment);
            session.getTransaction().commit();
        } catch (Exception e) {
            // Only the transaction still open is rolled back; anything already committed by
            // persistDataCube stays in the database.
            session.getTransaction().rollback();
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
    }

    @Override
    public void pipelineRunStarted(Pipeline pipeline, DataCube dataCube, PipelineParams pipelineParams) {
        monitor.setProgress(0);
        // Resolves the run through currentPipelineCd, since the pipeline object itself is not
        // mapped to a record.
        PipelineRun pipelineRun = pipelineRunMap.get(currentPipelineCd);
        pipelineRun.setRunState(PipelineRun.RunState.RUNNING);
        session.update(pipelineRun);
    }

    @Override
    public void pipelineRunFinished(Pipeline pipeline, DataCube dataCube, PipelineParams pipelineParams, Throwable throwable) {
        PipelineRun pipelineRun = pipelineRunMap.get(currentPipelineCd);
        // A null throwable means the pipeline completed, so the run is PROCESSED; any throwable
        // marks it FAILED.
        if (throwable == null) {
            pipelineRun.setRunState(PipelineRun.RunState.PROCESSED);
        } else {
            pipelineRun.setRunState(PipelineRun.RunState.FAILED);
        }
        session.update(pipelineRun);
    }

    @Override
    public void algorithmAboutExecute(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams algorithmParams) {
        // The cast holds because runPipeline only ever adds BaseAlgorithm instances to the
        // pipeline.
        BaseAlgorithm baseAlgorithm = (BaseAlgorithm) algorithm;
        // Paired with closeTransaction in algorithmExecuted, which brackets each algorithm's own
        // work.
        baseAlgorithm.refreshTransaction();
        PipelineAlgorithmRun algorithmRun = pipelineAlgorithmRunMap.get(algorithm.getId());
        algorithmRun.setRunState(PipelineAlgorithmRun.RunState.RUNNING);
        session.update(algorithmRun);
        monitor.setMessage(pipelineAlgorithmRunMap.get(algorithm.getId()).getPipelineAlgorithm().getAlgorithm().getName());
    }

    @Override
    public void algorithmExecuted(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams algorithmParams, Throwable throwable) {
        BaseAlgorithm baseAlgorithm = (BaseAlgorithm) algorithm;
        baseAlgorithm.closeTransaction();
        PipelineAlgorithmRun algorithmRun = pipelineAlgorithmRunMap.get(algorithm.getId());
        if (throwable == null) {
            algorithmRun.setRunState(PipelineAlgorithmRun.RunState.PROCESSED);
        } else {
            algorithmRun.setRunState(PipelineAlgorithmRun.RunState.FAILED);
        }
        session.update(algorithmRun);
        // Overall progress counts finished algorithms; for example, after index 2 of 5 algorithms
        // it is (2 + 1) / 5 = 0.6.
        monitor.setProgress((float) (pipeline.getCurrentAlgorithmIndex() + 1) / (float) pipeline.algorithmsCount());
    }

    @Override
    public void algorithmProgress(Pipeline pipeline, Plugin algorithm, float progress) {
        monitor.setProgress(progress);
    }

    @Override
    public DataCube createDataCube(Pipeline pipeline, PipelineParams pipelineParams) {
        // The cube stays null for any pipeline code other than the two gene pipelines handled
        // below.
        DataCube dataCube = null;
        List<Codeset> codeset = experiment.getCodeset();
        if (currentPipelineCd.equals("GENE_ANALYSIS")) {
            PipelineRun pipelineRun = pipelineRunMap.get("PROBE_ANALYSIS");
            // Gene analysis starts from the file of the fifth probe algorithm run (index 4). That
            // run needs at least five algorithms and a stored file path.
            int index = 4;
            PipelineAlgorithmRun algorithmRun = pipelineRun.getAlgorithms().get(index);
            File target = FileUtil.getActualFile(algorithmRun.getFilePath());

            // Cross-RLF or multiplexed experiments read rows as ProbeRow, others as RecordRow.
            // Current and Old annotation classes are passed together for the reader.
            if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
                dataCube = DataCubeService.readDataCube(target, codeset, ProbeRow.class, NormalizeColumn.class, ProbeRowOld.class, NormalizeColumnOld.class);
            } else {
                dataCube = DataCubeService.readDataCube(target, codeset, RecordRow.class, NormalizeColumn.class, RecordRowOld.class, NormalizeColumnOld.class);
            }
        }
        if (currentPipelineCd.equals("GENE_RATIO_ANALYSIS")) {
            PipelineRun pipelineRun = pipelineRunMap.get("PROBE_ANALYSIS");
            // Gene ratio analysis starts from the output file of the probe pipeline's last
            // algorithm run.
            PipelineAlgorithmRun algorithmRun = pipelineRun.getAlgorithms().get(pipelineRun.getAlgorithms().size() - 1);
            File target = FileUtil.getActualFile(algorithmRun.getFilePath());

            if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
                dataCube = DataCubeService.readDataCube(target, codeset, ProbeRow.class, RatioColumn.class, ProbeRowOld.class, RatioColumnOld.class);
            } else {
                dataCube = DataCubeService.readDataCube(target, codeset, RecordRow.class, RatioColumn.class, RecordRowOld.class, RatioColumnOld.class);
            }
        }
        return dataCube;
    }

    @Override
    public void persistDataCube(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams algorithmParams) {
        // A null cube has nothing to write, so the run record is left unchanged.
        if (dataCube == null) {
            return;
        }
        PipelineAlgorithmRun algorithmRun = pipelineAlgorithmRunMap.get(algorithm.getId());
        if (!shouldSaveResult(algorithmRun)) {
            return;
        }
        String filePath = algorithmRun.getFilePath();
        String fileName;
        // With no earlier file, the path is built from the folder name and date folders. For
        // example, experiment "My Exp-1" with id 42 in a probe pipeline gives
        // "MyExp1_42_probe.datacube", because \W+ strips non-word characters.
        if (filePath == null) {
            filePath = getFolderName(algorithm);
            filePath += FILE_SEPARATOR + FOLDER_FORMAT.format(now);
            fileName = experiment.getName().replaceAll("\\W+", "") + "_" + experiment.getId() + "_" + (isProbePipeline ? "probe" : "gene") + ".datacube";
        } else {
            // An existing path is split into its folder and name so the cube is written back to
            // the same place.
            File file = new File(filePath);
            filePath = file.getParent();
            fileName = file.getName();
        }

        // The name returned here is recorded on the run and resolved through getActualFile
        // wherever the file is read or written.
        String storedName = FileUtil.getValidFilePath(filePath, fileName);
        FileUtil.createDirectory(FileUtil.getActualFile(storedName));
        algorithmRun.setFilePath(storedName);

        // The row and column entity classes are taken from the first entities, so the cube needs
        // at least one row and one column.
        DatabasePersistenceConfiguration configuration = new DatabasePersistenceConfiguration(dataCube.getRowsInfo().getEntity(0).getClass(), dataCube.getColumnsInfo().getEntity(0).getClass(), null);

        DataCubePersister persister = dataCubeService.createDBPersister(
                FileUtil.getActualFile(storedName),
                configuration
        );
        persister.persist(dataCube);
        session.update(algorithmRun);
        // Committing here saves the file path set above. A new transaction begins so later updates
        // and the final commit in invoke have one open.
        session.getTransaction().commit();
        session.beginTransaction();
    }

    private boolean shouldSaveResult(PipelineAlgorithmRun algorithmRun) {
        return algorithmRun.getPipelineAlgorithm().shouldWriteResult();
    }

    protected String getFolderName(Plugin algorithm) {
        // Any algorithm id not listed in these three groups is stored under "ratio".
        if (algorithm.getId().equals("createDataCubeFromLanes") ||
                algorithm.getId().equals("negativeBackgroundSubtraction") ||
                algorithm.getId().equals("blankLaneBackgroundSubtraction") ||
                algorithm.getId().equals("changeDataCubeFromLanesToLaneSamples")) {
            return "raw";
        } else if (algorithm.getId().equals("probeNormalize") ||
                algorithm.getId().equals("subcodeNormalize") ||
                algorithm.getId().equals("geneSqueeze")) {
            return "normalized";
        } else if (algorithm.getId().equals("probeCombine") ||
                algorithm.getId().equals("geneCombine")) {
            return "combined";
        }
        return "ratio";
    }

    private void runPipeline(PipelineRun pipelineRun) {
        // Cleared so ids from the previous pipeline cannot resolve to its run records.
        pipelineAlgorithmRunMap.clear();

        // Reloads the run and its algorithm list from the database before they are used.
        session.refresh(pipelineRun);

        // load algorithms information for this pipeline
        List<PipelineAlgorithmRun> pipelineAlgorithms = pipelineRun.getAlgorithms();

        // prepare algorithms
        List<Plugin> algorithms = new ArrayList<Plugin>();
        for (PipelineAlgorithmRun pipelineAlgorithmRun : pipelineAlgorithms) {
            // Cancellation is checked only while algorithms are being built; once the pipeline
            // runs, this loop no longer stops it.
            if (monitor.isCancelled()) {
                return;
            }
            BaseAlgorithm algorithm = null;
            try {
                // The stored class name must name a BaseAlgorithm with a no-argument constructor.
                // Any failure becomes an IllegalArgumentException, which invoke rolls back and
                // rethrows.
                Class clazz = Class.forName(pipelineAlgorithmRun.getPipelineAlgorithm().getAlgorithm().getClassName());
                algorithm = (BaseAlgorithm) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace(System.err);
                throw new IllegalArgumentException(e);
            }
            algorithm.setExperiment(experiment);
            algorithm.setSessionProvider(sessionProvider);

            algorithms.add(algorithm);
            pipelineAlgorithmRunMap.put(algorithm.getId(), pipelineAlgorithmRun);
        }

        // now, as all info is loaded, execute the pipeline

        Pipeline pipeline = PipelineServiceDefault.getInstance().createPipeline(this, algorithms);
        // This object serves both as the cube provider passed to createPipeline and as the
        // listener for run and algorithm events.
        pipeline.setPipelineEvent(this);
        pipeline.run();
    }

}
