/*
 * Computes per-lane quality metrics from a lane's code count array and records each value with a
 * pass/fail flag on the lane. runAllQC runs every check in a fixed order, reading control indexes
 * from CodesetRecordsQcHelper and using them as positions in codeSummary, so that helper must be
 * built from the codeset the counts belong to. A check disabled in QCParameter gets NOT_PERFORMED,
 * and a NaN result is stored as null with flag YES. Metrics are rounded to two decimals before
 * they are compared with thresholds.
 */
package com.lorrivik.services.qc.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;

import java.util.ArrayList;
import java.util.List;

public final class QcHelper {

    /**
     * Every branch sets its check's flag, so a lane always ends with all six flags set; for
     * non-CNV codesets the fragmentation and invariant values are left untouched.
     */
    public static void runAllQC(Lane lane, QCParameter qcParameter, CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
        //fov qc
        if (qcParameter.isFovQC()) {
            // The cast makes this a floating division; zero FOVs counted out of zero gives 0/0 =
            // NaN, which is flagged below.
            double fovQC = lane.getFovCounted() / (double) lane.getFovCount();
            if (Double.isNaN(fovQC)) {
                lane.setFovQC(null);
                lane.setFovQCFlag(QCFlag.YES);
            } else {
                lane.setFovQC(fovQC);
                // A fraction such as 0.7467 is compared as 0.75, so it passes a 0.75 threshold.
                boolean flagged = cutToThresholdCompare(fovQC) < qcParameter.getFovThreshold();
                lane.setFovQCFlag(QCFlag.getQCFlag(flagged));
            }
        } else {
            lane.setFovQC(null);
            lane.setFovQCFlag(QCFlag.NOT_PERFORMED);
        }
        //bindingDensity
        if (qcParameter.isDensityQC()) {
            Double density = lane.getBindingDensity();
            // A missing density counts as a pass (NO), whereas a NaN density is flagged.
            if (density == null) {
                lane.setSpotDensityQCFlag(QCFlag.NO);
            } else if (Double.isNaN(density)) {
                lane.setSpotDensityQCFlag(QCFlag.YES);
            } else {
                double compareDensity = cutToThresholdCompare(density);
                // The range is inclusive: a rounded density equal to either bound passes.
                boolean flagged = compareDensity < qcParameter.getMinDensityRange() || compareDensity > qcParameter.getMaxDensityRange();
                lane.setSpotDensityQCFlag(QCFlag.getQCFlag(flagged));
            }
        } else {
            lane.setSpotDensityQCFlag(QCFlag.NOT_PERFORMED);
        }
        //posControlQC
        if (qcParameter.isPosControlQC() && !(lane.getCodeset().isMultiplexedFlag())) {
            // Multiplexed codesets skip this check, as they also skip the detection-limit check
            // below.
            double positiveControlQC = calculatePositiveControlQC(codesetRecordsQcHelper, codeSummary);
            if (Double.isNaN(positiveControlQC)) {
                lane.setPositiveControlQC(null);
                lane.setPositiveControlQCFlag(QCFlag.YES);
            } else {
                lane.setPositiveControlQC(positiveControlQC);
                boolean flagged = cutToThresholdCompare(positiveControlQC) < qcParameter.getPosControlThreshold();
                lane.setPositiveControlQCFlag(QCFlag.getQCFlag(flagged));
            }
        } else {
            lane.setPositiveControlQC(null);
            lane.setPositiveControlQCFlag(QCFlag.NOT_PERFORMED);
        }
        //detectFMQC
        if (qcParameter.isDetectFmQC() && !(lane.getCodeset().isMultiplexedFlag())) {
            Double detectFmThreshold = qcParameter.getDetectFmThreshold();
            double fmDetection = calculateDetectFmQC(codesetRecordsQcHelper, codeSummary, detectFmThreshold);
            if (Double.isNaN(fmDetection)) {
                lane.setFmDetectionQC(null);
                lane.setFmDetectionFlag(QCFlag.YES);
            } else {
                lane.setFmDetectionQC(fmDetection);
                // Flags the lane when the detection limit is above the pos_e count; e.g. negative
                // mean 10, stdev 4 and threshold 2 give 18, which is flagged against a pos_e count
                // of 15.
                Integer posECount = codeSummary[codesetRecordsQcHelper.getPosE()];
                boolean flagged = cutToThresholdCompare(fmDetection) > posECount;
                lane.setFmDetectionFlag(QCFlag.getQCFlag(flagged));
            }
        } else {
            lane.setFmDetectionQC(null);
            lane.setFmDetectionFlag(QCFlag.NOT_PERFORMED);
        }
        //fragmentationQC && invQC
        if (CodesetType.CNV == lane.getCodesetType()) {
            if (qcParameter.isFragmentationQC()) {
                double fragmentationQC = calculateFragmentationQC(codesetRecordsQcHelper, codeSummary);
                if (Double.isNaN(fragmentationQC)) {
                    lane.setFragmentationQC(null);
                    lane.setFragmentationQCFlag(QCFlag.YES);
                } else {
                    lane.setFragmentationQC(fragmentationQC);
                    lane.setFragmentationQCFlag(QCFlag.getQCFlag(cutToThresholdCompare(fragmentationQC) < qcParameter.getFragmentationThreshold()));
                }
            } else {
                lane.setFragmentationQC(null);
                lane.setFragmentationQCFlag(QCFlag.NOT_PERFORMED);
            }
            if (qcParameter.isInvQC()) {
                double invMean = calculateInvQC(codesetRecordsQcHelper, codeSummary);
                if (Double.isNaN(invMean)) {
                    lane.setInvQC(null);
                    lane.setInvQCFlag(QCFlag.YES);
                } else {
                    lane.setInvQC(invMean);
                    lane.setInvQCFlag(QCFlag.getQCFlag(cutToThresholdCompare(invMean) < qcParameter.getInvThreshold()));
                }
            } else {
                lane.setInvQC(null);
                lane.setInvQCFlag(QCFlag.NOT_PERFORMED);
            }
        } else {
            lane.setFragmentationQCFlag(QCFlag.NOT_APPLICABLE);
            lane.setInvQCFlag(QCFlag.NOT_APPLICABLE);
        }
    }

