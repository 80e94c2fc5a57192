package com.lanteno.analysis.algorithm.hac.agglomeration;

/**
 * The rule giving the dissimilarity between a new cluster, made by merging clusters i and j, and
 * another cluster k, from the dissimilarities before the merge (Lance-Williams update).
 */
public interface AgglomerationMethod {

    /**
     * @param dik dissimilarity between clusters i and k
     * @param djk dissimilarity between clusters j and k
     * @param dij dissimilarity between clusters i and j
     * @param ci  number of observations in cluster i
     * @param cj  number of observations in cluster j
     * @param ck  number of observations in cluster k
     * @return the dissimilarity between cluster (i+j) and cluster k
     */
    double computeDissimilarity(double dik, double djk, double dij, int ci, int cj, int ck);
}
