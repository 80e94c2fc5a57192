/*
 * Stores pipeline templates and pipelines, reads pipeline runs and their algorithm runs through
 * named queries, and builds an ExperimentDataContainer that points at the data cube files produced
 * for a requested data kind. getExperimentDataContainer reloads the experiment in its own session,
 * scans the runs (fetched in another session by getPipelineRuns) for the matching probe and gene
 * algorithm codes, then refreshes the experiment and loads codeset records and probes before
 * closing. createDefaults seeds one template with three pipelines whose algorithm codes are the
 * same strings getExperimentDataContainer matches on.
 */
package com.lorrivik.services.pipeline.impl;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.pipeline.AlgorithmData;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithm;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineData;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.model.entity.pipeline.PipelineTemplate;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.pipeline.PipelineDataService;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * @see PipelineDataService
 */
public class PipelineDataServiceImpl extends AbstractService implements PipelineDataService {

    public PipelineDataServiceImpl(SessionProvider sessionProvider){
        super(sessionProvider);
    }

    @Override
    public List<PipelineTemplate> getPipelineTemplates() {
        return selectList("findPipelineTemplates");
    }

    @Override
    public void createPipelineTemplate(final PipelineTemplate template) {
        // The template is saved before each of its algorithms, all through the one session passed
        // to the wrapWithTransaction callback.
        wrapWithTransaction(session -> {
            final GenericDao<PipelineTemplate> templateDao = new GenericDao<PipelineTemplate>(session, PipelineTemplate.class);
            final GenericDao<AlgorithmData> algorithmDao = new GenericDao<AlgorithmData>(session, AlgorithmData.class);
            templateDao.save(template);
            for (final AlgorithmData algorithm : template.getAlgorithms()) {
                algorithmDao.save(algorithm);
            }
        });
    }

    @Override
    public void createPipeline(final PipelineData pipeline) {
        // Same order as for templates: the pipeline first, then every PipelineAlgorithm it holds,
        // in one callback session.
        wrapWithTransaction(session -> {
            final GenericDao<PipelineData> pipelineDao = new GenericDao<PipelineData>(session, PipelineData.class);
            final GenericDao<PipelineAlgorithm> algorithmDao = new GenericDao<PipelineAlgorithm>(session, PipelineAlgorithm.class);
            pipelineDao.save(pipeline);
            for (final PipelineAlgorithm algorithm : pipeline.getAlgorithms()) {
                algorithmDao.save(algorithm);
            }
        });
    }

    @Override
    public PipelineRun getPipelineRun(final Experiment experiment, final PipelineData pipeline) {
        // The named query is bound to both the experiment and the pipeline, and its single result
        // is cast to PipelineRun.
        return (PipelineRun) selectObject("findPipelineRun", query -> {
            query.setParameter("experiment", experiment);
            query.setParameter("pipeline", pipeline);
        });
    }

    @Override
    public List<PipelineRun> getPipelineRuns(final Experiment experiment) {
        Session session = openSession();
        try {
            Query query = session.getNamedQuery("findPipelineRuns");
            query.setParameter("experiment", experiment);

            // Duplicates in the query result are dropped using equals through result.contains,
            // keeping the first occurrence and the query's order; this costs quadratic time in the
            // number of rows.
            List<PipelineRun> runs = query.list();
            List<PipelineRun> result = new ArrayList<>();
            for (PipelineRun run : runs) {
                if (!result.contains(run)) {
                    result.add(run);
                }
            }
            return result;
        } finally {
            // The session is closed even when the query throws, so the returned runs are no longer
            // attached to any open session.
            session.close();
        }
    }

    @Override
    public List<PipelineAlgorithmRun> getAlgorithmRuns(final PipelineRun pipelineRun) {
        return selectList("findPipelineAlgorithmRuns", query -> query.setParameter("pipelineRun", pipelineRun));
    }

