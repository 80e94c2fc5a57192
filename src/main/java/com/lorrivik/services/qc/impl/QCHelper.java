/*
 * Static QC calculations over a lane's code summary, an int array of counts addressed by control
 * positions that CodesetHelper supplies per analyte type. runAllQC passes each QCDetails to the
 * performers the factory returns for its analyte type, with the shared lane, helper and summary.
 * The calculate methods turn groups of control counts into means, ratios, a squared correlation,
 * or a cutoff of mean plus threshold deviations. calculateQC skips indexes of -1, and the lane
 * temperature ratios return NaN when any index they need is -1.
 */
package com.lorrivik.services.qc.impl;

import com.google.common.math.DoubleMath;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.helper.CodesetHelper;
import com.lorrivik.services.qc.performer.QCPerformer;
import com.lorrivik.services.qc.performer.QCPerformersFactory;

import java.util.ArrayList;
import java.util.List;

public final class QCHelper {

    public static void runAllQC(Lane lane, List<QCDetails> qcDetailsList, CodesetHelper codesetHelper, int[] codeSummary) {
        QCPerformersFactory performersFactory = new QCPerformersFactory();
        // A new factory is built on each call, and one QCDetails may map to several performers,
        // all of which receive the same lane, helper and code summary.
        for (QCDetails qcDetails : qcDetailsList) {
            for (QCPerformer qcPerformer : performersFactory.getQcPerformers(qcDetails.getAnalyteType())) {
                qcPerformer.perform(lane, qcDetails, codesetHelper, codeSummary);
            }
        }
    }

    /**
     * Rounds half-up to two decimals: 0.12345 becomes 12.345, rounds to 12 and returns 0.12, while
     * 0.125 gives 12.5, rounds to 13 and returns 0.13.
     */
    public static double cutToThreshold(double value) {
        return (double) Math.round(value * 100) / 100;
    }

