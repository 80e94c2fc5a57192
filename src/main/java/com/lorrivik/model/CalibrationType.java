/*
 * Enumerates the calibration kinds, with no labels or behavior attached.
 */
package com.lorrivik.model;

public enum CalibrationType {
    SAMPLE_REFERENCE_CALIBRATION,
    MEDIAN_CALIBRATION,
    LOT_TO_LOT
}
