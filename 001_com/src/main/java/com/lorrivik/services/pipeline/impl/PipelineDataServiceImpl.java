/*
 * Saves pipeline templates and pipelines with their algorithms, reads pipeline and algorithm runs
 * through named queries, and builds an ExperimentDataContainer for one experiment and data kind.
 * Writes pass a DatabaseOperation to wrapWithTransaction, and that callback saves the parent
 * entity and then each child algorithm through the same session. Reads either use selectList or
 * selectObject with a QueryCustomizer that binds parameters, or open a session directly.
 * getExperimentDataContainer calls getPipelineRuns and populateCodesets inside its own session and
 * builds the container after that session is closed.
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

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class PipelineDataServiceImpl extends AbstractService implements PipelineDataService {

    public PipelineDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public List<PipelineTemplate> getPipelineTemplates() {
        return selectList("findPipelineTemplates");
    }

    @Override
    public void createPipelineTemplate(final PipelineTemplate template) {
        // The template is saved before its AlgorithmData children, and both DAOs use the session
        // handed to the callback.
        wrapWithTransaction(new DatabaseOperation() {

            public void run(Session session) {
                GenericDao<PipelineTemplate> templateDao = new GenericDao<PipelineTemplate>(session,
                        PipelineTemplate.class);
                GenericDao<AlgorithmData> algorithmDao = new GenericDao<AlgorithmData>(session, AlgorithmData.class);

                templateDao.save(template);

                for (AlgorithmData algorithm : template.getAlgorithms()) {
                    algorithmDao.save(algorithm);
                }
            }
        });
    }

    @Override
    public void createPipeline(final PipelineData pipeline) {
        // The order matches createPipelineTemplate: the PipelineData first, then each
        // PipelineAlgorithm from getAlgorithms.
        wrapWithTransaction(new DatabaseOperation() {

            public void run(Session session) {
                GenericDao<PipelineData> pipelineDao = new GenericDao<PipelineData>(session, PipelineData.class);
                GenericDao<PipelineAlgorithm> algorithmDao = new GenericDao<PipelineAlgorithm>(session,
                        PipelineAlgorithm.class);

                pipelineDao.save(pipeline);

                for (PipelineAlgorithm algorithm : pipeline.getAlgorithms()) {
                    algorithmDao.save(algorithm);
                }
            }
        });
    }

    @Override
    public PipelineRun getPipelineRun(final Experiment experiment, final PipelineData pipeline) {
        return (PipelineRun) selectObject("findPipelineRun", new QueryCustomizer() {

            public void setParameters(Query query) {
                query.setParameter("experiment", experiment);
                query.setParameter("pipeline", pipeline);
            }
        });
    }

    @Override
    public List<PipelineRun> getPipelineRuns(Experiment experiment) {
        // Uses its own session, which the finally block closes even when the query throws;
        // getExperimentDataContainer calls this while it holds a second, separate session.
        Session session = openSession();
        try {
            Query query = session.getNamedQuery("findPipelineRuns");

            query.setParameter("experiment", experiment);

            List<PipelineRun> runs = query.list();

            // Copies the rows and drops repeats as judged by PipelineRun.equals, keeping each
            // first occurrence in place, so [A, B, A] becomes [A, B]; the contains check makes
            // this quadratic in the row count.
            List<PipelineRun> result = new ArrayList<PipelineRun>();

            for (PipelineRun run : runs) {
                if (!result.contains(run)) {
                    result.add(run);
                }
            }

            return result;

        } finally {
            session.close();
        }
    }

    @Override
    public List<PipelineAlgorithmRun> getAlgorithmRuns(final PipelineRun pipelineRun) {
        return selectList("findPipelineAlgorithmRuns", new QueryCustomizer() {
            @Override
            public void setParameters(Query query) {
                query.setParameter("pipelineRun", pipelineRun);
            }
        });
    }

    @Override
    public ExperimentDataContainer getExperimentDataContainer(Experiment experiment, ExperimentDataKind dataKind) {
        String probeDataCubePath = null;
        String geneDataCubePath = null;

        String probeAlgorithmId = null;
        String geneAlgorithmId = null;

        Session session = openSession();
        try {
            GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
            // Reloads the experiment by id in this session so its codeset associations can be
            // navigated below; the reloaded instance is also the one the container receives.
            experiment = experimentDao.findById(experiment.getId());

            List<PipelineRun> runs = getPipelineRuns(experiment);

            for (PipelineRun run : runs) {
                // For PROBE_ANALYSIS runs the data kind selects the algorithm code: RAW matches
                // changeDataCubeFromLanesToLaneSamples, NORMALIZED matches subcodeNormalize,
                // COMBINED matches probeCombine and RATIO matches probeRatio; the first matching
                // algorithm run supplies the path and code.
                if (run.getPipeline().getCode().equals("PROBE_ANALYSIS")) {
                    for (PipelineAlgorithmRun algorithmRun : run.getAlgorithms()) {
                        if (((dataKind == ExperimentDataKind.RAW) && algorithmRun.getPipelineAlgorithm()
                                .getAlgorithm().getCode()
                                .equals("changeDataCubeFromLanesToLaneSamples"))
                                || ((dataKind == ExperimentDataKind.NORMALIZED) && algorithmRun
                                        .getPipelineAlgorithm().getAlgorithm().getCode()
                                        .equals("subcodeNormalize"))
                                || ((dataKind == ExperimentDataKind.COMBINED) && algorithmRun
                                        .getPipelineAlgorithm().getAlgorithm().getCode()
                                        .equals("probeCombine"))
                                || ((dataKind == ExperimentDataKind.RATIO) && algorithmRun.getPipelineAlgorithm()
                                        .getAlgorithm().getCode().equals("probeRatio"))) {
                            probeDataCubePath = algorithmRun.getFilePath();

                            probeAlgorithmId = algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode();
                            break;
                        }
                    }
                }
                // Gene runs map NORMALIZED to geneSqueeze, COMBINED to geneCombine and RATIO to
                // geneRatio; RAW has no gene match, so its gene path and id stay null.
                if (run.getPipeline().getCode().equals("GENE_ANALYSIS")
                        || run.getPipeline().getCode().equals("GENE_RATIO_ANALYSIS")) {
                    for (PipelineAlgorithmRun algorithmRun : run.getAlgorithms()) {
                        if (((dataKind == ExperimentDataKind.NORMALIZED) && algorithmRun.getPipelineAlgorithm()
                                .getAlgorithm().getCode().equals("geneSqueeze"))
                                || ((dataKind == ExperimentDataKind.COMBINED) && algorithmRun.getPipelineAlgorithm()
                                        .getAlgorithm().getCode().equals("geneCombine"))
                                || ((dataKind == ExperimentDataKind.RATIO) && algorithmRun.getPipelineAlgorithm()
                                        .getAlgorithm().getCode().equals("geneRatio"))) {
                            geneDataCubePath = algorithmRun.getFilePath();
                            geneAlgorithmId = algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode();
                            break;
                        }
                    }
                }

                // Stops only when both paths are set, so a later matching run overwrites an
                // earlier one; with RAW the gene path is never set and the last matching probe run
                // wins.
                if ((probeDataCubePath != null) && (geneDataCubePath != null)) {
                    break;
                }
            }

            List<Codeset> codesets;
            // eagerly populate codeset lazy associations
            if (experiment.isMerged()) {
                codesets = experiment.getMergedCodesets();
            } else {
                codesets = experiment.getCodeset();
            }

            // Must run before session.close() in the finally block, because after the close these
            // collections can no longer be loaded through this session.
            populateCodesets(codesets);

        } finally {
            session.close();
        }
        return new ExperimentDataContainer(probeDataCubePath, geneDataCubePath, probeAlgorithmId, geneAlgorithmId,
                dataKind, experiment);
    }

    private void populateCodesets(List<Codeset> codesets) {
        // Reading ids and probes forces the lazy collections to load; with more than one codeset,
        // every codeset's records and probes are loaded.
        if (codesets.size() > 1) {
            for (Codeset codeset : codesets) {
                codeset.getId();

                for (CodesetRecord record : codeset.getRecords()) {
                    record.getProbe().getId();
                }
            }
        }
        // A single codeset is walked only when it is multiplexed, and then through its sample
        // patterns' records; an empty list or a single non-multiplexed codeset is left untouched.
        if (codesets.size() == 1 && codesets.get(0).isMultiplexedFlag()) {
            for (CodesetSamplePattern pattern : codesets.get(0).getSets()) {
                for (CodesetRecord record : pattern.getCodesetRecords()) {
                    record.getProbe().getId();
                }
            }
        }
    }
}
