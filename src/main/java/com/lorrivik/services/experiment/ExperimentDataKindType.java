/*
 * Two values that tell probe-level data from gene-level data.
 */
package com.lorrivik.services.experiment;

public enum ExperimentDataKindType {
    Probe,
    Gene
}
