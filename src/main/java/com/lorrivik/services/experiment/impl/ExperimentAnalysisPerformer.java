/*
 * Runs an experiment's pipeline runs one after another and records their progress. For each run it
 * creates the configured algorithms by class name, builds a pipeline with itself as data-cube
 * provider and event listener, and runs it. The callbacks save RUNNING, PROCESSED or FAILED states
 * on the run and algorithm entities, forward progress to the monitor and write selected algorithm
 * results to datacube files. The fields currentPipelineCd, pipelineRunMap and
 * pipelineAlgorithmRunMap tell the callbacks which run is active, and gene pipelines read files
 * written by the PROBE_ANALYSIS run, so that run must come earlier in the list.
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
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.CustomLocalDataCubePersister;
import com.lorrivik.services.DBService;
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

/**
 * Every callback reads mutable fields set by invoke and runPipeline, so the code assumes one
 * pipeline runs at a time on this instance.
 */
class ExperimentAnalysisPerformer extends PipelineAdapter implements DataCubeProvider {

    protected final static String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Produces a year-then-month subfolder path joined with the platform separator.
     */
    protected final static SimpleDateFormat FOLDER_FORMAT = new SimpleDateFormat("yyyy" + FILE_SEPARATOR + "MM");
    private final LocalDataCubeService dataCubeService = new LocalDataCubeService();
    private Experiment experiment;
    private List<PipelineRun> pipelineRuns;
    private SessionProvider sessionProvider;
    private ProgressMonitor monitor;
    private DBService dbService = new DBService();
    private Map<String, PipelineAlgorithmRun> pipelineAlgorithmRunMap = new HashMap<>();
    private Map<String, PipelineRun> pipelineRunMap = new HashMap<>();
    /**
     * Captured once at construction, so every file this instance writes goes under the same year
     * and month folder, even if the runs cross a month boundary.
     */
    private Date now = new Date();
    /**
     * Code of the pipeline being run. Callbacks use it to find the PipelineRun in pipelineRunMap,
     * and createDataCube uses it to pick the input.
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

    /**
     * Runs the pipelines in list order, registering each in pipelineRunMap first so later gene
     * pipelines can find the probe run. Afterwards, in its own transaction, the experiment's build
     * flag is stored as true unless the monitor reports cancellation.
     */
    public void invoke() {
        for (PipelineRun pipelineRun : pipelineRuns) {
            currentPipelineCd = pipelineRun.getPipeline().getCode();
            isProbePipeline = currentPipelineCd.equals("PROBE_ANALYSIS");
            pipelineRunMap.put(currentPipelineCd, pipelineRun);
            monitor.setMessage(pipelineRun.getPipeline().getName());
            runPipeline(pipelineRun);
        }
        dbService.wrapWithTransaction(session -> {
            GenericDao<Experiment> experimentDao = new GenericDao<>(session, Experiment.class);
            experiment.setBuild(!monitor.isCancelled());
            experimentDao.update(experiment);
        });
    }

    /**
     * Progress restarts at 0 for each pipeline, and the run's RUNNING state is saved at once.
     */
    @Override
    public void pipelineRunStarted(Pipeline pipeline, DataCube dataCube, PipelineParams pipelineParams) {
        monitor.setProgress(0);
        PipelineRun pipelineRun = pipelineRunMap.get(currentPipelineCd);
        pipelineRun.setRunState(PipelineRun.RunState.RUNNING);
        updateEntity(pipelineRun);
    }

    @Override
    public void pipelineRunFinished(Pipeline pipeline, DataCube dataCube, PipelineParams pipelineParams, Throwable throwable) {
        PipelineRun pipelineRun = pipelineRunMap.get(currentPipelineCd);
        // Any throwable from the pipeline marks the run FAILED; the state is saved either way.
        if (throwable == null) {
            pipelineRun.setRunState(PipelineRun.RunState.PROCESSED);
        } else {
            pipelineRun.setRunState(PipelineRun.RunState.FAILED);
        }
        updateEntity(pipelineRun);
    }

