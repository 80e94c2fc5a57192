/*
 * Calibrates mixed lot-to-lot experiments in two passes. LotToLotCalibrator, which skips SNV rows,
 * runs first and its result replaces the input cube's default sheet. SNVLotToLotCalibrator then
 * works on that updated sheet, and its matrix is returned.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.entity.Experiment;

import static com.lorrivik.services.pipeline.algorithm.MatrixName.DEFAULT_SHEET;

public class MixedLotToLotCalibrator extends AbstractCalibrator {

    public MixedLotToLotCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        LotToLotCalibrator lotToLotCalibrator = new LotToLotCalibrator(experiment);
        SNVLotToLotCalibrator snvLotToLotCalibrator = new SNVLotToLotCalibrator(experiment);

        float[][] normalizedMatrix = lotToLotCalibrator.calibrate(dataCube);
        dataCube.addSheet(DEFAULT_SHEET.getName(), Matrix.factory(normalizedMatrix));

        return snvLotToLotCalibrator.calibrate(dataCube);
    }
}
