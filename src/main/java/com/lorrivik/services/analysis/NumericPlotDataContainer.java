/*
 * Result of AnalysisService numeric plot queries: a Long-keyed map of level lists and a two-level
 * String-keyed map of float lists.
 */
package com.lorrivik.services.analysis;

import java.util.List;
import java.util.Map;

public class NumericPlotDataContainer {

    private Map<Long, List<LevelContainer>> factorsMap;
    private Map<String, Map<String, List<Float>>> values;

    public NumericPlotDataContainer(Map<Long, List<LevelContainer>> factorsMap, Map<String, Map<String, List<Float>>> values) {
        // The maps are stored as passed and the getters return those same references, so later
        // changes to them by anyone show through this object.
        this.factorsMap = factorsMap;
        this.values = values;
    }

    public Map<Long, List<LevelContainer>> getFactorsMap() {
        return factorsMap;
    }

    public Map<String, Map<String, List<Float>>> getValues() {
        return values;
    }
}
