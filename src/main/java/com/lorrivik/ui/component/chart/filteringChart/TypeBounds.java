/*
 * Names which bounds apply: lower, upper, both or none.
 */
package com.lorrivik.ui.component.chart.filteringChart;

public enum TypeBounds {
	LOWER_BOUND,
	UPPER_BOUND,
	ALL,
	NONE
}
