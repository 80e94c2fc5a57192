package com.lorrivik.services.util;

import com.lanteno.common.utils.datacube.DataCube;

import java.util.LinkedList;
import java.util.List;

public class MergedData {

    private DataCube mergedDataCube;
    /**
     * The list starts empty and is never null. The getter returns this same mutable list.
     */
    private List<IntermediateData> intermediateResults = new LinkedList<>();

    /**
     * Getter for the {@code DataCube} data structure, which can represent merged normalized data
     * according to the given normalized data set.
     *
     * @return mergedDataCube
     */
    public DataCube getMergedDataCube() {
        return mergedDataCube;
    }

    /**
     * Setter for the {@code DataCube} data structure, which can represent merged normalized data
     * according to the given normalized data set.
     *
     * @param mergedDataCube merged data cube
     */
    public void setMergedDataCube(DataCube mergedDataCube) {
        this.mergedDataCube = mergedDataCube;
    }

    /**
     * Method adds a single intermediate result.
     *
     * @param intermediateData a single data structure
     */
    public void addIntermediateResults(IntermediateData intermediateData) {
        this.intermediateResults.add(intermediateData);
    }

    /**
     * Getter for the list of intermediate results.
     *
     * @return full list of intermediate results
     */
    public List<IntermediateData> getIntermediateResults() {
        // Returns the live list, so callers' changes affect this object.
        return intermediateResults;
    }
}
