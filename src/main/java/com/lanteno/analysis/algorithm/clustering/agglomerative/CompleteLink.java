package com.lanteno.analysis.algorithm.clustering.agglomerative;

/**
 * Build the linkage "weightlessly" -- using the max() operation.
 */

public class CompleteLink extends AgglomerationRule {

    public float calcDistance(
            int numberOfK,
            int numberOfI, int numberOfJ,
            float distanceIK, float distanceJK,
            float distanceIJ) {

        // The distance to the farther of the two merged clusters; sizes are ignored.
        return Math.max(distanceIK, distanceJK);
    }
}
