/*
 * Runs negative background subtraction on a data cube inside a transaction, handing the work to a
 * NegativeBackgroundSubtractor built for the current experiment and session.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.BackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.NegativeBackgroundSubtractor;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import org.apache.log4j.Logger;

public class NegativeBackgroundSubtractionAlgorithm extends BaseAlgorithm {
  public static final String ID = "negativeBackgroundSubtraction";
  private final static Logger LOGGER = Logger.getLogger(NegativeBackgroundSubtractionAlgorithm.class);

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
    long startTime = System.currentTimeMillis();
    return wrapExecutionWithTransaction(session -> {
      session.refresh(experiment);
      // A merged experiment gets the input cube back unchanged, with no subtraction and no timing
      // log.
      if (ExperimentUtil.isMerged(experiment, session)) {
        return dataCube;
      }

      BackgroundSubtractor subtractor = new NegativeBackgroundSubtractor(experiment, session);

      // The time is logged before doBackgroundSubtraction runs, so the logged figure covers only
      // the refresh, the merge check and the subtractor setup.
      LOGGER.info(TimeMeasuringUtil.measureAndGet("NegativeBackgroundSubtractionAlgorithm.execute(DataCube dataCube)", startTime));

      return subtractor.doBackgroundSubtraction(dataCube);
    });
  }
}
