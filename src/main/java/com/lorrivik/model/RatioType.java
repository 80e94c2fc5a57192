/*
 * Three ratio modes: all, partitioning, or reference lanes.
 */
package com.lorrivik.model;

public enum RatioType {

    ALL,

    PARTITIONING,

    REFERENCE_LANES;
}
