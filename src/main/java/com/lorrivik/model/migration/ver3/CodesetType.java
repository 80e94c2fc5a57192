/*
 * Seven plain codeset kinds with no fields or behaviour.
 */
package com.lorrivik.model.migration.ver3;

public enum CodesetType {
    GX,
    miRNA,
    CNV,
    miRGE,
    Other,
    Protein,
    GeneProtein
}
