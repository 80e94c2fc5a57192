package com.lanteno.common.utils.pipeline;

import com.lanteno.common.utils.datacube.DataCube;

/**
 * One step of a pipeline: turns a data cube into the next one.
 */
public interface Plugin {

    /** The plugin's id, unique within a pipeline. */
    String getId();

    /** The data cube this step makes from the given one. */
    DataCube execute(DataCube dataCube, PluginParams params);
}
