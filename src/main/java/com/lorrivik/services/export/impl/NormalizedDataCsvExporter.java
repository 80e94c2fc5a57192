/*
 * Exports normalized data as a lane-based CSV. The constructor unwraps each item's lane, in the
 * same order, for LaneBasedCsvExporter's header rows, and keeps the array only to build the file
 * name.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;

import java.util.ArrayList;
import java.util.List;

public class NormalizedDataCsvExporter extends LaneBasedCsvExporter {
    private final NormalizedData[] normalizedData;

    public NormalizedDataCsvExporter(NormalizedData[] normalizedData, Object[][] expressionData) {
        super(getLanes(normalizedData), expressionData);
        this.normalizedData = normalizedData;
    }

    public String getDefaultFileName() {
        // For example, experiment " Run A " gives "Run A_NormalizedData.csv"; an empty array
        // throws here.
        return normalizedData[0].getExperiment().getName().trim() + "_NormalizedData" + ".csv";
    }

    /**
     * Static because it is called inside the super(...) argument, before any instance field is
     * set.
     */
    static LaneSample[] getLanes(NormalizedData[] normalizedData) {
        List<LaneSample> laneSets = new ArrayList<LaneSample>();
        for (NormalizedData aNormalizedData : normalizedData)
            laneSets.add(aNormalizedData.getLane());
        return laneSets.toArray(new LaneSample[laneSets.size()]);
    }

}
