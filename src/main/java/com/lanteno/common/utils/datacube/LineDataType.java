package com.lanteno.common.utils.datacube;

/**
 * What the lines of one axis of a data cube are.
 */
public enum LineDataType {
    /**
     * valueOf and name() use these spellings exactly, capital first letter included.
     */
    Samples, Features
}
