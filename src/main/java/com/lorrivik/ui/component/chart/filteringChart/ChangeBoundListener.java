package com.lorrivik.ui.component.chart.filteringChart;

/**
 * Told when a bound line of a filtering chart moves; the event says which bound and where.
 */
public interface ChangeBoundListener {

	/**
	 * Implement this one method; the event carries both the new value and its bound type.
	 */
	void changeLowerBound(ChangeBoundEvent e);
}
