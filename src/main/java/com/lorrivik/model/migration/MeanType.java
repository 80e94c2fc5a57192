package com.lorrivik.model.migration;

/**
 * Represents a type of mean used in normalization, ratio calculations.
 */
public enum MeanType {
	/**
	 * toString gives the lowercase label used in text.
	 */
	Mean("mean"), GeometricMean("geometric mean");

	private final String title;

	MeanType(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
