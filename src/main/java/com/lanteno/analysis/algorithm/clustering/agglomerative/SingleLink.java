/*
 * The merged cluster takes whichever of i and j is nearer to k, so the base class clamp never
 * changes the result.
 */
package com.lanteno.analysis.algorithm.clustering.agglomerative;

public class SingleLink extends AgglomerationRule {

    public float calcDistance(
            int numberOfK,
            int numberOfI, int numberOfJ,
            float distanceIK, float distanceJK,
            float distanceIJ) {

        return Math.min(distanceIK, distanceJK);
    }
}
