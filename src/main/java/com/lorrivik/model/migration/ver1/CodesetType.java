/*
 * Five codeset categories, with Other covering anything outside the named four.
 */
package com.lorrivik.model.migration.ver1;

public enum CodesetType {
    GX, miRNA, CNV, miRGE, Other
}
