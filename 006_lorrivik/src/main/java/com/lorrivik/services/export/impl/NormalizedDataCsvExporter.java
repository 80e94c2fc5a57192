package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Class to export normalized data in CSV format.
 */
public class NormalizedDataCsvExporter extends LaneBasedCsvExporter {

    private final NormalizedData[] normalizedData;

    /**
     * Creates a new CSV exporter initialized with specified parameters.
     *
     * @param records probes of interest
     * @param normalizedData normalized data of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    public NormalizedDataCsvExporter(List<CodesetRecord> records, NormalizedData[] normalizedData,
            ExpressionData[][] expressionData, int tupleIndex) {
        // The lanes are extracted before the size check, so a length mismatch is first reported by
        // the superclass as a lane count mismatch.
        super(records, getLanes(normalizedData), expressionData, tupleIndex);

        if (normalizedData.length != expressionData[0].length) {
            throw new IllegalStateException("Normalized data count = " + normalizedData.length + " but expression data column count = " + expressionData[0].length);
        }

        this.normalizedData = normalizedData;
    }

    @Override
    public String getDefaultFileName() {
        // This throws if normalizedData is empty.
        return normalizedData[0].getExperiment().getExperimentName().trim() + "_NormalizedData" + ".csv";
    }

    /**
     * This returns a new array of the lanes in the same order as normalizedData. A null element
     * throws NullPointerException.
     */
    static Lane[] getLanes(NormalizedData[] normalizedData) {
        Lane[] result = new Lane[normalizedData.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = normalizedData[i].getLane();
        }

        return result;
    }
}