    /**
     * Each update runs in its own transaction through DBService, so each state change is stored
     * when its callback fires.
     */
    private void updateEntity(Entity pipelineRun) {
        dbService.wrapWithTransaction(session -> session.update(pipelineRun));
    }

    @Override
    public void algorithmAboutExecute(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams PluginParams) {
        // Algorithms are matched to their run entities by plugin id, as registered in runPipeline.
        PipelineAlgorithmRun algorithmRun = pipelineAlgorithmRunMap.get(algorithm.getId());
        algorithmRun.setRunState(PipelineAlgorithmRun.RunState.RUNNING);
        updateEntity(algorithmRun);
        monitor.setMessage(pipelineAlgorithmRunMap.get(algorithm.getId()).getPipelineAlgorithm().getAlgorithm().getName());
    }

    @Override
    public void algorithmExecuted(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams algorithmParams, Throwable throwable) {
        PipelineAlgorithmRun algorithmRun = pipelineAlgorithmRunMap.get(algorithm.getId());
        if (throwable == null) {
            algorithmRun.setRunState(PipelineAlgorithmRun.RunState.PROCESSED);
        } else {
            algorithmRun.setRunState(PipelineAlgorithmRun.RunState.FAILED);
        }
        updateEntity(algorithmRun);
        // Overall progress counts finished algorithms: after index 2 of 5 it reports (2+1)/5 =
        // 0.6. The cast to float before dividing avoids integer division, which would give 0.
        monitor.setProgress((float) (pipeline.getCurrentAlgorithmIndex() + 1) / pipeline.algorithmsCount());
    }

    @Override
    public void algorithmProgress(Pipeline pipeline, Plugin algorithm, float progress) {
        monitor.setProgress(progress);
    }

    /**
     * Supplies the starting cube for the gene pipelines by reading files the probe run wrote; any
     * other pipeline code gets null.
     */
    @Override
    public DataCube createDataCube(Pipeline pipeline, PipelineParams pipelineParams) {
        DataCube dataCube = null;
        if (currentPipelineCd.equals("GENE_ANALYSIS")) {
            PipelineRun pipelineRun = pipelineRunMap.get("PROBE_ANALYSIS");
            int index = 5; // probe pipeline step whose result is read as normalized data
            // Index 5 is the sixth algorithm run of the probe pipeline, so that pipeline needs at
            // least six algorithm runs.
            PipelineAlgorithmRun algorithmRun = pipelineRun.getAlgorithms().get(index);
            dataCube = DataCubeService.readDataCube(FileUtil.getActualFile(algorithmRun.getFilePath()), experiment,
                    ExperimentDataKind.NORMALIZED);
        }
        if (currentPipelineCd.equals("GENE_RATIO_ANALYSIS")) {
            PipelineRun pipelineRun = pipelineRunMap.get("PROBE_ANALYSIS");
            // Ratio input is the last algorithm run of the probe pipeline, whatever the pipeline's
            // length.
            PipelineAlgorithmRun algorithmRun = pipelineRun.getAlgorithms().get(pipelineRun.getAlgorithms().size() - 1);
            dataCube = DataCubeService.readDataCube(FileUtil.getActualFile(algorithmRun.getFilePath()), experiment,
                    ExperimentDataKind.RATIO);
        }

        return dataCube;
    }

