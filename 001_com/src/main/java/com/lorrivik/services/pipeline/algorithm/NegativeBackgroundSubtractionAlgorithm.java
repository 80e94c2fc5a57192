/*
 * Applies negative background subtraction to the cube through NegativeBackgroundSubtractor, except
 * for merged experiments, whose cube passes through unchanged.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.BackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.NegativeBackgroundSubtractor;

public class NegativeBackgroundSubtractionAlgorithm extends BaseAlgorithm {

    public static final String ID = "negativeBackgroundSubtraction";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        // Merged experiments skip subtraction, and the same cube object is returned.
        if (experiment.isMerged()) {
            return dataCube;
        }
        // A new subtractor is built for each call from the current experiment, and its result
        // replaces the input cube.
        BackgroundSubtractor subtractor = new NegativeBackgroundSubtractor(experiment);
        return subtractor.doBackgroundSubtraction(dataCube);
    }
}
