package com.lorrivik.services.expression;

/**
 * Allows to distinguish data providers by kind
 *
 * @see ExpressionDataProviders
 */

public enum ExpressionDataKind {
    /**
     * Record kinds group data per codeset record, and gene kinds group it per gene.
     */
    RECORD_LANES,
    RECORD_COMBINED,
    RECORD_NORMALIZED,
    RECORD_RATIO,
    GENE_COMBINED,
    GENE_NORMALIZED,
    GENE_RATIO
}
