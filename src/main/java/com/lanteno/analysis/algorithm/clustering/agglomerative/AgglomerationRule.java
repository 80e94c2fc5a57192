package com.lanteno.analysis.algorithm.clustering.agglomerative;

/**
 * Base class for agglomeration rules. The rules are determined by the following parameters, given that nearest
 * clusters i and j are going to be agglomerated (joined) into i: k = other cluster, d_i_j = distance from i to j. See the
 * notes for AgglomerativeCluster.
 */

public abstract class AgglomerationRule {

    protected AgglomerationRule() {
    }

    /**
     * Computes the distance from cluster k to the cluster formed by merging i and j. The result never drops below the
     * smaller of the distances from i and j to k.
     *
     * @param numberOfK  the number of K
     * @param numberOfI  the number of i
     * @param numberOfJ  the number of j
     * @param distanceIK the distance between i and k
     * @param distanceJK the distance between j and k
     * @param distanceIJ the distance between i and j
     * @return the linkage distance
     */

    public float distance(int numberOfK, int numberOfI, int numberOfJ, float distanceIK, float distanceJK, float distanceIJ) {
        // The rule's own formula may undershoot; the next line lifts the result so merging never
        // brings k closer than its nearer member was. Example: ik=2, jk=4, rule gives 1.5,
        // returned 2.
        float result = calcDistance(numberOfK, numberOfI, numberOfJ, distanceIK, distanceJK, distanceIJ);
        // buildUpTree rejects any result below the current merge distance, so this floor keeps
        // that check from failing on rules like Centroid or Median.
        return Math.max(result, Math.min(distanceIK, distanceJK));
    }

    /**
     * Template method that computes the distance
     *
     * @param numberOfK  the number of K
     * @param numberOfI  the number of i
     * @param numberOfJ  the number of j
     * @param distanceIK the distance between i and k
     * @param distanceJK the distance between j and k
     * @param distanceIJ the distance between i and j
     * @return the linkage distance
     */
    public abstract float calcDistance(int numberOfK, int numberOfI, int numberOfJ, float distanceIK, float distanceJK,
                                       float distanceIJ);
}
