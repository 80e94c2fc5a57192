package com.lorrivik.services.pipeline.algorithm.ci;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

/**
 * Builds 95% confidence intervals, either for one sample's mean or for the Welch difference of two
 * log10 sample means.
 */
public class ConfidenceIntervalCalculator {
	/**
	 * Two-sided 95% level: 1 - (1 - 0.95) / 2 = 0.975.
	 */
	public static final double PROBABILITY_FOR_INVERSE_T_DIST = 0.975;
	/**
	 * When set, Welch-Satterthwaite degrees of freedom are rounded down before the t quantile is
	 * taken, which gives a slightly wider interval.
	 */
	private boolean floorDegreesOfFreedom = false;


	public ConfidenceIntervalCalculator() {
	}

	public ConfidenceIntervalCalculator(boolean floorDegreesOfFreedom) {
		this.floorDegreesOfFreedom = floorDegreesOfFreedom;
	}

	/**
	 * Calculate confidence intervals. The formula looks like this:
	 *
	 *    avg(normals) +/- t(0.95, n-1) * sd(normals) / sqrt (n)
	 *
	 * avg(normals) - average of normalised values (x = log(value))
	 * t(0.95, n-1) - t-value, the inverse t-distribution with n-1 degrees of freedom at 1 - (1 - level) / 2 where level = 0.95 is the confidence level
	 * sd(normals) - standard deviation of normalised values
	 * n - number of values
	 */
	public ConfidenceInterval calculate(double[] normals) {
		SummaryStatistics summaryStatistics = new SummaryStatistics();

		for(double normal : normals) {
			summaryStatistics.addValue(normal);
		}

		double level = 0.95;
		// Needs at least two values, since one value gives zero degrees of freedom, which
		// TDistribution rejects. For n = 2 the quantile at 0.975 with df 1 is about 12.71.
		double t = new TDistribution(summaryStatistics.getN() - 1L).inverseCumulativeProbability(1 - (1 - level) / 2);
		// SummaryStatistics reports the sample (n-1) standard deviation, so this is the standard
		// error of the mean scaled by t.
		double diff = summaryStatistics.getStandardDeviation() / Math.sqrt(summaryStatistics.getN()) * t;
		double ciLower = summaryStatistics.getMean() - diff;
		double ciUpper = summaryStatistics.getMean() + diff;

		return new ConfidenceInterval(ciLower, ciUpper);
	}

	public static void main(String[] args) {
		ConfidenceInterval ci = new ConfidenceIntervalCalculator().calculate(new double[]{-0.06524283,0.38173362});
		System.out.println(ci);

	}

	// Welch confidence interval for the difference of the means of two log10 samples, converted back to linear scale.
	public ConfidenceInterval calculate(double[] firstLog, double[] secondLog) {
		// Null or empty input yields a NaN interval instead of an exception. A single element is
		// not caught here; it is caught below by the NaN degrees-of-freedom check.
		if (isInvalid(firstLog) || isInvalid(secondLog)) {
			return new ConfidenceInterval(Double.NaN, Double.NaN);
		}
		int firstLogLength = firstLog.length;
		int secondLogLength = secondLog.length;
		double varianceLog1 = getVarLog(firstLog);
		double varianceLog2 = getVarLog(secondLog);
		double varianceOfDifference = getVarOfDifference(varianceLog1, varianceLog2);
		double sdOfDifference = getSdOfDifference(varianceOfDifference);
		double degreesOfFreedomPerWelchSatterthwaite = getDfPerWelchSatterthwaite(varianceOfDifference, varianceLog1, firstLogLength, varianceLog2, secondLogLength);
		// One-element arrays divide 0 by 0 in the degrees-of-freedom formula, and so do two
		// constant arrays; both give NaN here and would make TDistribution throw.
		if (Double.isNaN(degreesOfFreedomPerWelchSatterthwaite)) {
			return new ConfidenceInterval(Double.NaN, Double.NaN);
		}
		double nSDs = getNumberOfSds(degreesOfFreedomPerWelchSatterthwaite);
		double meanFirstLog = getMean(firstLog);
		double meanSecondLog = getMean(secondLog);
		double meanDiff = getDifference(meanFirstLog, meanSecondLog);
		double zLowerLog = getLowerInterval(meanDiff, nSDs, sdOfDifference);
		double zUpperLog = getUpperInterval(meanDiff, nSDs, sdOfDifference);
		// Bounds are computed on the log10 scale and mapped back, so the result is a ratio
		// interval and both bounds are positive. For example, a log bound of 0.3 gives about 2.0.
		double zLower = Math.pow(10, zLowerLog);
		double zUpper = Math.pow(10, zUpperLog);

		return new ConfidenceInterval(zLower, zUpper);
	}

	private boolean isInvalid(double[] arr) {
		return arr == null || arr.length == 0;
	}

	private double getUpperInterval(double meanDiff, double nSDs, double sdOfDiff) {
		return meanDiff + nSDs * sdOfDiff;
	}

	private double getLowerInterval(double meanDiff, double nSDs, double sdOfDiff) {
		return meanDiff - nSDs * sdOfDiff;
	}

	/**
	 * The t quantile at 0.975 for the given degrees of freedom. Floored degrees of freedom below 1
	 * (for example 0.7 floored to 0) make TDistribution throw.
	 */
	private double getNumberOfSds(double df) {
		if (floorDegreesOfFreedom) {
			df = Math.floor(df);
		}
		TDistribution t = new TDistribution(df);
		return t.inverseCumulativeProbability(PROBABILITY_FOR_INVERSE_T_DIST);
	}

	/**
	 * This is degrees of freedom with Welch-Satterthwaite correction.
	 */
	private double getDfPerWelchSatterthwaite(double varianceOfDifference, double varianceLog1, int firstLogLength, double varianceLog2, int secondLogLength) {
		// Welch-Satterthwaite: (v1 + v2)^2 / (v1^2/(n1-1) + v2^2/(n2-1)), where v is the variance
		// of each mean. For v1 = v2 = 0.01 and n1 = n2 = 5, this is 0.0004 / 0.00005 = 8.
		return Math.pow(varianceOfDifference, 2) / ((Math.pow(varianceLog1, 2) / (firstLogLength - 1)) + (Math.pow(varianceLog2, 2) / (secondLogLength - 1)));
	}

	private double getSdOfDifference(double varianceOfDifference) {
		return Math.sqrt(varianceOfDifference);
	}

	/**
	 * Variance of the difference of the means: the sum of both variances of the means.
	 */
	private double getVarOfDifference(double varianceLog1, double varianceLog2) {
		return varianceLog1 + varianceLog2;
	}

	/**
	 * Returns the variance of the mean: the bias-corrected sample variance divided by n. This is
	 * not the variance of the values themselves.
	 */
	private double getVarLog(double[] log) {
		Variance var = new Variance();
		double variance = var.evaluate(log);
		return variance / log.length;
	}

	private double getDifference(double meanFirstLog, double meanSecondLog) {
		return meanFirstLog - meanSecondLog;
	}

	private double getMean(double[] log) {
		Mean mean = new Mean();
		return mean.evaluate(log);
	}

}
