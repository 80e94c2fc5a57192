/*
 * Kinds of experiment data. toString gives each one a display label, so COMBINED prints as Grouped
 * Data.
 */
package com.lorrivik.model;

public enum ExperimentDataKind {
	RAW("Raw Data"), NORMALIZED("Normalized Data"), COMBINED("Grouped Data"), RATIO("Ratio Data"), ANALYSIS("Analysis Data");

	private final String name;

	ExperimentDataKind(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
