/*
 * Declares, with no behaviour of its own, the pipeline operations this service offers: listing and
 * creating pipeline templates, creating pipelines from PipelineData, looking up runs and their
 * algorithm runs, and fetching an experiment's data container by data kind.
 */
package com.lorrivik.services.pipeline;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineData;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.model.entity.pipeline.PipelineTemplate;
import com.lorrivik.services.experiment.ExperimentDataContainer;

import java.util.List;

public interface PipelineDataService {

    List<PipelineTemplate> getPipelineTemplates();

    void createPipelineTemplate(PipelineTemplate template);

    void createDefaults();

    void createPipeline(PipelineData data);

    /**
     * Returns a single run for an experiment and pipeline-data pair, whereas getPipelineRuns
     * returns a list for the experiment alone.
     */
    PipelineRun getPipelineRun(Experiment experiment, PipelineData data);

    List<PipelineRun> getPipelineRuns(Experiment experiment);

    List<PipelineAlgorithmRun> getAlgorithmRuns(PipelineRun run);

    ExperimentDataContainer getExperimentDataContainer(Experiment experiment, ExperimentDataKind dataKind);
}
