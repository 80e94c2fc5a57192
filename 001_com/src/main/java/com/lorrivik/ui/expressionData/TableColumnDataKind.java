/*
 * Names eight kinds of value that a table column can carry, with no data or behaviour attached.
 */
package com.lorrivik.ui.expressionData;

public enum TableColumnDataKind {
    NUMERATOR,
    DENOMINATOR,
    RATIO,
    COPY_NUMBER_CALL,
    NUM_STD_DEV,
    DENOM_STD_DEV,
    ERROR_FLAG,
    P_VALUE
}
