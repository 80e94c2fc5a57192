package com.lanteno.analysis.algorithm.hac.agglomeration;

/**
 * Median linkage (WPGMC): the centroid rule with the two merged clusters weighted equally.
 */
public class MedianLinkage implements AgglomerationMethod {

    @Override
    public double computeDissimilarity(double dik, double djk, double dij, int ci, int cj, int ck) {
        // Sizes are ignored. With dik 4, djk 6 and dij 4: 2 + 3 - 1 = 4.
        return dik / 2 + djk / 2 - dij / 4;
    }
}
