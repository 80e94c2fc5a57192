package com.lanteno.analysis.algorithm.statistics;

import com.lanteno.common.utils.arraylist.FloatArray;

/**
 * FDR staff
 */
public class FDR {

    public static void main(String[] args) {
        float[] pvalues = new float[]{0.031f, 0.0298f, 0.0414f, 0.2188f, 0.0214f, 0.0001f, 0.1992f, 0.0727f, 0.0823f, 0.0285f, 0.0324f, 0.0006f, 0.0108f, 0.2809f, 0.1592f, 0.1599f, 0.8498f, 0.0411f, 0.0269f, 0.0318f, 0.041f, 0.043f, 0.9531f, 0.2493f, 0.0383f, 0.0323f, 0.004f, 0.0172f, 0.061f, 0.037f, 0.0908f, 0f, 0.0778f, 0.1046f, 0.158f, 0.0423f, 0.0449f, 0.0374f, 0.0284f, 0.0739f, 0.0519f, 0.0384f, 0.0048f, 0.0363f, 0.0045f, 0.0317f, 0.3541f, 0.0591f};
        float[] fdr = FDR.benjaminiYekute(pvalues);
        System.out.print(fdr);
    }

    /**
     * Converts p values into Q values for False Discovery correction
     *
     * @param pvalues - original P values for differentially expressed genes
     * @return Q values coresponding to FDR multiple test correction - minimum expected FDR for gene to be significant.
     */
    public static float[] benjaminiHochberg(float[] pvalues) {
        // Walks ranks from largest p-value down, so each q-value is capped by the one above it and
        // q-values never fall as rank rises. Example with 4 values: rank 4 gives p*4/4 and rank 2
        // gives p*4/2.
        int count = pvalues.length;
        // FloatArray.sort is taken to return indices in ascending p-value order, and results are
        // written back through them so the output keeps the input order.
        int[] sortedInd = FloatArray.sort(pvalues);
        float[] fdr = new float[count];
        // Starting at 1 caps the largest q-value at 1. The monotone step then keeps every later
        // q-value at or below 1.
        float previous = 1f;
        for (int i = count - 1; i >= 0; i--) {
            float pvalue = pvalues[sortedInd[i]];
            // Out-of-range p-values fail only when the loop reaches them. Higher-ranked entries
            // are written before the exception, but the array is never returned.
            if (pvalue < 0. || pvalue > 1.0) {
                throw new IllegalArgumentException("p-value must be in range [0,1]");
            }
            float qvalue = Math.min(pvalue * (float) count / (i + 1), previous);
            fdr[sortedInd[i]] = qvalue;
            previous = qvalue;
        }
        return fdr;
    }

    /**
     * used here B&Y against dependant p-values but, not implemented as q-values, but a bit change the output scale
     *
     * @param pvalues - input p-values
     * @return - estimates on FDR
     */
    public static float[] benjaminiYekute(float[] pvalues) {
        int count = pvalues.length;
        int[] sortedInd = FloatArray.sort(pvalues);
        float[] fdr = new float[count];
        double q = 0.0;
        // The harmonic sum 1 + 1/2 + ... + 1/n is the dependency factor. For n = 4 it is about
        // 2.083, so each scaled p-value grows by that much over the plain form.
        for (int i = 1; i <= count; i++) {
            q += 1. / i;
        }

        // No cap is set by the start value. The clamp to 1.0 in the next step bounds the first
        // q-value instead.
        double previous = Double.MAX_VALUE;
        for (int i = count - 1; i >= 0; i--) {
            // Scaling runs in double before the cast to float, limiting rounding in count * q.
            // Unlike the Hochberg form, p-values are not range checked here.
            double qvalue = Math.min((double) pvalues[sortedInd[i]] * q * count / (i + 1), 1.0);
            qvalue = Math.min(qvalue, previous);
            fdr[sortedInd[i]] = (float) qvalue;
            previous = qvalue;
        }
        return fdr;
    }

    /**
     * Return p-value (used as significance threshold) for the minimum FDR specified
     *
     * @param pvalues - p-values from original test
     * @param fdr     -  - minimum FDR as allowed to assume "truth" in statistically significant part
     * @return cut - p-value corresponding to FDR minimum specified
     */
    public static float benjaminiHochbergCut(float[] pvalues, double fdr) {
        int count = pvalues.length;
        int[] sorted = FloatArray.sort(pvalues);
        for (int i = count - 1; i >= 0; i--) {
            float pvalue = pvalues[sorted[i]];
            if (pvalue < 0. || pvalue > 1.0) {
                throw new IllegalArgumentException("p-value must be in range [0,1]");
            }
            // The threshold uses rank i + 1, so the smallest p-value gets threshold fdr / count.
            // With fdr 0.05 and 20 values, index 19 gives 0.05.
            float thresh = (float) fdr * (i + 1) / count;
            // Strict less-than means a p-value equal to its threshold is not accepted.
            if (pvalue < thresh) {
                return pvalue;
            }
        }
        // Returned when no p-value passes, including empty input, so a cut of 0 selects nothing
        // under the strict comparison.
        return 0f;
    }

    public static float benjaminiYekuteliCut(float[] pvalues, double fdr) {
        int count = pvalues.length;
        int[] sorted = FloatArray.sort(pvalues);
        double qmod = 0.0;
        for (int i = 1; i <= count; i++) {
            qmod += 1. / i;
        }
        // The allowed FDR is divided by the harmonic sum once, and the result is reused for every
        // rank's threshold.
        qmod = fdr / qmod;
        for (int i = count - 1; i >= 0; i--) {
            float pvalue = pvalues[sorted[i]];
            if (pvalue < 0. || pvalue > 1.0) {
                throw new IllegalArgumentException("p-value must be in range [0,1]");
            }
            // Same (i + 1)/count rank scaling as the Hochberg cut, so the smallest p-value has
            // threshold qmod / count.
            float thresh = (float) (qmod * (i + 1) / count);
            if (pvalue < thresh) {
                return pvalue;
            }
        }
        return 0f;
    }
}
