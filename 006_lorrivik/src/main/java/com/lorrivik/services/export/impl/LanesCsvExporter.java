package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ExpressionData;

/**
 * Class to export lanes in CSV format.
 */
public class LanesCsvExporter extends LaneBasedCsvExporter {

    /**
     * Creates a new CSV exporter initialized with specified parameters.
     *
     * @param lanes collection of lanes
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public LanesCsvExporter(Lane[] lanes, ExpressionData[][] expressionData, int tupleIndex) {
        // The records come from the first lane's codeset, so every lane is assumed to use the same
        // codeset. An empty lanes array throws before the size check.
        super(lanes[0].getCodeset().getRecords(), lanes, expressionData, tupleIndex);
    }

    @Override
    public String getDefaultFileName() {
        return getCodeset().getCodesetName() + ".csv";
    }
}
