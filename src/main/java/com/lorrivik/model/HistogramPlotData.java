/*
 * Holds a computed histogram for plotting: bucket frequencies, bucket thresholds on log and linear
 * scales, the value range, bucket count and step, and the data cube behind it. Every field except
 * the data cube is fixed at construction, and the arrays are kept as passed, not copied.
 */
package com.lorrivik.model;

import com.lanteno.common.utils.datacube.DataCube;

import lombok.Getter;
import lombok.Setter;

public class HistogramPlotData {
    /**
     * frequencies of logarithmal feature values
     */
    @Getter
    private final int[] frequencies;
    @Getter
    private final Float[] logThresholds;
    @Getter
    private final Float[] linearThresholds;
    @Getter
    @Setter
    private DataCube dataCube;
    @Getter
    private final int countOfBuckets;
    @Getter
    private final float step;
    @Getter
    private final float minValue;
    @Getter
    private final float maxValue;

    public HistogramPlotData(int[] frequencies, Float[] logThresholds, Float[] linearThresholds, DataCube dataCube,
            float minValue, float maxValue, int countOfBuckets, float step) {
        this.frequencies = frequencies;
        this.logThresholds = logThresholds;
        this.linearThresholds = linearThresholds;
        this.dataCube = dataCube;
        this.countOfBuckets = countOfBuckets;
        this.step = step;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
