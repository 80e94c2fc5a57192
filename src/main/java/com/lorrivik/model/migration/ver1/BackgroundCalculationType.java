/*
 * Three background calculation choices; BackgroundParameterV1 defaults to Avg.
 */
package com.lorrivik.model.migration.ver1;

public enum BackgroundCalculationType {

    Avg,
    Median,
    Max;
}
