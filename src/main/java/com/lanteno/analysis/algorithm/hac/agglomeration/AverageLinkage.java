package com.lanteno.analysis.algorithm.hac.agglomeration;

/**
 * Average linkage (UPGMA): the mean dissimilarity over all pairs of observations of the two clusters.
 */
public class AverageLinkage implements AgglomerationMethod {

    @Override
    public double computeDissimilarity(double dik, double djk, double dij, int ci, int cj, int ck) {
        // ck and dij are unused. For ci 1, cj 3, dik 2, djk 6: (2 + 18) / 4 = 5.
        return (ci * dik + cj * djk) / (ci + cj);
    }
}
