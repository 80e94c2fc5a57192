/*
 * Contract for steps that remove background signal from a data cube.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction;

import com.lanteno.common.utils.datacube.DataCube;

public interface BackgroundSubtractor {

    DataCube doBackgroundSubtraction(DataCube dataCube);
}
