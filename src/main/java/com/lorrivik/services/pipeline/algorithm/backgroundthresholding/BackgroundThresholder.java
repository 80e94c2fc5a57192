package com.lorrivik.services.pipeline.algorithm.backgroundthresholding;

import com.lanteno.common.utils.datacube.DataCube;

/**
 * Background Thresholder interface of certain algorithms.
 * Contains only one method to do background thresholding.
 */
public interface BackgroundThresholder {
    /**
     * Does background thresholding for the experiment of the implemented algorithm.
     *
     * @param dataCube Data cube to do thresholding on
     * @return Data Cube after processing
     */
    DataCube doBackgroundThresholding(DataCube dataCube);
}
