/*
 * Selects which common ID map, row or column, DataContainerMerger fills.
 */
package com.lorrivik.services.merging.abstraction;

public enum DataContainerType {
    ROW,
    COLUMN
}
