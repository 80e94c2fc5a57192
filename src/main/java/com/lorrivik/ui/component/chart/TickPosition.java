package com.lorrivik.ui.component.chart;

/**
 * How the tick labels of the x axis are written: the label is shown in the plot properties
 * editor, the value is the rotation of the labels in degrees.
 */
public enum TickPosition {
	/**
	 * A value of 0 leaves the labels level; 90 turns them a quarter turn.
	 */
	HORIZONTAL("Horizontal", 0),
	VERTICAL("Vertical", 90);

	private final String label;
	private final double value;

	TickPosition(String label, double value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public double getValue() {
		return value;
	}
}
