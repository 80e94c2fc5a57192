/*
 * Single-method contract: a calibrator turns a data cube into a calibrated float matrix.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;

public interface Calibrated {

    float[][] calibrate(DataCube dataCube);
}