    /**
     * Rounds half up to two decimals, e.g. 0.8467 → 84.67 → 85 → 0.85, so values differing only
     * past the second decimal compare equal.
     */
    private static double cutToThresholdCompare(double value) {
        return Math.round(value * 100) / (double) 100;
    }

    /**
     * Mean count at the invariant control indexes; with no invariant controls the division is 0/0,
     * giving NaN, which runAllQC flags.
     */
    public static double calculateInvQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
        List<Integer> invControlsIndexes = codesetRecordsQcHelper.getInvControlsIndexes();
        double invMean = 0.0;
        for (int index : invControlsIndexes) {
            double count = codeSummary[index];
            invMean += count;
        }
        invMean /= invControlsIndexes.size();

        return invMean;
    }

    /**
     * Ratio of the mean negative restriction-site count to the mean positive one, e.g. means 900
     * and 1000 give 0.9; an empty group makes the result NaN.
     */
    public static double calculateFragmentationQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
        List<Integer> negFragmentationControlsIndexes = codesetRecordsQcHelper.getNegFragmentationControlsIndexes();
        List<Integer> posFragmentationControlsIndexes = codesetRecordsQcHelper.getPosFragmentationControlsIndexes();
        //calculate negFragmentationMean
        double negFragmentationMean = 0.0;
        for (int index : negFragmentationControlsIndexes) {
            double count = codeSummary[index];
            negFragmentationMean += count;
        }
        negFragmentationMean /= negFragmentationControlsIndexes.size();
        //calculate posFragmentationMean
        double posFragmentationMean = 0.0;
        for (int index : posFragmentationControlsIndexes) {
            double count = codeSummary[index];
            posFragmentationMean += count;
        }
        posFragmentationMean /= posFragmentationControlsIndexes.size();

        return negFragmentationMean / posFragmentationMean;
    }

    /**
     * Detection limit from the negative controls: their mean plus detectFmThreshold standard
     * deviations.
     */
    public static double calculateDetectFmQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary, Double detectFmThreshold) {
        List<Integer> negControlsIndexes = codesetRecordsQcHelper.getNegControlsIndexes();
        List<Double> negCounts = new ArrayList<>();
        //calculate negMean
        double negMean = 0.0;
        for (int index : negControlsIndexes) {
            double count = codeSummary[index];
            negCounts.add(count);
            negMean += count;
        }
        negMean /= negCounts.size();
        //calculate stdev
        double stdev = 0.0;
        for (double count : negCounts) {
            stdev += (count - negMean) * (count - negMean);
        }
        // The squared deviations are divided by n − 1 only for more than two negatives; with one
        // or two the undivided sum goes into the square root.
        if (negCounts.size() > 2) {
            stdev /= (negCounts.size() - 1);
        }
        stdev = Math.sqrt(stdev);

        return negMean + detectFmThreshold * stdev;
    }

    /**
     * Squared Pearson correlation between observed positive counts and their concentrations,
     * paired by list position; counts that scale exactly with concentration give r = 1 and a
     * result of 1.0.
     */
    public static double calculatePositiveControlQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
        List<Integer> posControlsIndexes = codesetRecordsQcHelper.getPosControlsIndexes();
        List<Double> posConcentrations = codesetRecordsQcHelper.getPosConcentrations();
        double meanPosConcentration = codesetRecordsQcHelper.getMeanPosConcentration();
        //calculate meanPosCount
        double meanPosCount = 0.0;
        List<Double> posCounts = new ArrayList<>();
        for (int index : posControlsIndexes) {
            double v = codeSummary[index];
            posCounts.add(v);
            meanPosCount += v;
        }
        meanPosCount /= posCounts.size();
        //calculate r^2
        double covarianceSum = 0.0;
        double countVarianceSum = 0.0;
        double concentrationVarianceSum = 0.0;

        for (int i = 0; i < posCounts.size(); i++) {
            double x = posCounts.get(i);
            double y = posConcentrations.get(i);
            covarianceSum += (x - meanPosCount) * (y - meanPosConcentration);
            countVarianceSum += (x - meanPosCount) * (x - meanPosCount);
            concentrationVarianceSum += (y - meanPosConcentration) * (y - meanPosConcentration);
        }
        // If all counts or all concentrations are equal, the product under the root is zero and
        // 0/0 gives NaN.
        double r = covarianceSum / Math.sqrt(countVarianceSum * concentrationVarianceSum);

        return r * r;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private QcHelper() {
        // utility class
    }
}
