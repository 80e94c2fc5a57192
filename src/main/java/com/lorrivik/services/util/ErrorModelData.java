/*
 * Pairs raw log values with standard deviation values; the constructor's second list is stored as
 * the deviations, and both lists are kept as the objects the caller passed.
 */
package com.lorrivik.services.util;

import java.util.List;

public class ErrorModelData {

    private List<Double> rawLogValues;
    private List<Float> standardDeviationValues;

    public ErrorModelData(List<Double> rawLogValues, List<Float> normalizedValues) {
        this.rawLogValues = rawLogValues;
        this.standardDeviationValues = normalizedValues;
    }

    public List<Double> getRawLogValues() {
        return rawLogValues;
    }

    public List<Float> getStandardDeviationValues() {
        return standardDeviationValues;
    }
}
