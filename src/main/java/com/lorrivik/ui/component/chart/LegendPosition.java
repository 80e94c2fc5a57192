package com.lorrivik.ui.component.chart;

/**
 * Where a chart legend is shown: floating on the chart, or beside it on one side.
 */
public enum LegendPosition {
	ON_CHART,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM
}
