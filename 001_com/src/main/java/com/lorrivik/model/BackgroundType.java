/*
 * Enumerates three background options, one of them a user-definable value.
 */
package com.lorrivik.model;

public enum BackgroundType {
    Negative,
    BlankLine,
    UserDefinableValue
}
