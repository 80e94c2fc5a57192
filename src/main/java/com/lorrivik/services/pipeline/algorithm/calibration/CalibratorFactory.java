/*
 * Chooses the Calibrated implementation for an experiment from its multiplexing, cross-RLF, SNV
 * and lot-to-lot flags. The checks run in a fixed priority order and the first match wins, so
 * multiplexed32 outranks multiplexed, which outranks cross-RLF, which outranks lot-to-lot. If no
 * branch matches, a RuntimeException is thrown.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;

import java.util.List;

import static com.lorrivik.model.CalibrationType.LOT_TO_LOT;
import static com.lorrivik.services.util.AnalyteTypeUtil.containsAnyAnalyteType;
import static com.lorrivik.services.util.AnalyteTypeUtil.containsExactlyOneAnalyteType;
import static com.lorrivik.services.util.CalibrationParameterUtil.containsExternalRLF;
import static com.lorrivik.services.util.ExperimentUtil.getAnalyteTypes;
import static com.lorrivik.services.util.ExperimentUtil.getCalibrationParameters;

public class CalibratorFactory {

    public Calibrated getCalibrator(Experiment experiment) {

        List<CalibrationParameter> parameters = getCalibrationParameters(experiment);

        boolean multiplexed = experiment.isMultiplexed();
        boolean multiplexed32 = experiment.isMultiplexed32();
        boolean crossRLF = experiment.isCrossRLF();
        boolean onlySNV = containsExactlyOneAnalyteType(getAnalyteTypes(experiment), AnalyteType.SNV);
        boolean hasSNV = containsAnyAnalyteType(getAnalyteTypes(experiment), AnalyteType.SNV);
        // Only the first calibration parameter's type decides lot-to-lot mode, and the list must
        // not be empty or get(0) throws.
        boolean isLotTolot = parameters.get(0).getCalibrationType() == LOT_TO_LOT;
        boolean containsExternalRLF = containsExternalRLF(parameters);

        if (multiplexed32 && isLotTolot) {
            return new Multiplexed32LotToLotCalibrator(experiment);
        }

        if (multiplexed32) {
            return new Multiplexed32Calibrator(experiment);
        }

        if (multiplexed && isLotTolot) {
            return new MultiplexedLotToLotCalibrator(experiment);
        }

        // A multiplexed experiment without lot-to-lot calibration uses RegularCalibrator whatever
        // its analyte types.
        if (multiplexed) {
            return new RegularCalibrator(experiment);
        }

        // onlySNV implies hasSNV, so the SNV-only check must come first. For example, a cross-RLF
        // experiment with SNV plus another analyte type fails this check and reaches
        // MixedCrossRLFCalibrator.
        if (crossRLF && onlySNV) {
            return new SNVCrossRLFCalibratorEnhanced(experiment, containsExternalRLF);
        }

        if (crossRLF && hasSNV) {
            return new MixedCrossRLFCalibrator(experiment);
        }

        if (crossRLF) {
            return new RegularCalibrator(experiment);
        }

        if (isLotTolot && onlySNV) {
            return new SNVCalibratorEnhanced(experiment, containsExternalRLF);
        }

        if (isLotTolot && hasSNV) {
            return new MixedLotToLotCalibrator(experiment);
        }

        if (isLotTolot) {
            return new LotToLotCalibrator(experiment);
        }

        if (hasSNV) {
            return new SNVCalibratorEnhanced(experiment, containsExternalRLF);
        }

        // Reached only by experiments that are neither multiplexed nor cross-RLF, not lot-to-lot,
        // and have no SNV analyte.
        throw new RuntimeException("There is no Calibrator");

    }

}
