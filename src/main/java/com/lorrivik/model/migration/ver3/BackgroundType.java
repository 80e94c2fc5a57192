/*
 * Three plain background kinds with no fields or behaviour.
 */
package com.lorrivik.model.migration.ver3;

public enum BackgroundType {
    Negative,
    BlankLine,
    UserDefinableValue
}
