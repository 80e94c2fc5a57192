/*
 * Chooses which calibration parameters panel the experiment design wizard shows. The choice rests
 * on the experiment's multiplexing, cross-RLF and SNV analyte flags and on whether lot-to-lot
 * calibration is available. The checks run in a fixed priority, so earlier experiment kinds win
 * over later ones, and an experiment matching none of them is rejected with an exception.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;

public class CalibrationParametersPanelFactory {

    /**
     * Priority order is 32-plex multiplexing, then multiplexing, then cross-RLF, then lot-to-lot,
     * then SNV alone. For example, a cross-RLF experiment with only SNV analytes and lot-to-lot
     * available gets the SNV cross-RLF panel, because cross-RLF is tested before lot-to-lot.
     */
    public AbstractCalibrationParametersPanel getCalibrationParametersPanel(ExperimentDesignModel model) {
        Experiment experiment = model.getExperiment();
        boolean isMultiplexed = experiment.isMultiplexed();
        boolean isMultiplexed32 = experiment.isMultiplexed32();
        boolean isCrossRLF = experiment.isCrossRLF();
        // onlySNV means SNV is the single analyte type and snvExists means SNV is among them; an
        // SNV-only experiment satisfies both, so the onlySNV branches must come first.
        boolean onlySNV = AnalyteTypeUtil
                .containsExactlyOneAnalyteType(ExperimentUtil.getAnalyteTypes(experiment) ,AnalyteType.SNV);
        boolean snvExists = AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV);
        boolean lotToLot = model.isLotToLotCalibrationAvailable();

        if (isMultiplexed32 && lotToLot) {
            return new Multiplexed32LotToLotCalibrationParametersPanel(model);
        } else if (isMultiplexed32) {
            return new Multiplexed32CalibrationParametersPanel(model);
        } else if (isMultiplexed && lotToLot) {
            return new MultiplexedLotToLotCalibrationParameterPanel(model);
        } else if (isMultiplexed) {
            return new MultiplexedCalibrationParameterPanel(model);
        } else if (isCrossRLF && onlySNV) {
            return new SNVCrossRLFCalibrationParameterPanel(model);
        } else if (isCrossRLF && snvExists) {
            return new MixedCrossRLFCalibrationParameterPanel(model);
        } else if (isCrossRLF) {
            return new CrossRLFCalibrationParameterPanel(model);
        } else if (lotToLot && onlySNV) {
            return new SNVLotToLotCalibrationParameterPanel(model);
        } else if (lotToLot && snvExists) {
            return new MixedLotToLotCalibrationParameterPanel(model);
        } else if (lotToLot) {
            return new LotToLotCalibrationParameterPanel(model);
        } else if (snvExists) {
            return new SNVCalibrationParameterPanel(model);
        } else {
            // Reached by an experiment that is neither multiplexed nor cross-RLF, has no
            // lot-to-lot calibration available and contains no SNV analytes.
            throw new RuntimeException("There is no Calibration Parameters Panel for current model: " + model.toString());
        }
    }
}
