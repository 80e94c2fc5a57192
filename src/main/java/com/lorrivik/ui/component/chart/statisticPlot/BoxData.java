/*
 * Computes box-plot whiskers and outliers from quartiles already held by the superclass, using the
 * 1.5 × IQR fence rule.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BoxData extends StatisticData {

	public BoxData(List<Float> values) {
		super(values);
	}

	@Override
	protected void calculateOtherParameters(List<Float> values) {
		// Example: quartiles 10 and 20 give an IQR of 10, so the fences are -5 and 35.
		float upperLimit = upperQuantile + getIQR() * 1.5f;
		float lowerLimit = lowerQuantile - getIQR() * 1.5f;
		float maxValue = Collections.max(values);
		float minValue = Collections.min(values);

		// If even the smallest value lies inside the lower fence, it becomes the whisker.
		// Otherwise the whisker is the smallest value strictly between the fence and the lower
		// quartile.
		if (minValue > lowerLimit) {
			min = minValue;
		} else {
			List<Float> interval = new LinkedList<Float>();

			for (float value : values) {
				if (value < lowerQuantile && value > lowerLimit) {
					interval.add(value);
				}
			}

			// If no value lies in that band, min stops at the lower quartile, so every lower
			// value becomes an anomaly.
			if (interval.isEmpty()) {
				min = lowerQuantile;
			} else {
				min = Collections.min(interval);
			}
		}

		if (maxValue < upperLimit) {
			max = maxValue;
		} else {
			List<Float> interval = new LinkedList<Float>();

			for (float value : values) {
				if (value > upperQuantile && value < upperLimit) {
					interval.add(value);
				}
			}

			if (interval.isEmpty()) {
				max = upperQuantile;
			} else {
				max = Collections.max(interval);
			}
		}

		// add anomaly values
		for (int i = 0; i < values.size(); ++i) {
			// Both scans stop at the first value inside the whiskers, so they collect every
			// outlier only when values arrive sorted ascending. High outliers are added from the
			// largest down.
			if (values.get(i) < min) {
				anomalyValues.add(values.get(i));
			} else {
				break;
			}
		}

		for (int i = values.size() - 1; i >= 0; --i) {
			if (values.get(i) > max) {
				anomalyValues.add(values.get(i));
			} else {
				break;
			}
		}
	}
	
	private Float getIQR() {
		return upperQuantile - lowerQuantile;
	}
}
