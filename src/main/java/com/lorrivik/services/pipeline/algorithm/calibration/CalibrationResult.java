/*
 * Per-row calibration figures for one calibration parameter; Lombok generates getters, setters, a
 * builder and both constructors.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.LaneSample;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CalibrationResult {

    /**
     * One entry per matrix row; LotToLotCalibrator fills only averages and calibrationType.
     */
    private float[] averages;

    private float[] geomeans;

    private CalibrationType calibrationType;

    private List<LaneSample> referenceLaneSamples;


}