    /**
     * Mean of the counts at the analyte's inv control indexes, e.g. counts 100 and 300 give 200;
     * an empty index list divides 0 by 0 and returns NaN.
     */
    public static double calculateInvQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary) {
        List<Integer> invControlsIndexes = codesetHelper.getInvControlsIndexes(analyteType);
        double invMean = 0;
        for (int index : invControlsIndexes) {
            invMean += codeSummary[index];
        }

        invMean = invMean / invControlsIndexes.size();

        return invMean;
    }

    /**
     * Ratio of the mean negative fragmentation count to the mean positive one, e.g. negatives 20
     * and 40 (mean 30) over positives 200 and 400 (mean 300) give 0.1.
     */
    public static double calculateFragmentationQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary) {
        List<Integer> negFragmentationControlsIndexes = codesetHelper.getNegFragmentationControlsIndexes(analyteType);
        List<Integer> posFragmentationControlsIndexes = codesetHelper.getPosFragmentationControlsIndexes(analyteType);
        double negFragmentationMean = 0;
        for (int index : negFragmentationControlsIndexes) {
            negFragmentationMean += codeSummary[index];
        }

        negFragmentationMean = negFragmentationMean / negFragmentationControlsIndexes.size();

        double posFragmentationMean = 0;
        for (int index : posFragmentationControlsIndexes) {
            posFragmentationMean += codeSummary[index];
        }

        posFragmentationMean = posFragmentationMean / posFragmentationControlsIndexes.size();

        return negFragmentationMean / posFragmentationMean;
    }

    public static double calculateDetectFmQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary, Double detectFmThreshold) {
        // When the analyte type has no negative controls of its own, the SYSTEM negative controls
        // set the cutoff instead.
        if (codesetHelper.getNegControlsIndexes(analyteType).isEmpty()) {
            return calculateQC(codesetHelper.getNegControlsIndexes(AnalyteType.SYSTEM), codeSummary, detectFmThreshold);

        }

        return calculateQC(codesetHelper.getNegControlsIndexes(analyteType), codeSummary, detectFmThreshold);
    }

    /**
     * Squared correlation between log2 of the positive control counts and the positive
     * concentrations, paired by list position, so the concentration list must hold at least as
     * many entries as there are positive control indexes.
     */
    public static double calculatePositiveControlQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary) {

        List<Integer> posControlsIndexes = codesetHelper.getPosControlsIndexes(analyteType);
        List<Double> posConcentrations = codesetHelper.getPosConcentrations(analyteType);
        double meanPosConcentration = codesetHelper.getMeanPosConcentration(analyteType);

        double meanPosCount = 0;
        List<Double> posCounts = new ArrayList<>();
        for (int index : posControlsIndexes) {
            double v = DoubleMath.log2(codeSummary[index]);
            posCounts.add(v);
            meanPosCount += v;
        }

        meanPosCount = meanPosCount / posCounts.size();

        double covarianceSum = 0;
        double countVarianceSum = 0;
        double concentrationVarianceSum = 0;

        for (int i = 0; i < posCounts.size(); i++) {
            double x = posCounts.get(i);
            double y = posConcentrations.get(i);
            covarianceSum += (x - meanPosCount) * (y - meanPosConcentration);
            countVarianceSum += (x - meanPosCount) * (x - meanPosCount);
            concentrationVarianceSum += (y - meanPosConcentration) * (y - meanPosConcentration);
        }

        // Pearson r from the summed cross and squared deviations; if either series is constant,
        // both the covariance and the denominator are 0 and the result is NaN.
        double r = covarianceSum / Math.sqrt(countVarianceSum * concentrationVarianceSum);

        return r * r;
    }

    /**
     * The ligation cutoff uses the SYSTEM negative controls whatever analyte type is being
     * checked.
     */
    public static double calculateLigationQC(CodesetHelper codesetHelper, int[] codeSummary, double threshold){
        return calculateQC(codesetHelper.getNegControlsIndexes(AnalyteType.SYSTEM), codeSummary, threshold);
    }

    public static double calculateCarryOverUDGQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary, double carryOverUDGThreshold){
        return calculateQC(codesetHelper.getSNVNegControlsIndexes(analyteType), codeSummary, carryOverUDGThreshold);
    }


    public static double calculateAmpControlPCRQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary, double ampControlThreshold){
        return calculateQC(getSNVNegBDEFControlsIndexes(codesetHelper, analyteType), codeSummary, ampControlThreshold);
    }

    public static double calculateSampleAmpINPUTQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary, double sampleAmpThreshold){
        return calculateQC(getSNVNegBDEFControlsIndexes(codesetHelper, analyteType), codeSummary, sampleAmpThreshold);
    }

    /**
     * Positions of negative controls B, D, E and F, in that order; any entry equal to -1 is
     * skipped later by calculateQC.
     */
    private static List<Integer> getSNVNegBDEFControlsIndexes(CodesetHelper codesetHelper, AnalyteType analyteType){
        ArrayList<Integer> result = new ArrayList<>();
        result.add(codesetHelper.getNegB(analyteType));
        result.add(codesetHelper.getNegD(analyteType));
        result.add(codesetHelper.getNegE(analyteType));
        result.add(codesetHelper.getNegF(analyteType));

        return result;
    }


    /**
     * Ratio of the PosA count to the PosB plus PosC counts, e.g. 300 / (100 + 200) = 1.0; the sum
     * is taken in int before the division is done in double.
     */
    public static double calculateLaneTemperaturePosAQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary){
        final int posAIndex = codesetHelper.getPosA(analyteType);
        final int posBIndex = codesetHelper.getPosB(analyteType);
        final int posCIndex = codesetHelper.getPosC(analyteType);
        if (posAIndex == -1 || posBIndex == -1 || posCIndex == -1) {
            return Double.NaN;
        } else {
            return (double)codeSummary[posAIndex] / (codeSummary[posBIndex] + codeSummary[posCIndex]);
        }
    }

    /**
     * Ratio of the PosD count to the sum of the NegA to NegD counts, e.g. 80 / (10 + 10 + 10 + 10)
     * = 2.0.
     */
    public static double calculateLaneTemperaturePosDQC(AnalyteType analyteType, CodesetHelper codesetHelper, int[] codeSummary){
        final int posDIndex = codesetHelper.getPosD(analyteType);

        final int negAIndex = codesetHelper.getNegA(analyteType);
        final int negBIndex = codesetHelper.getNegB(analyteType);
        final int negCIndex = codesetHelper.getNegC(analyteType);
        final int negDIndex = codesetHelper.getNegD(analyteType);
        if (posDIndex == -1 || negAIndex == -1 || negBIndex == -1 || negCIndex == -1 || negDIndex == -1) {
            return Double.NaN;
        } else {
            return (double)codeSummary[posDIndex] / (codeSummary[negAIndex] + codeSummary[negBIndex] + codeSummary[negCIndex] + codeSummary[negDIndex]);
        }
    }

    /**
     * Cutoff of mean plus threshold standard deviations over the control counts. Example: counts
     * 10, 12 and 14 give mean 12 and summed squared deviations 8; with more than two counts that
     * becomes 8 / 2 = 4, so the deviation is 2 and a threshold of 3 yields 18.
     */
    private static double calculateQC(List<Integer> controlIndexes, int[] codeSummary, double threshold) {
        List<Double> counts = new ArrayList<>();
        double mean = 0;
        for (int index : controlIndexes) {
            if (index == -1){
                continue;
            }
            double count = codeSummary[index];
            counts.add(count);
            mean += count;
        }

        // With no usable indexes this divides 0 by 0, so the mean and the returned cutoff are NaN.
        mean = mean / counts.size();

        double stdev = 0;
        for (double count : counts) {
            stdev += (count - mean) * (count - mean);
        }

        // With one or two counts, the summed squared deviations are used undivided as the
        // variance.
        if (counts.size() > 2) {
            stdev = stdev / (counts.size() - 1);
        }
        // Flooring the variance at 4 keeps the deviation at least 2, e.g. counts 5, 5, 5 with a
        // threshold of 3 still give 5 + 3 × 2 = 11.
        if (stdev < 4) {
            stdev = 4;
        }
        stdev = Math.sqrt(stdev);

        return mean + threshold * stdev;
    }

    private QCHelper() {
    }
}
