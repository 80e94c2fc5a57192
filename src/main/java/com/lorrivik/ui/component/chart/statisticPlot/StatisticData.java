package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.range.NumericRange;
import com.lorrivik.services.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StatisticData {
	protected List<Float> values = new ArrayList<>();
	protected List<Float> anomalyValues = new ArrayList<>();
	protected Float min;
	protected Float max;
	protected Float lowerQuantile;
	protected Float upperQuantile;
	protected Float median;
	protected NumericRange range;

	/**
	 * Constructor that calculates the parameters for the created {@link StatisticData} object
	 * 
	 * @param values List of values.
	 */
	public StatisticData(List<Float> values) {
		// Only values accepted by NumberUtil.isValuable take part in the statistics; the caller's
		// list is left untouched.
		List<Float> valuableValues = new ArrayList<>();
		for (Float value : values) {
			if (NumberUtil.isValuable(value)) {
				valuableValues.add(value);
			}
		}
		// With nothing valuable, every statistic and the range are zero, and values and
		// anomalyValues stay empty.
		if (valuableValues.isEmpty()) {
			setUpDefaultValues();
		} else {
			calculate(valuableValues);
		}
	}

	/**
	 * If input is empty then set up default values
	 */
	private void setUpDefaultValues() {
		min = 0f;
		max = 0f;
		lowerQuantile = 0f;
		upperQuantile = 0f;
		median = 0f;
		range = new NumericRange(0d, 0d);
	}

	/**
	 * Calculates the parameters for the statistical model of the data
	 * 
	 * @param values
	 *            List of values.
	 */
	private void calculate(List<Float> values) {
		this.values = values;
		// Quartile interpolation and calculateOtherParameters both rely on ascending order.
		Collections.sort(values);

		lowerQuantile = calculateQuartile(values, 1);
		median = calculateQuartile(values, 2);
		upperQuantile = calculateQuartile(values, 3);
		calculateOtherParameters(values);
	}

	/**
	 * Calculates other parameters of the statistical model
	 * 
	 * @param values
	 *            List of values
	 */
	protected abstract void calculateOtherParameters(List<Float> values);

	/**
	 * Linear interpolation between sorted neighbours at position i/4*(n-1); e.g. n=5, i=1 gives
	 * position 1.0, so k=1, f=0 and the result is values[1]. Expects values sorted and non-empty.
	 */
	private float calculateQuartile(List<Float> values, int i) {
		// A single value would otherwise read index k+1 = 1, which is out of bounds.
		if (values.size() == 1) {
			return values.get(0);
		}
		// Integer part of the interpolation position; for i=3 the position is at most n-1, so k+1
		// can reach n when f is zero.
		int k = (int) (i / 4f * (values.size() - 1));
		float f = (i / 4f * (values.size() - 1)) - (int) (i / 4f * (values.size() - 1));
		return values.get(k) + f * (values.get(k + 1) - values.get(k));
	}

	public Float getMedian() {
		return median;
	}

	public Float getUpperQuantile() {
		return upperQuantile;
	}

	public Float getLowerQuantile() {
		return lowerQuantile;
	}

	public Float getMax() {
		return max;
	}

	public Float getMin() {
		return min;
	}

	public NumericRange getRange() {
		return range;
	}

	public List<Float> getValues() {
		return values;
	}

	public List<Float> getAnomalyValues() {
		return anomalyValues;
	}
}
