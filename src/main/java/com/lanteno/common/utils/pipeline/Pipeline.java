package com.lanteno.common.utils.pipeline;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.impl.PipelineAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs plugins in order over a data cube: the provider gives the starting cube, each plugin
 * makes the next cube from the one before, and the provider keeps each plugin's cube. The run
 * stops at the first plugin that fails; the listener hears of the run and of every plugin.
 */
public class Pipeline {

    private static final Logger LOG = Logger.getLogger(Pipeline.class);

    private final DataCubeProvider provider;
    private final List<Plugin> plugins;
    /**
     * A listener that does nothing, so events can be fired without a null check until
     * setPipelineEvent is called.
     */
    private PipelineAdapter pipelineEvent = new PipelineAdapter() {
    };
    private int currentAlgorithmIndex;

    public Pipeline(DataCubeProvider provider, List<Plugin> plugins) {
        this.provider = provider;
        // The plugin list is copied; later changes to the caller's list don't reach this pipeline.
        this.plugins = new ArrayList<Plugin>(plugins);
    }

    public void setPipelineEvent(PipelineAdapter pipelineEvent) {
        this.pipelineEvent = pipelineEvent;
    }

    /** The index of the plugin being run (or run last). */
    public int getCurrentAlgorithmIndex() {
        return currentAlgorithmIndex;
    }

    public int algorithmsCount() {
        return plugins.size();
    }

    /**
     * Runs the plugins; a failure ends the run (reported to the listener and logged), it is not
     * thrown on.
     */
    public void run() {
        PipelineParams pipelineParams = new PipelineParams();
        DataCube dataCube = null;
        Throwable failure = null;
        try {
            // A failure here ends the run before pipelineRunStarted is called; pipelineRunFinished
            // still gets it.
            dataCube = provider.createDataCube(this, pipelineParams);
            pipelineEvent.pipelineRunStarted(this, dataCube, pipelineParams);
            // After a full run the index equals the plugin count.
            for (currentAlgorithmIndex = 0; currentAlgorithmIndex < plugins.size(); currentAlgorithmIndex++) {
                Plugin plugin = plugins.get(currentAlgorithmIndex);
                PluginParams pluginParams = new PluginParams();
                pipelineEvent.algorithmAboutExecute(this, plugin, dataCube, pluginParams);
                try {
                    dataCube = plugin.execute(dataCube, pluginParams);
                    // If execute throws, dataCube still holds the input cube; if persisting
                    // throws, it holds the new one.
                    provider.persistDataCube(this, plugin, dataCube, pluginParams);
                } catch (RuntimeException e) {
                    pipelineEvent.algorithmExecuted(this, plugin, dataCube, pluginParams, e);
                    throw e;
                }
                pipelineEvent.algorithmExecuted(this, plugin, dataCube, pluginParams, null);
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; an Error leaves run without pipelineRunFinished
            // being called.
            LOG.error("Pipeline stopped at plugin " + currentAlgorithmIndex, e);
            failure = e;
        }
        pipelineEvent.pipelineRunFinished(this, dataCube, pipelineParams, failure);
    }
}
