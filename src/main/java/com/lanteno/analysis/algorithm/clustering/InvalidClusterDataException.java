package com.lanteno.analysis.algorithm.clustering;

/**
 * Thrown when an input data value does not fulfill the specific requirements
 * for the clustering plugin.
 */
public class InvalidClusterDataException extends Exception {

    /**
     * Constructs a new <code>InvalidClusterDataException</code> with the
     * specified detail message.
     *
     * @param msg The detail message.
     */
    public InvalidClusterDataException(String msg) {
        super(msg);
    }
}
