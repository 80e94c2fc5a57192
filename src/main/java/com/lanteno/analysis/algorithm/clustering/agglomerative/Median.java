/*
 * Weights i and j equally and subtracts a quarter of d_i_j. For example, distances 4, 6 and 2 give
 * 4.5.
 */
package com.lanteno.analysis.algorithm.clustering.agglomerative;

public class Median extends AgglomerationRule {

    public float calcDistance(
            int numberOfK,
            int numberOfI, int numberOfJ,
            float distanceIK, float distanceJK,
            float distanceIJ) {
        return (0.5f * distanceIK + 0.5f * distanceJK - 0.25f * distanceIJ);
    }
}
