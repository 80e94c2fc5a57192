package com.lanteno.common.utils.pipeline.impl;

import com.lanteno.common.utils.pipeline.DataCubeProvider;
import com.lanteno.common.utils.pipeline.Pipeline;
import com.lanteno.common.utils.pipeline.Plugin;

import java.util.List;

/**
 * Makes pipelines.
 */
public class PipelineServiceDefault {

    /**
     * The class has no fields, so one shared instance serves every caller.
     */
    private static final PipelineServiceDefault INSTANCE = new PipelineServiceDefault();

    public static PipelineServiceDefault getInstance() {
        return INSTANCE;
    }

    /** A pipeline running the plugins in the given order over the provider's cube. */
    public Pipeline createPipeline(DataCubeProvider provider, List<Plugin> plugins) {
        // The plugins run in list order, each one getting the cube the previous one made.
        return new Pipeline(provider, plugins);
    }
}
