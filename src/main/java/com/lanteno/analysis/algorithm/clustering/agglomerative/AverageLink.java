package com.lanteno.analysis.algorithm.clustering.agglomerative;

/**
 * Average-linkage.  Distance between two clusters is the average of the pairwise distances.
 */

public class AverageLink extends AgglomerationRule {

    public float calcDistance(
            int numberOfK,
            int numberOfI, int numberOfJ,
            float distanceIK, float distanceJK,
            float distanceIJ) {

        // Size-weighted mean of the two distances; k's size and distanceIJ are ignored. Example:
        // sizes 1 and 3, distances 2 and 6, gives 5.
        return ((numberOfI * distanceIK + numberOfJ * distanceJK) / (numberOfI + numberOfJ));
    }
}
