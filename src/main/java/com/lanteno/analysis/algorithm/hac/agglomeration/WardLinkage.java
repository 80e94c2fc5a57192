/*
 * Ward update of the dissimilarity from cluster k to a merged cluster.
 */
package com.lanteno.analysis.algorithm.hac.agglomeration;

/**
 * Ward's minimum variance linkage.
 */
public class WardLinkage implements AgglomerationMethod {

    @Override
    public double computeDissimilarity(double dik, double djk, double dij, int ci, int cj, int ck) {
        // With all sizes 1 this gives (2dik + 2djk - dij) / 3.
        return ((ci + ck) * dik + (cj + ck) * djk - ck * dij) / (ci + cj + ck);
    }
}
