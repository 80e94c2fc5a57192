/*
 * Names the data-cube attributes, and toString gives the string key used with setAttribute, so
 * ROW_TYPE yields "rowType".
 */
package com.lorrivik.services.pipeline.algorithm;

public enum DataCubeAttribute {

    ROW_TYPE("rowType"),
    COLUMN_TYPE("columnType"),
    EXPERIMENT_DATA_KIND("experimentDataKind"),
    CODESET_MULTIPLEXED("codesetMultiplexed"),
    CODESET_CROSS_RLF("codesetCrossRLF"),
    CODESET_TYPE("codesetType"),
    DATA_CUBE_OLD("dataCubeOld"),;
    private final String attribute;

    DataCubeAttribute(final String attribute) {
        this.attribute = attribute;
    }

    public String toString() {
        return attribute;
    }

}
