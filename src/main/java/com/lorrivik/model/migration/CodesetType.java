package com.lorrivik.model.migration;

/**
 * Represents a type of codeset.
 */
public enum CodesetType {
	/**
	 * Mixed-case constant names; valueOf lookups are case-sensitive.
	 */
	GX, miRNA, CNV, miRGE, Other;
}
