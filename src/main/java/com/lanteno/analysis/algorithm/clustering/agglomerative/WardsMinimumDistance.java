/*
 * Weights each distance by cluster sizes, with k counted in each. For example, all sizes 1 with
 * distances 4, 6 and 2 give (8 + 12 - 2) / 3 = 6.
 */
package com.lanteno.analysis.algorithm.clustering.agglomerative;

public class WardsMinimumDistance extends AgglomerationRule {

    public final float calcDistance(
            int numberOfK,
            int numberOfI, int numberOfJ,
            float distanceIK, float distanceJK,
            float distanceIJ) {

        return ((numberOfK + numberOfI) * distanceIK + (numberOfK + numberOfJ) * distanceJK - numberOfK * distanceIJ) / (numberOfK + numberOfI + numberOfJ);
    }
}
