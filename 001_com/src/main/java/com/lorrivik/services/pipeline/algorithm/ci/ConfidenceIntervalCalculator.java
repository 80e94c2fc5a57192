/*
 * Builds a two-sided 95% confidence interval for the ratio of two groups whose inputs are log10
 * values, using Welch's unequal-variance t interval. calculate chains the private helpers: squared
 * standard errors, their sum and root, Welch–Satterthwaite degrees of freedom, the t quantile,
 * then the mean difference plus and minus t standard errors, and finally 10 raised to each bound.
 * The only state is the construction-time flag that floors degrees of freedom.
 */
package com.lorrivik.services.pipeline.algorithm.ci;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

public class ConfidenceIntervalCalculator {

    public static final double PROBABILITY_FOR_INVERSE_T_DIST = 0.975;
    /**
     * When true, degrees of freedom are rounded down before the t lookup, which raises the
     * quantile and widens the interval.
     */
    private boolean floorDegreesOfFreedom = false;

    public ConfidenceIntervalCalculator() {
    }

    public ConfidenceIntervalCalculator(boolean floorDegreesOfFreedom) {
        this.floorDegreesOfFreedom = floorDegreesOfFreedom;
    }

    public ConfidenceInterval calculate(double[] values1, double[] values2) {
        // Null or empty groups yield a NaN interval instead of an exception.
        if (values1 == null || values1.length == 0 || values2 == null || values2.length == 0) {
            return new ConfidenceInterval(Double.NaN, Double.NaN);
        }
        int count1 = values1.length;
        int count2 = values2.length;

        double varLog1 = getVarLog(values1);
        double varLog2 = getVarLog(values2);
        double varOfDifference = getVarOfDifference(varLog1, varLog2);
        double sdOfDifference = getSdOfDifference(varOfDifference);
        double dfPerWelchSatterthwaite = getDfPerWelchSatterthwaite(varOfDifference, varLog1, count1, varLog2, count2);
        // NaN arises when a group has one value (n-1 is zero) or both groups have zero variance
        // (0/0).
        if (Double.isNaN(dfPerWelchSatterthwaite)) {
            return new ConfidenceInterval(Double.NaN, Double.NaN);
        }
        double numberOfSds = getNumberOfSds(dfPerWelchSatterthwaite);
        double mean1 = getMean(values1);
        double mean2 = getMean(values2);
        double difference = getDifference(mean1, mean2);
        double lowerInterval = getLowerInterval(difference, numberOfSds, sdOfDifference);
        double upperInterval = getUpperInterval(difference, numberOfSds, sdOfDifference);
        // Raising 10 to each bound turns the interval on the log difference into one on the ratio;
        // e.g. groups {1,3} and {0,2} give squared errors 1 and 1, df 4/(1+1)=2, t≈4.303,
        // difference 1, exponents ≈ -5.085 and 7.085.
        double lower95 = Math.pow(10, lowerInterval);
        double upper95 = Math.pow(10, upperInterval);
        return new ConfidenceInterval(lower95, upper95);
    }

    private double getUpperInterval(double difference, double numberOfSds, double sdOfDifference) {
        double upperInterval = difference + (numberOfSds * sdOfDifference);
        return upperInterval;
    }

    private double getLowerInterval(double difference, double numberOfSds, double sdOfDifference) {
        double lowerInterval = difference - (numberOfSds * sdOfDifference); //Log10 of Lower 95%CI
        return lowerInterval;
    }

    private double getNumberOfSds(double dfPerWelchSatterthwaite) {
        if (floorDegreesOfFreedom) {
            dfPerWelchSatterthwaite = Math.floor(dfPerWelchSatterthwaite);
        }
        TDistribution tDistribution = new TDistribution(dfPerWelchSatterthwaite);
        double numberOfSds = tDistribution.inverseCumulativeProbability(ConfidenceIntervalCalculator.PROBABILITY_FOR_INVERSE_T_DIST);
        return numberOfSds;
    }

    private double getDfPerWelchSatterthwaite(double varOfDifference, double varLog1, int count1, double varLog2, int count2) {
        // Computes (v1+v2)² / (v1²/(n1-1) + v2²/(n2-1)), where each v is a squared standard error
        // from getVarLog.
        double dfPerWelchSatterthwaite = Math.pow(varOfDifference, 2) / (Math.pow(varLog1, 2) / (count1 - 1) + Math.pow(varLog2, 2) / (count2 - 1));
        return dfPerWelchSatterthwaite;
    }

    private double getSdOfDifference(double varOfDifference) {
        double sdOfDifference = Math.sqrt((varOfDifference));
        return sdOfDifference;
    }

    private double getVarOfDifference(double varLog1, double varLog2) {
        double varOfDifference = (varLog1 + varLog2);
        return varOfDifference;
    }

    private double getVarLog(double[] logValues) {
        double variance = new Variance().evaluate(logValues);
        // Variance uses the n-1 sample variance; dividing by n gives the squared standard error of
        // the mean.
        double varLog1 = variance / ((double) logValues.length);
        return varLog1;
    }

    private double getDifference(double mean1, double mean2) {
        return mean1 - mean2;
    }

    private double getMean(double[] values) {
        return (new Mean()).evaluate(values);
    }
}
