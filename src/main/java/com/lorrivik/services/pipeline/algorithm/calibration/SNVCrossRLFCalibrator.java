/*
 * Calibrates a data cube by reading the experiment's calibration parameters, checking them for an
 * external RLF, and handing the work to SNVCrossRLFCalibratorEnhanced built with that flag.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.List;

public class SNVCrossRLFCalibrator extends AbstractCalibrator {

    protected SNVCrossRLFCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
        boolean isExternalRLF = CalibrationParameterUtil.containsExternalRLF(calibrationParameters);

        // A fresh delegate is built on each call, so the flag follows the experiment's parameters
        // at call time, not at construction.
        SNVCrossRLFCalibratorEnhanced calibrator = new SNVCrossRLFCalibratorEnhanced(experiment, isExternalRLF);
        return calibrator.calibrate(dataCube);
    }
}