    @Override
    public void persistDataCube(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams algorithmParams) {
        // A null cube from an algorithm means nothing is written.
        if (dataCube == null) {
            return;
        }

        PipelineAlgorithmRun algorithmRun = pipelineAlgorithmRunMap.get(algorithm.getId());
        if (shouldSaveResult(algorithmRun)) {
            String filePath = algorithmRun.getFilePath();
            String fileName;
            // When no path is stored yet, the path is built from the algorithm's folder, then year
            // and month, with a name made from the experiment name stripped of non-word
            // characters. For example, name "My Exp-1" with id 42 in the probe pipeline gives
            // MyExp1_42_probe.datacube. Otherwise the stored path is reused, split into directory
            // and file name.
            if (filePath == null) {
                filePath = getFolderName(algorithm);
                filePath += FILE_SEPARATOR + FOLDER_FORMAT.format(now);
                fileName = experiment.getName().replaceAll("\\W+", "") + "_" + experiment.getId() +
                        "_" + (isProbePipeline ? "probe" : "gene") + ".datacube";
            } else {
                File file = new File(filePath);
                filePath = file.getParent();
                fileName = file.getName();
            }

            String storedName = FileUtil.getValidFilePath(filePath, fileName);
            FileUtil.createDirectoryIfNotExists(FileUtil.getActualFile(storedName));
            // The chosen path is kept on the run entity, where createDataCube later reads it for
            // the gene pipelines.
            algorithmRun.setFilePath(storedName);
            // Row and column entity classes are taken from the first row and first column, so the
            // cube needs at least one of each.
            DatabasePersistenceConfiguration configuration =
                    new DatabasePersistenceConfiguration(dataCube.getRowsInfo().getEntity(0).getClass(),
                            dataCube.getColumnsInfo().getEntity(0).getClass(), null);
            DataCubePersister persister = new CustomLocalDataCubePersister(
                    FileUtil.getActualFile(storedName), configuration);
            persister.persist(dataCube);
        }
    }

    private boolean shouldSaveResult(PipelineAlgorithmRun algorithmRun) {
        return algorithmRun.getPipelineAlgorithm().shouldWriteResult();
    }

    /**
     * Maps plugin ids to result subfolders: the raw-count steps to raw, the normalization steps to
     * normalized and the two combine steps to combined. Any other id, including an unknown one,
     * goes to ratio.
     */
    protected String getFolderName(Plugin algorithm) {
        if (algorithm.getId().equals("createDataCubeFromLanes") ||
                algorithm.getId().equals("negativeBackgroundSubtraction") ||
                algorithm.getId().equals("blankLaneBackgroundSubtraction") ||
                algorithm.getId().equals("changeDataCubeFromLanesToLaneSamples")) {
            return "raw";
        } else if (algorithm.getId().equals("probeNormalize") ||
                algorithm.getId().equals("BackgroundThresholding") ||
                algorithm.getId().equals("subcodeNormalize") ||
                algorithm.getId().equals("geneSqueeze")) {
            return "normalized";
        } else if (algorithm.getId().equals("probeCombine") || algorithm.getId().equals("geneCombine")) {
            return "combined";
        } else {
            return "ratio";
        }
    }

    /**
     * Clears the algorithm map first because it holds only the current pipeline's plugin ids. Each
     * class is loaded by name and created with its no-argument constructor; a failure is printed
     * and rethrown as IllegalArgumentException, which ends invoke. Cancellation is checked before
     * each algorithm and returns without building or running the pipeline.
     */
    private void runPipeline(PipelineRun pipelineRun) {
        pipelineAlgorithmRunMap.clear();
        List<PipelineAlgorithmRun> pipelineAlgorithms = pipelineRun.getAlgorithms();
        List<Plugin> algorithms = new ArrayList<>();
        for (PipelineAlgorithmRun pipelineAlgorithmRun : pipelineAlgorithms) {
            if (monitor.isCancelled()) {
                return;
            }
            BaseAlgorithm algorithm;
            try {
                Class clazz = Class.forName(pipelineAlgorithmRun.getPipelineAlgorithm().getAlgorithm().getClassName());
                algorithm = (BaseAlgorithm) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace(System.err);
                throw new IllegalArgumentException(e);
            }
            algorithm.setExperiment(experiment);
            algorithm.setSessionProvider(sessionProvider);
            algorithms.add(algorithm);
            // Two algorithms with the same id share one map entry, and the later one wins.
            pipelineAlgorithmRunMap.put(algorithm.getId(), pipelineAlgorithmRun);
        }
        // Passing this to createPipeline and setPipelineEvent makes this object receive the
        // pipeline's cube requests and event callbacks while run executes.
        Pipeline pipeline = PipelineServiceDefault.getInstance().createPipeline(this, algorithms);
        pipeline.setPipelineEvent(this);
        pipeline.run();
    }
}
