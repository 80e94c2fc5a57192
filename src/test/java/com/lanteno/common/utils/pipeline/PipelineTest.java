/*
 * Runs a three-plugin pipeline whose middle plugin throws, and records every provider, plugin and
 * listener call as a string in one shared list. The expected list fixes the contract. The cube is
 * created once, and each plugin runs and has its cube persisted before its executed event. A
 * failure shows on its executed event with no persist, no later plugin runs, and the finish event
 * reports the failure at the failed plugin's index.
 */
package com.lanteno.common.utils.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.impl.PipelineAdapter;
import com.lanteno.common.utils.pipeline.impl.PipelineServiceDefault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PipelineTest {

    /**
     * Shared by the provider, the plugins and the listener so their relative order can be asserted
     * in one list; JUnit creates a new instance for each test method, so it starts empty.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    void pluginsRunInOrderEachCubeKeptBeforeItCountsAndAFailureEndsTheRun() {
        DataCubeProvider provider = new DataCubeProvider() {
            @Override
            public DataCube createDataCube(Pipeline pipeline, PipelineParams pipelineParams) {
                events.add("create");
                return new DataCube();
            }

            @Override
            public void persistDataCube(Pipeline pipeline, Plugin plugin, DataCube dataCube, PluginParams pluginParams) {
                events.add("persist " + plugin.getId());
            }
        };
        Pipeline pipeline = PipelineServiceDefault.getInstance().createPipeline(provider,
                Arrays.asList(plugin("a", false), plugin("b", true), plugin("c", false)));
        pipeline.setPipelineEvent(new PipelineAdapter() {
            @Override
            public void algorithmExecuted(Pipeline pipeline, Plugin algorithm, DataCube dataCube, PluginParams params, Throwable throwable) {
                events.add("executed " + algorithm.getId() + (throwable == null ? "" : " failed"));
            }

            @Override
            public void pipelineRunFinished(Pipeline pipeline, DataCube dataCube, PipelineParams params, Throwable throwable) {
                events.add("finished" + (throwable == null ? "" : " failed") + " at " + pipeline.getCurrentAlgorithmIndex());
            }
        });

        pipeline.run();

        // Plugin c never appears and b is never persisted; the final 1 is the zero-based index of
        // b.
        assertEquals(Arrays.asList("create", "run a", "persist a", "executed a", "run b", "executed b failed", "finished failed at 1"),
                events);
    }

    /**
     * The plugin records its run before it decides to fail, so the failing plugin still shows a
     * run event.
     */
    private Plugin plugin(String id, boolean fails) {
        return new Plugin() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public DataCube execute(DataCube dataCube, PluginParams params) {
                events.add("run " + id);
                if (fails) {
                    throw new IllegalStateException(id);
                }
                return dataCube;
            }
        };
    }
}
