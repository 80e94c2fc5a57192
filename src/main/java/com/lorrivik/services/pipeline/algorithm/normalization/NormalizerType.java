/*
 * Lists the normalizer variants and picks one for an experiment from its multiplex flags,
 * cross-RLF flag, first calibration parameter and analyte types.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.List;

public enum NormalizerType {
    SIMPLE,
    PLEX,
    PLEX_32,
    SNV,
    SNV_SHARED,
    CROSS_RLF,
    LOT_TO_LOT,
    PLEX_LOT_TO_LOT,
    PLEX_32_LOT_TO_LOT;

    public static NormalizerType getType(Experiment experiment) {
        List<CalibrationParameter> calibrationParameters = experiment.getCalibrationParameters();
        // Only the first calibration parameter decides lot-to-lot; a null or empty list counts as
        // not lot-to-lot.
        boolean lotToLot = calibrationParameters != null && !calibrationParameters.isEmpty() && calibrationParameters.get(0).getCalibrationType() == CalibrationType.LOT_TO_LOT;
        // Checks run in priority order: a 32-plex experiment never reaches the plain multiplexed
        // branches, multiplexing outranks cross-RLF, and cross-RLF outranks lot-to-lot, so a
        // multiplexed lot-to-lot experiment gets PLEX_LOT_TO_LOT, not LOT_TO_LOT.
        if (experiment.isMultiplexed32() && lotToLot) {
            return PLEX_32_LOT_TO_LOT;
        } else if (experiment.isMultiplexed32()) {
            return PLEX_32;
        } else if (experiment.isMultiplexed() && lotToLot) {
            return PLEX_LOT_TO_LOT;
        } else if (experiment.isMultiplexed()) {
            return PLEX;
        } else if (experiment.isCrossRLF()) {
            return CROSS_RLF;
        } else if (lotToLot) {
            return LOT_TO_LOT;
        } else if(AnalyteTypeUtil.containsExactlyOneAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV)) {
            return SNV;
        } else if(AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV)) {
            return SNV_SHARED;
        } else {
            return SIMPLE;
        }
    }
}
