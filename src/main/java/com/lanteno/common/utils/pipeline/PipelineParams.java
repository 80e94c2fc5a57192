package com.lanteno.common.utils.pipeline;

/**
 * The parameters of one run of a pipeline.
 */
public class PipelineParams {
}
