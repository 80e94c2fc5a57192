/*
 * Kinds a codeset can be; Codeset stores one in its codeset_type column.
 */
package com.lorrivik.model;

public enum CodesetType {
	GX,
	miRNA,
	CNV,
	miRGE,
    Other
}
