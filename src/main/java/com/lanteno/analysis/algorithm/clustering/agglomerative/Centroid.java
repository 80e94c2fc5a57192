package com.lanteno.analysis.algorithm.clustering.agglomerative;

/**
 * Centroid agglomeration rule.  Distance between two clusters is the distance between their cluster centers.
 */

public class Centroid extends AgglomerationRule {

    public float calcDistance(
            int numberOfK,
            int numberOfI, int numberOfJ,
            float distanceIK, float distanceJK,
            float distanceIJ) {
        // Lance-Williams centroid update. Example: sizes 1 and 1, ik=4, jk=6, ij=2, gives
        // (4+6-1)/2 = 4.5.
        return ((numberOfI * distanceIK + numberOfJ * distanceJK - ((numberOfI * numberOfJ * distanceIJ) /
                (numberOfI + numberOfJ))) / (numberOfI + numberOfJ));
    }
}
