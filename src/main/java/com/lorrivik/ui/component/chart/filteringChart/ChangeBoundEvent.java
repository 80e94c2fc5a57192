package com.lorrivik.ui.component.chart.filteringChart;

/**
 * The new position of a bound line (in chart units) and which bound it is.
 */
public class ChangeBoundEvent {
	private final double value;
	private final TypeBounds typeBound;

	/**
	 * Both fields are final, so one event can go to every listener unchanged.
	 */
	public ChangeBoundEvent(double value, TypeBounds typeBound) {
		this.value = value;
		this.typeBound = typeBound;
	}

	public double getValue() {
		return value;
	}

	public TypeBounds getTypeBound() {
		return typeBound;
	}
}
