package com.lanteno.analysis.algorithm.hac.agglomeration;

/**
 * Centroid linkage (UPGMC): the dissimilarity between the clusters' centroids.
 */
public class CentroidLinkage implements AgglomerationMethod {

    @Override
    public double computeDissimilarity(double dik, double djk, double dij, int ci, int cj, int ck) {
        double cij = ci + cj;
        // With ci = cj = 1 and dik = djk = dij = 4: 8 / 2 - 4 / 4 = 3.
        return (ci * dik + cj * djk) / cij - ci * cj * dij / (cij * cij);
    }
}
