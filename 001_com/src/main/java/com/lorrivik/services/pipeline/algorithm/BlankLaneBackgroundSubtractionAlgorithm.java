/*
 * Pipeline plugin that applies blank-lane and then user-defined background subtraction to a data
 * cube, and makes sure a background-subtract sheet exists afterwards.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.BackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.BlankLaneBackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.UserDefinedBackgroundSubtractor;

public class BlankLaneBackgroundSubtractionAlgorithm extends BaseAlgorithm {

    public static final String ID = "blankLaneBackgroundSubtraction";

    @Override
    public String getId() {
       return ID;
    }

    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        // Merged experiments pass through untouched, with no background sheet added.
        if (experiment.isMerged()) return dataCube;
        BackgroundSubtractor blankLaneSubtractor = new BlankLaneBackgroundSubtractor(experiment);
        BackgroundSubtractor userDefinedSubtractor = new UserDefinedBackgroundSubtractor(experiment);
        dataCube = blankLaneSubtractor.doBackgroundSubtraction(dataCube);
        // The user-defined subtractor works on the cube returned by the blank-lane subtractor, not
        // on the original.
        dataCube = userDefinedSubtractor.doBackgroundSubtraction(dataCube);
        // no subtractor produced a background sheet, so add an all-zero one
        if (dataCube.getSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName()) == null){
            // Sized to the cube's row and column counts; new float arrays are already zero-filled
            // in Java, so the loop below only restates zero.
            float[][] backgroundSubtractMatrix = new float[dataCube.getRowCount()][dataCube.getColumnCount()];
            for (int i = 0; i < backgroundSubtractMatrix.length; i++){
                for (int j = 0; j < backgroundSubtractMatrix[i].length; j++){
                    backgroundSubtractMatrix[i][j] = 0;
                }
            }
            dataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractMatrix));
        }
        return dataCube;
    }
}
