/*
 * Lists the normalization methods, each printing as its display title through toString rather than
 * its constant name.
 */
package com.lorrivik.model.migration;

/**
 * Represents a type of normalization.
 */
public enum NormalizationType {
	POSITIVE("Positive Control Normalization"), CONTENT("CodeSet Content Normalization");

	private final String title;

	NormalizationType(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
