package com.lanteno.common.utils.pipeline;

/**
 * The parameters a pipeline hands to one run of a plugin.
 */
public class PluginParams {
}
