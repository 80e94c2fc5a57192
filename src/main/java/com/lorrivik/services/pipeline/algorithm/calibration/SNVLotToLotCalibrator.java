/*
 * Decides whether an experiment's SNV calibration uses reference samples run with codesets outside
 * the experiment, then delegates to SNVCalibratorEnhanced with that flag. Only SNV calibration
 * parameters are examined, and the scan stops at the first reference codeset missing from the
 * experiment's codesets.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;

import java.util.ArrayList;
import java.util.List;

public class SNVLotToLotCalibrator extends AbstractCalibrator {

    protected SNVLotToLotCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        List<LaneSample> laneSamples = ExperimentUtil.getLaneSamples(experiment);
        // Sorts the list returned by getLaneSamples in place before subcode samples are selected
        // from it.
        laneSamples.sort(new EntityComparator());
        List<CalibrationParameter> parameters = ExperimentUtil.getCalibrationParameters(experiment);
        boolean hasAdditionalReferenceSamples = false;
        for (CalibrationParameter parameter : parameters) {
            if (parameter.getAnalyteType() != AnalyteType.SNV) {
                continue;
            }
            String batchId = parameter.getBatchId();
            List<LaneSample> referenceLaneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
            List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(laneSamples, batchId);
            List<LaneSample> baseLaneSamples = new ArrayList<>(subcodeSamples);
            // removeAll relies on LaneSample equality to drop the reference samples from the
            // batch's subcode samples.
            baseLaneSamples.removeAll(referenceLaneSamples);

            List<Codeset> referenceCodesets = LaneUtil.getCodesets(LaneUtil.getLanesFromLaneSamples(referenceLaneSamples));
            //get experiment codeset
            List<Codeset> experimentCodeset = experiment.getCodesets();
            // A single reference codeset absent from the experiment is enough to set the flag.
            for (Codeset referenceCodeset : referenceCodesets) {
                if (!experimentCodeset.contains(referenceCodeset)) {
                    hasAdditionalReferenceSamples = true;
                    break;
                }
            }
            // Once the flag is set, the outer loop also ends, so later parameters are not checked;
            // if there is no SNV parameter, the flag stays false.
            if (hasAdditionalReferenceSamples) {
                break;
            }
        }
        return new SNVCalibratorEnhanced(experiment, hasAdditionalReferenceSamples).calibrate(dataCube);
    }
}
