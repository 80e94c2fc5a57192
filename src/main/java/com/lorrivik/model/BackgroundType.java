/*
 * Enumerates the background kinds, with no labels or behavior attached.
 */
package com.lorrivik.model;

public enum BackgroundType {
    Negative,
    BlankLine,
    UserDefinableValue,
    NegativeControlCount,
    ThresholdCountValue
}
