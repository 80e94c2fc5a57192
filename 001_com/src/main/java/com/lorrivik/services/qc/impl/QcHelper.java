/*
 * Computes per-lane QC metrics from the lane's count array and the control groups of a
 * CodesetRecordsQcHelper, then writes each value and its flag onto the Lane. runAllQC compares
 * each enabled metric with its QCParameter threshold after rounding to two decimals. A disabled
 * metric is marked NOT_PERFORMED, and a NaN result is stored as null with flag YES. Fragmentation
 * and invariant checks run only for CNV lanes. The calculate methods depend only on their
 * arguments.
 */
package com.lorrivik.services.qc.impl;

import com.google.common.math.DoubleMath;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;

import java.util.ArrayList;
import java.util.List;

public final class QcHelper {
	public static void runAllQC(Lane lane, QCParameter qcParameter, CodesetRecordsQcHelper codesetRecordsQcHelper,
	                             int[] codeSummary) {
		if (qcParameter.isFovQC()) {
			// Example: 270 of 280 fields gives 0.964, compared as 0.96; zero of zero fields gives
			// NaN.
			double fovQC = (double) lane.getFovCounted() / (double) lane.getFovCount();
			if (Double.isNaN(fovQC)) {
				lane.setFovQC(null);
				lane.setFovQCFlag(QCFlag.YES);
			} else {
				lane.setFovQC(fovQC);
				boolean flagged = cutToThresholdCompare(fovQC) < qcParameter.getFovThreshold();
				lane.setFovQCFlag(QCFlag.getQCFlag(flagged));
			}
		} else {
			lane.setFovQC(null);
			lane.setFovQCFlag(QCFlag.NOT_PERFORMED);
		}

		if (qcParameter.isDensityQC()) {
			Double density = lane.getBindingDensity();
			// A missing density counts as not flagged, while NaN is flagged.
			if (density == null) {
				lane.setSpotDensityQCFlag(QCFlag.NO);
			} else if (Double.isNaN(density)) {
				lane.setSpotDensityQCFlag(QCFlag.YES);
			} else {
				double compareDensity = cutToThresholdCompare(density);
				// Both bounds are inclusive, so a rounded density equal to either bound passes.
				boolean flagged = compareDensity < qcParameter.getMinDensityRange() ||
						compareDensity > qcParameter.getMaxDensityRange();
				lane.setSpotDensityQCFlag(QCFlag.getQCFlag(flagged));
			}
		} else {
			lane.setSpotDensityQCFlag(QCFlag.NOT_PERFORMED);
		}

		if (qcParameter.isPosControlQC()) {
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

		if (qcParameter.isDetectFmQC()) {
			Double detectFmThreshold = qcParameter.getDetectFmThreshold();
			double fmDetection = calculateDetectFmQC(codesetRecordsQcHelper, codeSummary, detectFmThreshold);
			if (Double.isNaN(fmDetection)) {
				lane.setFmDetectionQC(null);
				lane.setFmDetectionFlag(QCFlag.YES);
			} else {
				lane.setFmDetectionQC(fmDetection);
				// The limit is compared with this lane's count for the pos_e probe and flags when
				// it reaches it, e.g. a limit of 16.0 against a count of 15; with no pos_e probe,
				// index 0 is read.
				Integer posECount = codeSummary[codesetRecordsQcHelper.getPosE()];
				boolean flagged = cutToThresholdCompare(fmDetection) >= posECount;
				lane.setFmDetectionFlag(QCFlag.getQCFlag(flagged));
			}
		} else {
			lane.setFmDetectionQC(null);
			lane.setFmDetectionFlag(QCFlag.NOT_PERFORMED);
		}


		// For other codeset types only the two flags are set; the fragmentation and invariant
		// values are left untouched.
		if (CodesetType.CNV == lane.getCodesetType()) {
			if (qcParameter.isFragmentationQC()) {
				double fragmentationQC = calculateFragmentationQC(codesetRecordsQcHelper, codeSummary);
				if (Double.isNaN(fragmentationQC)) {
					lane.setFragmentationQC(null);
					lane.setFragmentationQCFlag(QCFlag.YES);
				} else {
					lane.setFragmentationQC(fragmentationQC);
					lane.setFragmentationQCFlag(QCFlag.getQCFlag(
							cutToThresholdCompare(fragmentationQC) < qcParameter.getFragmentationThreshold()));
				}
			} else{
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

	private static double cutToThresholdCompare(double value) {
		// Rounds half up to two decimals, e.g. 0.756 becomes 75.6, then 76, then 0.76; the stored
		// values keep full precision.
		return ((double) Math.round(value * 100)) / 100;
	}

	/**
	 * Calculates {@code Inv_i_Mean}.
	 *
	 * @param codesetRecordsQcHelper a helper for codeset records
	 * @param codeSummary            counts indexed by codeset record order number
	 *
	 * @return mean count of the invariant controls
	 */
	public static double calculateInvQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
		List<Integer> invControlsIndexes = codesetRecordsQcHelper.getInvControlsIndexes();
		double invMean = 0;
		for (int index : invControlsIndexes) {
			double count = codeSummary[index];
			invMean += count;
		}
		// With no invariant controls this is 0/0, so the result is NaN and runAllQC flags the
		// lane.
		invMean /= invControlsIndexes.size();

		return invMean;
	}

	/**
	 * Calculates {@code FC}.
	 *
	 * @param codesetRecordsQcHelper a helper for codeset records
	 * @param codeSummary            counts indexed by codeset record order number
	 *
	 * @return fragmentation control
	 */
	public static double calculateFragmentationQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
		List<Integer> negFragmentationControlsIndexes = codesetRecordsQcHelper.getNegFragmentationControlsIndexes();
		List<Integer> posFragmentationControlsIndexes = codesetRecordsQcHelper.getPosFragmentationControlsIndexes();

		double negFragmentationMean = 0;
		for (int index : negFragmentationControlsIndexes) {
			double count = codeSummary[index];
			negFragmentationMean += count;
		}
		negFragmentationMean /= negFragmentationControlsIndexes.size();

		double posFragmentationMean = 0;
		for (int index : posFragmentationControlsIndexes) {
			double count = codeSummary[index];
			posFragmentationMean += count;
		}
		posFragmentationMean /= posFragmentationControlsIndexes.size();
		// Example: negative-group counts 100 and 300 average 200 and a positive-group count of 50
		// averages 50, giving 4.0; an empty group gives NaN.
		return negFragmentationMean / posFragmentationMean;
	}

	/**
	 * Calculates {@code Limit_of_Detection}.
	 *
	 * @param codesetRecordsQcHelper a helper for codeset records
	 * @param codeSummary            counts indexed by codeset record order number
	 * @param detectFmThreshold      analyze threshold
	 *
	 * @return limit of detection
	 */
	public static double calculateDetectFmQC(CodesetRecordsQcHelper codesetRecordsQcHelper,
	                                           int[] codeSummary, Double detectFmThreshold) {
		List<Integer> negControlsIndexes = codesetRecordsQcHelper.getNegControlsIndexes();
		List<Double> negCounts = new ArrayList<>();
		double negMean = 0;
		for (int index : negControlsIndexes) {
			double count = codeSummary[index];
			negCounts.add(count);
			negMean += count;
		}
		negMean /= negCounts.size();

		double stdev = 0;
		for (double count : negCounts) {
			stdev += (count - negMean) * (count - negMean);
		}
		// The sum of squares is divided by n - 1 only for three or more controls; with one or two
		// it is used undivided.
		if (negCounts.size() > 2) {
			stdev /= (negCounts.size() - 1);
		}
		// Flooring the variance at 4 keeps the deviation at least 2. Counts 10, 12 and 14 give
		// mean 12, squares 8, variance 4 and deviation 2, so a threshold of 2 gives 16.
		if (stdev < 4) {
			stdev = 4;
		}
		stdev = Math.sqrt(stdev);

		// With no negative controls the mean is NaN, so the result is NaN.
		return negMean + detectFmThreshold * stdev;
	}

	/**
	 * Calculates the squared correlation between the log2 positive control counts
	 * and the log2 positive control concentrations.
	 *
	 * @param codesetRecordsQcHelper a helper for codeset records
	 * @param codeSummary            counts indexed by codeset record order number
	 *
	 * @return positive control imaging
	 */
	public static double calculatePositiveControlQC(CodesetRecordsQcHelper codesetRecordsQcHelper, int[] codeSummary) {
		List<Integer> posControlsIndexes = codesetRecordsQcHelper.getPosControlsIndexes();
		List<Double> posConcentrations = codesetRecordsQcHelper.getPosConcentrations();
		double meanPosConcentration = codesetRecordsQcHelper.getMeanPosConcentration();

		double meanPosCount = 0;
		List<Double> posCounts = new ArrayList<>();
		for (int index : posControlsIndexes) {
			// A zero count gives negative infinity, which turns the deviation sums into NaN.
			double v = DoubleMath.log2(codeSummary[index]);
			posCounts.add(v);
			meanPosCount += v;
		}
		meanPosCount /= posCounts.size();

		double arg1 = 0, arg21 = 0, arg22 = 0;
		for (int i = 0; i < posCounts.size(); i++) {
			double x = posCounts.get(i);
			// Relies on posConcentrations being in the same order as posControlsIndexes.
			double y = posConcentrations.get(i);
			arg1 += (x - meanPosCount) * (y - meanPosConcentration);
			arg21 += (x - meanPosCount) * (x - meanPosCount);
			arg22 += (y - meanPosConcentration) * (y - meanPosConcentration);
		}

		// Log2 counts 7, 5, 3 against concentrations 6, 4, 2 lie on a line, so r is 1 and the
		// result is 1.0; identical counts make arg21 zero and the result NaN.
		double r = arg1 / Math.sqrt(arg21 * arg22);

		return r * r;
	}

	/**
	 * Holds only static methods, so no instances are made.
	 */
	private QcHelper() {
	}
}
