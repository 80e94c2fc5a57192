/*
 * Enumerates codeset kinds; ColumnName adds extra QC columns only for CNV.
 */
package com.lorrivik.model;

public enum CodesetType {
    GX,
    miRNA,
    CNV,
    miRGE,
    Other,
    Protein,
    GeneProtein
}
