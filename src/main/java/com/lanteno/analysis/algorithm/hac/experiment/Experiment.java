package com.lanteno.analysis.algorithm.hac.experiment;

/**
 * Source of the observation count for a clustering run; observations are addressed by index.
 */
public interface Experiment {
    /*
    * Dimension and Size
    */
    /**
     * Get the number of observations in this experiment.
     *
     * @return The number of observations.
     */
    public int getNumberOfObservations();
}
