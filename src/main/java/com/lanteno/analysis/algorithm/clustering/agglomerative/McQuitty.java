/*
 * Averages the distances from i and j to k with equal weight, whatever the cluster sizes. For
 * example, distances 2 and 4 give 3.
 */
package com.lanteno.analysis.algorithm.clustering.agglomerative;

public class McQuitty extends AgglomerationRule {

    public float calcDistance(int numberOfK,
                              int numberOfI, int numberOfJ,
                              float distanceIK, float distanceJK,
                              float distanceIJ) {

        return
                0.5f * (distanceIK + distanceJK);
    }
}
