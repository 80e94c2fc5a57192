/*
 * Carries an integer matrix together with a map from a row id to the index of that id's row in the
 * matrix, as a mutable bean with a no-argument constructor and setters.
 */
package com.lorrivik.services.util;

import java.beans.ConstructorProperties;
import java.util.Map;

public class RawData {

    private int[][] matrix;
    private Map<Long, Integer> rowIdToIndexMap;

    public int[][] getMatrix() {
        return matrix;
    }

    public Map<Long, Integer> getRowIdToIndexMap() {
        return rowIdToIndexMap;
    }

    public void setMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    public void setRowIdToIndexMap(Map<Long, Integer> rowIdToIndexMap) {
        this.rowIdToIndexMap = rowIdToIndexMap;
    }

    public RawData() {
    }

    /**
     * The annotation names the constructor's parameters, so bean-aware tools can build the object
     * through this constructor by property name.
     */
    @ConstructorProperties({"matrix", "rowIdToIndexMap"})
    public RawData(int[][] matrix, Map<Long, Integer> rowIdToIndexMap) {
        this.matrix = matrix;
        this.rowIdToIndexMap = rowIdToIndexMap;
    }

}
