package com.lanteno.analysis.algorithm.hac.experiment;

/**
 * Interface for functors computing the dissimilarity between two observations.
 * <P>
 * Note that the functor might be implemented have to be implemented symmetrical, i.e.,
 *    computeDissimilarity(Experiment e, int observation1, int  observation2 ) should return
 *    the same value as (Experiment e, int observation2, int observation1 )
 */
public interface DissimilarityMeasure {
    /**
     * Method returning the dissimilarity between two observations
     *
     * @param e            The Experiment containing the data
     * @param observation1 The index of the first observation for
     *                     which the dissimilarity has to be computed
     * @param observation2 The index of the second observation
     * @return The dissimilarity value between observation1 and observation2
     */
    public double computeDissimilarity(Experiment e, int observation1, int observation2);
}
