/*
 * Subtracts background from an experiment's data cube inside one database transaction. After the
 * experiment is reloaded in that session, a merged experiment passes through unchanged. Otherwise
 * blank-lane subtraction runs first and user-defined subtraction runs on its output. The cube then
 * always carries a background-subtraction sheet, filled with zeros when neither step added one.
 * Failures roll back and surface as a RuntimeException through the base class wrapper.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.BackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.BlankLaneBackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.UserDefinedBackgroundSubtractor;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class BlankLaneBackgroundSubtractionAlgorithm extends BaseAlgorithm {
    
    public static final String ID = "blankLaneBackgroundSubtraction";
    
    private static final Logger LOGGER = Logger.getLogger(BlankLaneBackgroundSubtractionAlgorithm.class);

    @Override
    public String getId() {
        return ID;
    }
    
    public DataCube execute(DataCube currentDataCube, PluginParams algorithmParams) {
        
        // Taken before the session is opened, so the logged time includes opening it and
        // refreshing the experiment.
        long startTime = System.currentTimeMillis();
        
        return wrapExecutionWithTransaction((Session session) -> {
            DataCube dataCube = currentDataCube;

            // reload the experiment state within this session
            session.refresh(experiment);

            // Uses the session-aware merge check, unlike the thresholding algorithm; a merged cube
            // returns without a timing log.
            if(ExperimentUtil.isMerged(experiment, session)) {
                return dataCube;
            }
            BackgroundSubtractor blankLaneSubtractor = new BlankLaneBackgroundSubtractor(experiment, session);
            BackgroundSubtractor userDefinedSubtractor = new UserDefinedBackgroundSubtractor(experiment, session);
            // Order matters: the user-defined subtractor receives the cube already processed by
            // the blank-lane subtractor.
            dataCube = blankLaneSubtractor.doBackgroundSubtraction(dataCube);
            dataCube = userDefinedSubtractor.doBackgroundSubtraction(dataCube);
            
            // add an all-zero background subtraction sheet when no subtraction produced one
            if(dataCube.getSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName()) == null) {
                // Sized from the cube's row and column counts, so the added sheet holds one zero
                // per cell.
                float[][] backgroundSubtractMatrix = new float[dataCube.getRowCount()][dataCube.getColumnCount()];
                for (int i = 0; i < backgroundSubtractMatrix.length; i++) {
                    for (int j = 0; j < backgroundSubtractMatrix[i].length; j++) {
                        backgroundSubtractMatrix[i][j] = 0.0f;
                    }
                }
                
                dataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractMatrix));
            }

            LOGGER.info(TimeMeasuringUtil.measureAndGet("BlankLaneBackgroundSubtractionAlgorithm.execute(DataCube dataCube)", startTime));
            return dataCube;
        });
    }
}