    @Override
    public ExperimentDataContainer getExperimentDataContainer(final Experiment experiment, final ExperimentDataKind dataKind) {
        // These four stay null when no run matches the requested kind and are passed to the
        // container as null.
        String probeDataCubePath = null;
        String geneDataCubePath = null;
        String probeAlgorithmId = null;
        String geneAlgorithmId = null;
        Session session = openSession();
        Experiment attachedExperiment;
        try {
            //reload experiment object in our separate session
            attachedExperiment = new GenericDao<Experiment>(session, Experiment.class)
                    .findById(experiment.getId());
            // getPipelineRuns opens and closes its own session, so the runs iterated here were not
            // loaded by this session.
            List<PipelineRun> runs = getPipelineRuns(attachedExperiment);
            for (PipelineRun run : runs) {
                if (run.getPipeline().getCode().equals("PROBE_ANALYSIS")) {
                    for (PipelineAlgorithmRun algorithmRun : run.getAlgorithms()) {
                        // Because && binds tighter than ||, each line is one kind/code pair, e.g.
                        // NORMALIZED matches only subcodeNormalize here and only geneSqueeze in
                        // the gene pipelines; RAW has no gene pair, so geneDataCubePath always
                        // stays null for RAW.
                        if (dataKind == ExperimentDataKind.RAW && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("changeDataCubeFromLanesToLaneSamples") ||
                                dataKind == ExperimentDataKind.NORMALIZED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("subcodeNormalize") ||
                                dataKind == ExperimentDataKind.COMBINED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("probeCombine") ||
                                dataKind == ExperimentDataKind.RATIO && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("probeRatio")) {
                            probeDataCubePath = algorithmRun.getFilePath();
                            probeAlgorithmId = algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode();
                            // This break leaves only the algorithm loop: the first matching
                            // algorithm in this run wins, but a later run of the same pipeline can
                            // still overwrite both values.
                            break;
                        }
                    }
                }
                // GENE_ANALYSIS and GENE_RATIO_ANALYSIS share one branch; the code list decides
                // which pipeline can match, since geneRatio is only placed in the ratio pipeline
                // by createDefaults.
                if (run.getPipeline().getCode().equals("GENE_ANALYSIS") || run.getPipeline().getCode().equals("GENE_RATIO_ANALYSIS")) {
                    for (PipelineAlgorithmRun algorithmRun : run.getAlgorithms()) {
                        if (dataKind == ExperimentDataKind.NORMALIZED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("geneSqueeze") ||
                                dataKind == ExperimentDataKind.COMBINED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("geneCombine") ||
                                dataKind == ExperimentDataKind.RATIO && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("geneRatio")) {
                            geneDataCubePath = algorithmRun.getFilePath();
                            geneAlgorithmId = algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode();
                            break;
                        }
                    }
                }
                // The scan over runs stops only when both paths are found; for RAW the gene path
                // is never set, so every run is scanned.
                if (probeDataCubePath != null && geneDataCubePath != null) {
                    break;
                }
            }
            // refresh object with merged codesets
            session.flush();
            session.clear();
            session.refresh(attachedExperiment);
            //list of codesets
            List<Codeset> codesets;
            // Merged experiments take their codesets from ExperimentUtil; otherwise the
            // experiment's own codeset collection is copied into a new list.
            if (ExperimentUtil.isMerged(attachedExperiment, session)) {
                // get merged codesets
                codesets = ExperimentUtil.getMergedCodesets(attachedExperiment, session);
            } else {
                // get codesets
                codesets = new ArrayList<>(attachedExperiment.getCodesets());
            }
            // The session is cleared again so populateCodesets loads records and probes afresh
            // through this session before it closes.
            session.clear();
            populateCodesets(codesets, session);
        } finally {
            session.close();
        }
        // The codesets list is not passed on; its only effect is the loading done by
        // populateCodesets while the session was open.
        return new ExperimentDataContainer(probeDataCubePath, geneDataCubePath, probeAlgorithmId,
                geneAlgorithmId, dataKind, attachedExperiment);
    }

    /**
     * Iterate through codesets and populate records.
     */
    private void populateCodesets(final List<Codeset> codesets, final Session session) {
        // With several codesets, every record of every codeset is fetched and each record's probe
        // is touched so it is loaded while the session is still open.
        if (codesets.size() > 1) {
            //lazy initializaiton without session issues
            for (Codeset codeset : codesets) {
                //select Codeset Records
                codeset.getId();
                for (CodesetRecord record : CodesetUtil.getCodesetRecords(codeset, session)) {
                    //select Probe
                    record.getProbe().getId();
                }
            }
        }
        // A single codeset loads probes only when it is multiplexed, walking its sample patterns;
        // a single plain codeset or an empty list loads nothing here.
        if (codesets.size() == 1 && codesets.get(0).isMultiplexedFlag()) {
            for (CodesetSamplePattern pattern : CodesetUtil.getSets(codesets.get(0), session)) {
                for (CodesetRecord record : pattern.getCodesetRecords()) {
                    //select Probe
                    record.getProbe().getId();
                }
            }
        }
    }

