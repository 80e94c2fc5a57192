/*
 * Declares pipeline data access: listing and creating pipeline templates, creating pipelines,
 * looking up an experiment's pipeline runs and their algorithm runs, and fetching an experiment's
 * data container for one data kind.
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

    void createPipelineTemplate(final PipelineTemplate pipelineTemplate);

    void createPipeline(final PipelineData pipeline);

    /**
     * Looks up the run of one pipeline within one experiment.
     */
    PipelineRun getPipelineRun(Experiment experiment, PipelineData pipeline);

    List<PipelineRun> getPipelineRuns(Experiment experiment);

    List<PipelineAlgorithmRun> getAlgorithmRuns(PipelineRun pipeline);

    ExperimentDataContainer getExperimentDataContainer(Experiment experiment, final ExperimentDataKind experimentDataKind);

}
