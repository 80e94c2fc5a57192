/*
 * Applies background thresholding to an experiment's data cube, choosing the thresholder from the
 * experiment's first background parameter. Merged experiments pass through untouched. An enabled
 * NegativeControlCount or ThresholdCountValue parameter selects the matching thresholder. Every
 * other case falls back to a fixed 1.0 threshold over all rows, keyed by the id column. Elapsed
 * time is logged only on the non-merged path.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.services.pipeline.algorithm.backgroundthresholding.NegativeControlCountThresholder;
import com.lorrivik.services.pipeline.algorithm.backgroundthresholding.ThresholdCountThresholder;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class BackgroundThresholdingAlgorithm extends BaseAlgorithm {

    public static final String ID = "BackgroundThresholding";

    private static final Logger LOGGER = Logger.getLogger(BackgroundThresholdingAlgorithm.class);

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(DataCube currentDataCube, PluginParams algorithmParams) {

        long startTime = System.currentTimeMillis();

        DataCube dataCube = currentDataCube;
        
        // Returns before any thresholding or timing log, so a merged experiment's cube comes back
        // exactly as passed in.
        if(ExperimentUtil.isMerged(experiment)) {
            return dataCube;
        }

        NegativeControlCountThresholder negativeControlCountThresholder = new NegativeControlCountThresholder(experiment);
        ThresholdCountThresholder thresholdCountThresholder = new ThresholdCountThresholder(experiment);

        // Only index 0 is read; any further background parameters have no effect here.
        List<BackgroundParameter> backgroundParameters = ExperimentUtil.getBackgroundParameters(experiment);
        if (backgroundParameters.isEmpty()) {
            dataCube = thresholdCountThresholder.performTresholding(dataCube, 1.0f, dataCube.getRowsInfo().getIdColumn(), dataCube.getRowCount());
        } else {
            BackgroundParameter parameter = backgroundParameters.get(0);
            BackgroundType backgroundType = parameter.getType();
            boolean enabled = parameter.isEnabled();
            if (backgroundType == BackgroundType.NegativeControlCount && enabled) {
                dataCube = negativeControlCountThresholder.doBackgroundThresholding(dataCube);
            } else if (backgroundType == BackgroundType.ThresholdCountValue && enabled) {
                dataCube = thresholdCountThresholder.doBackgroundThresholding(dataCube);
            } else {
                // Reached for a disabled parameter or any other BackgroundType, and gives the same
                // result as having no parameter at all.
                dataCube = thresholdCountThresholder.performTresholding(dataCube, 1.0f, dataCube.getRowsInfo().getIdColumn(), dataCube.getRowCount());
            }
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("BackgroundThresholdingAlgorithm.execute(DataCube dataCube)", startTime));
        return dataCube;
    }
}
