package com.lorrivik.ui.export.ingenuity;

import java.util.Collection;

/**
 * Ingenuity Gene Data is an Ingenuity specific implementation for storing experiment data.
 */
public interface IngenuityGeneData {
    /**
     * Name of the exported column. IngenuityExportProvider creates one instance per checked
     * column.
     */
    String getName();

    /**
     * Values, p-values and std dev values are keyed by gene identifier.
     */
    void putValue(String gene, Number value);

    void putPValue(String gene, Number pValue);

    void putStdValue(String gene, Number stdValue);

    Number getValue(String gene);
    Number getPValue(String gene);
    Number getStdValue(String gene);
    Collection genes();
    Collection values();
    Collection pValues();
    Collection stdValues();
}