    @Override
    public void createDefaults() {
        // Defaults are created only when no template exists at all, so calling this again after
        // seeding changes nothing.
        if (getPipelineTemplates().isEmpty()) {
            // All three pipelines are built against this one template.
            PipelineTemplate template = new PipelineTemplate("Experiment Analysis");
            PipelineData probePipeline = new PipelineData("PROBE_ANALYSIS", "Probe Analysis", template);
            PipelineData genePipeline = new PipelineData("GENE_ANALYSIS", "Gene Analysis", template);
            PipelineData geneRationPipeline = new PipelineData("GENE_RATIO_ANALYSIS", "Gene Ratio Analysis", template);
            AlgorithmData createDataCubeAlgorithm = new AlgorithmData("createDataCubeFromLanes", "DataCube creation",
                    "com.lorrivik.services.pipeline.algorithm.CreateDataCubeFromLanesAlgorithm");
            // Each AlgorithmData object is added both to the template and to one pipeline, so the
            // same instance is reachable from both and is saved once with the template.
            template.addAlgorithm(createDataCubeAlgorithm);
            probePipeline.addAlgorithm(createDataCubeAlgorithm);
            AlgorithmData negativeBackgroundSubtractionAlgorithm = new AlgorithmData("negativeBackgroundSubtraction", "Negative background subtraction",
                    "com.lorrivik.services.pipeline.algorithm.NegativeBackgroundSubtractionAlgorithm");
            template.addAlgorithm(negativeBackgroundSubtractionAlgorithm);
            probePipeline.addAlgorithm(negativeBackgroundSubtractionAlgorithm);
            AlgorithmData blankLaneBackgroundSubtractionAlgorithm = new AlgorithmData("blankLaneBackgroundSubtraction", "BlankLane background subtraction",
                    "com.lorrivik.services.pipeline.algorithm.BlankLaneBackgroundSubtractionAlgorithm");
            template.addAlgorithm(blankLaneBackgroundSubtractionAlgorithm);
            probePipeline.addAlgorithm(blankLaneBackgroundSubtractionAlgorithm);
            // This code, together with subcodeNormalize, probeCombine, probeRatio, geneSqueeze,
            // geneCombine and geneRatio, is what getExperimentDataContainer looks for when picking
            // file paths.
            AlgorithmData changeDataCubeFromLanesToLaneSamples = new AlgorithmData("changeDataCubeFromLanesToLaneSamples", "Change dataCube from lanes to laneSamples",
                    "com.lorrivik.services.pipeline.algorithm.ChangeDataCubeFromLanesToLaneSamples");
            template.addAlgorithm(changeDataCubeFromLanesToLaneSamples);
            probePipeline.addAlgorithm(changeDataCubeFromLanesToLaneSamples);
            // The variable algorithm is reassigned for each later step; every instance has already
            // been added to the template and a pipeline before it is replaced.
            AlgorithmData algorithm = new AlgorithmData("probeNormalize", "Probe Normalization",
                    "com.lorrivik.services.pipeline.algorithm.NormalizeAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);
            algorithm = new AlgorithmData("subcodeNormalize", "Subcode Probe Normalization",
                    "com.lorrivik.services.pipeline.algorithm.SubcodeNormalizeAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);
            AlgorithmData backgroundThresholdingAlgorithm = new AlgorithmData("BackgroundThresholding", "Background thresholding",
                    "com.lorrivik.services.pipeline.algorithm.BackgroundThresholdingAlgorithm");
            template.addAlgorithm(backgroundThresholdingAlgorithm);
            probePipeline.addAlgorithm(backgroundThresholdingAlgorithm);
            algorithm = new AlgorithmData("probeCombine", "Probe Combine",
                    "com.lorrivik.services.pipeline.algorithm.CombineAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);
            algorithm = new AlgorithmData("probeRatio", "Probe Ratio",
                    "com.lorrivik.services.pipeline.algorithm.RatioAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            // The gene pipeline gets squeeze and combine, while geneRatio below goes only to the
            // gene ratio pipeline.
            algorithm = new AlgorithmData("geneSqueeze", "Gene Squeezing",
                    "com.lorrivik.services.pipeline.algorithm.GeneSqueezeAlgorithm");
            template.addAlgorithm(algorithm);
            genePipeline.addAlgorithm(algorithm);
            algorithm = new AlgorithmData("geneCombine", "Gene Combine",
                    "com.lorrivik.services.pipeline.algorithm.GeneCombineAlgorithm");
            template.addAlgorithm(algorithm);
            genePipeline.addAlgorithm(algorithm);
            algorithm = new AlgorithmData("geneRatio", "Gene Ratio",
                    "com.lorrivik.services.pipeline.algorithm.GeneRatioAlgorithm");
            template.addAlgorithm(algorithm);
            geneRationPipeline.addAlgorithm(algorithm);
            // The template and its AlgorithmData rows are saved before the three pipelines built
            // from the same AlgorithmData objects, each call running in its own
            // wrapWithTransaction.
            createPipelineTemplate(template);
            createPipeline(probePipeline);
            createPipeline(genePipeline);
            createPipeline(geneRationPipeline);
        }
    }

}
