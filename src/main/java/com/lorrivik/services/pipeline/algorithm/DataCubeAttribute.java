/*
 * Keys for data cube attributes. Each constant carries the camel-case string that toString
 * returns, and callers pass toString() to setAttribute, so the stored key is that string, not the
 * constant's name.
 */
package com.lorrivik.services.pipeline.algorithm;

public enum DataCubeAttribute {

    ROW_TYPE("rowType"),
    COLUMN_TYPE("columnType"),
    EXPERIMENT_DATA_KIND("experimentDataKind"),
    CODESET_MULTIPLEXED("codesetMultiplexed"),
    CODESET_MULTIPLEXED_32("codesetMultiplexed32"),
    CODESET_CROSS_RLF("codesetCrossRLF"),
    CODESET_MULTI_RLF("codesetMultiRLF"),
    CODESET_TYPE("codesetType"),
    ANALYTE_TYPES("analyteTypes"),
    DATA_CUBE_OLD("dataCubeOld"),
    SNV_CONTENT_NORMALIZATION_FACTORS("snvContentNormalizationFactors");

    private final String attribute;

    DataCubeAttribute(final String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String toString() {
        return attribute;
    }

}
