package com.lorrivik.ui.expressionData;

/**
 * Kinds of data displayed in table columns.
 */

public enum TableColumnDataKind {
    /** Numerator. */
    NUMERATOR,

    /** Denominator. */
    DENOMINATOR,

    /** Ratio. */
    RATIO,

    /** Copy number call. */
    COPY_NUMBER_CALL,

    /** Standard deviation. */
    STD_DEV
}
