package com.lorrivik.ui.view.treeView.treeNode;

/**
 * Specifies the kind of data displayed under an experiment.
 *
 */
public enum ExperimentDataKind {
	RAW("Raw Data"),
	NORMALIZED("Normalized Data"),
	/**
	 * The label reads "Grouped Data" although the constant is COMBINED.
	 */
	COMBINED("Grouped Data"),
	RATIO("Ratio Data");
	
	private final String name;

	private ExperimentDataKind(String name) {
		this.name = name;
	}

	/**
	 * Returns the display label, not the constant's enum name.
	 */
	public String getName() {
		return name;
	}
}
