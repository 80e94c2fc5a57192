/*
 * Calibrates mixed cross-RLF experiments in two passes. RegularCalibrator runs first, and its
 * result replaces the input cube's default sheet so that SNVCrossRLFCalibrator works on the
 * already calibrated values. The input cube is left modified.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.entity.Experiment;

import static com.lorrivik.services.pipeline.algorithm.MatrixName.DEFAULT_SHEET;

public class MixedCrossRLFCalibrator extends AbstractCalibrator {

    public MixedCrossRLFCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        RegularCalibrator regularCalibrator = new RegularCalibrator(experiment);
        SNVCrossRLFCalibrator snvCrossRLFCalibrator = new SNVCrossRLFCalibrator(experiment);

        float[][] normalizedMatrix = regularCalibrator.calibrate(dataCube);
        dataCube.addSheet(DEFAULT_SHEET.getName(), Matrix.factory(normalizedMatrix));

        return snvCrossRLFCalibrator.calibrate(dataCube);
    }

}
