package com.lanteno.analysis.algorithm.hac.agglomeration;

/**
 * Complete linkage: the largest dissimilarity between observations of the two clusters.
 */
public class CompleteLinkage implements AgglomerationMethod {

    @Override
    public double computeDissimilarity(double dik, double djk, double dij, int ci, int cj, int ck) {
        // Sizes and dij are unused. A NaN in either input gives NaN.
        return Math.max(dik, djk);
    }
}
