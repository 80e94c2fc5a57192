package com.lanteno.common.utils.pipeline;

import com.lanteno.common.utils.datacube.DataCube;

/**
 * Gives a pipeline the data cube it starts from and keeps the cube each plugin makes.
 */
public interface DataCubeProvider {

    /** The cube the pipeline's first plugin gets (may be null: the first plugin makes one). */
    DataCube createDataCube(Pipeline pipeline, PipelineParams pipelineParams);

    /** Called with the cube a plugin made, before the plugin counts as executed. */
    void persistDataCube(Pipeline pipeline, Plugin plugin, DataCube dataCube, PluginParams pluginParams);
}
