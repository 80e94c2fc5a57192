package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.range.NumericRange;

import java.util.List;

/**
 * This class provide calculating for data using for drawing a violin plot.
 *
 */
public class ViolinData extends StatisticData {
	/**
	 * Constructor that calculates the parameters for the created {@link ViolinData} object
	 * 
	 * @param values List of values.
	 */
	public ViolinData(List<Float> values) {
		super(values);
	}

	/**
	 * Calculates other parameters of the statistical model
	 * 
	 * @param values List of values
	 */
	@Override
	protected void calculateOtherParameters(List<Float> values) {
		// values arrive sorted, so the first and last elements are the extremes.
		min = values.get(0);
		max = values.get(values.size() - 1);
		// The axis range is the data range stretched by 2, giving space above and below the
		// violin.
		range = new NumericRange(min, max).stretch(2d);
	}
}
