/*
 * Holds the two input data cubes, the merged cube, and the per-id scaling factors, common row and
 * column indexers, and common values that go with them, so they can be passed around as one
 * object. The constructor and setters store the given references as they are, and the getters
 * return those same references, so a change made through a returned map is seen by every holder of
 * this object.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.services.merging.abstraction.MergingIndexer;
import com.lorrivik.services.merging.abstraction.Position;

import java.util.List;
import java.util.Map;

public class IntermediateData{
    private DataCube dc1;
    private DataCube dc2;
    private DataCube merged;
    /**
     * Scaling factor for each Long id, a Double per key.
     */
    private Map<Long,Double> scalingFactors;
    /**
     * Row indexers for each Long id; commonCols below has the same key and value types for
     * columns.
     */
    private Map<Long, MergingIndexer> commonRows;
    private Map<Long, MergingIndexer> commonCols;
    /**
     * A list of float values for each Position.
     */
    private Map<Position, List<Float>> commonValues;

    public IntermediateData(DataCube dc1,DataCube dc2,DataCube merged,
                            Map<Long,Double> scalingFactors,
                            Map<Long, MergingIndexer> commonRows,
                            Map<Long, MergingIndexer> commonCols,
                            Map<Position, List<Float>> commonValues){
        this.dc1=dc1;
        this.dc2=dc2;
        this.merged=merged;
        this.scalingFactors=scalingFactors;
        this.commonRows=commonRows;
        this.commonCols=commonCols;
        this.commonValues=commonValues;
    }

    public DataCube getDc1() {
        return dc1;
    }

    public void setDc1(DataCube dc1) {
        this.dc1 = dc1;
    }

    public DataCube getDc2() {
        return dc2;
    }

    public void setDc2(DataCube dc2) {
        this.dc2 = dc2;
    }

    public DataCube getMerged() {
        return merged;
    }

    public void setMerged(DataCube merged) {
        this.merged = merged;
    }

    public Map<Long, Double> getScalingFactors() {
        return scalingFactors;
    }

    public void setScalingFactors(Map<Long, Double> scalingFactors) {
        this.scalingFactors = scalingFactors;
    }

    public Map<Long, MergingIndexer> getCommonRows() {
        return commonRows;
    }

    public void setCommonRows(Map<Long, MergingIndexer> commonRows) {
        this.commonRows = commonRows;
    }

    public Map<Long, MergingIndexer> getCommonCols() {
        return commonCols;
    }

    public void setCommonCols(Map<Long, MergingIndexer> commonCols) {
        this.commonCols = commonCols;
    }

    public Map<Position, List<Float>> getCommonValues() {
        return commonValues;
    }

    public void setCommonValues(Map<Position, List<Float>> commonValues) {
        this.commonValues = commonValues;
    }
}
