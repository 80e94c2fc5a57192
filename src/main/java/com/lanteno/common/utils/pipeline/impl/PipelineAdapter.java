package com.lanteno.common.utils.pipeline.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.Pipeline;
import com.lanteno.common.utils.pipeline.PipelineParams;
import com.lanteno.common.utils.pipeline.Plugin;
import com.lanteno.common.utils.pipeline.PluginParams;

/**
 * Hears the events of a pipeline run; each does nothing unless overridden.
 */
public abstract class PipelineAdapter {

    /**
     * Called once the provider has made the cube (possibly null), before the first plugin.
     */
    public void pipelineRunStarted(Pipeline pipeline, DataCube dataCube, PipelineParams pipelineParams) {
    }

    /** The throwable that stopped the run, or null when every plugin was executed. */
    public void pipelineRunFinished(Pipeline pipeline, DataCube dataCube, PipelineParams pipelineParams, Throwable throwable) {
    }

    /**
     * Called before each plugin with the cube it will get; a RuntimeException thrown here ends the
     * run.
     */
    public void algorithmAboutExecute(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams pluginParams) {
    }

    /** The throwable the plugin (or keeping its cube) ended with, or null. */
    public void algorithmExecuted(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams pluginParams, Throwable throwable) {
    }

    public void algorithmProgress(Pipeline pipeline, Plugin algorithm, float progress) {
    }
}
