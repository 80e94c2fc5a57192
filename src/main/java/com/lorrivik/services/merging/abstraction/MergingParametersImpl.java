/*
 * Plain holder behind MergingParameters. It stores each ID list, map and container by reference,
 * and getters hand back those same objects. The per-sheet values map is the only state built up
 * inside the class: addValueInPosition creates the nested map and list on demand, and the two read
 * methods look them up. Until their setters are called, the ID lists, ID maps and merged
 * containers stay null. The value and scale-factor maps start empty, and scaling starts off.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergingParametersImpl implements MergingParameters{

    private List<Long> firstRowIDs;
    private List<Long> secondRowIDs;
    private List<Long> firstColumnIDs;
    private List<Long> secondColumnIDs;
    private Map<Long, MergingIndexer> commonRowPrimaryIDMap;
    private Map<Long, MergingIndexer> commonColumnPrimaryIDMap;
    private DataContainer<AnnotationEntity> mergedRowDataContainer;
    private DataContainer<AnnotationEntity> mergedColumnDataContainer;
    /**
     * Map from sheet name to map from position to values
     */
    private Map<String, Map<Position, List<Float>>> sheetToValuesMap = new HashMap<>();
    /**
     * Off by default; only setDoScalingEnabled changes it.
     */
    private boolean doScalingEnabled = false;
    private Map<Long, Double> mergedColumnIdToScaleFactorMap = new HashMap<>();
    private Map<Long, Double> defaultMergedColumnIdToScaleFactorMap = new HashMap<>();
    private Map<Position, List<Float>> defaultCommonValuesMap = new HashMap<>();

    @Override
    public List<Long> getFirstRowIDs() {
        return firstRowIDs;
    }

    @Override
    public void setFirstRowIDs(List<Long> firstRowIDs) {
        this.firstRowIDs = firstRowIDs;
    }

    @Override
    public List<Long> getSecondRowIDs() {
        return secondRowIDs;
    }

    @Override
    public void setSecondRowIDs(List<Long> secondRowIDs) {
        this.secondRowIDs = secondRowIDs;
    }

    @Override
    public List<Long> getFirstColumnIDs() {
        return firstColumnIDs;
    }

    @Override
    public void setFirstColumnIDs(List<Long> firstColumnIDs) {
        this.firstColumnIDs = firstColumnIDs;
    }

    @Override
    public List<Long> getSecondColumnIDs() {
        return secondColumnIDs;
    }

    @Override
    public void setSecondColumnIDs(List<Long> secondColumnIDs) {
        this.secondColumnIDs = secondColumnIDs;
    }

    @Override
    public Map<Long, MergingIndexer> getCommonRowPrimaryIDMap() {
        return commonRowPrimaryIDMap;
    }

    @Override
    public void setCommonRowPrimaryIDMap(Map<Long, MergingIndexer> commonRowPrimaryIDMap) {
        this.commonRowPrimaryIDMap = commonRowPrimaryIDMap;
    }

    @Override
    public Map<Long, MergingIndexer> getCommonColumnPrimaryIDMap() {
        return commonColumnPrimaryIDMap;
    }

    @Override
    public void setCommonColumnPrimaryIDMap(Map<Long, MergingIndexer> commonColumnPrimaryIDMap) {
        this.commonColumnPrimaryIDMap = commonColumnPrimaryIDMap;
    }

    @Override
    public DataContainer<AnnotationEntity> getMergedRowDataContainer() {
        return mergedRowDataContainer;
    }

    @Override
    public void setMergedRowDataContainer(DataContainer<AnnotationEntity> mergedRowDataContainer) {
        this.mergedRowDataContainer = mergedRowDataContainer;
    }

    @Override
    public DataContainer<AnnotationEntity> getMergedColumnDataContainer() {
        return mergedColumnDataContainer;
    }

    @Override
    public void setMergedColumnDataContainer(DataContainer<AnnotationEntity> mergedColumnDataContainer) {
        this.mergedColumnDataContainer = mergedColumnDataContainer;
    }

    /**
     * Builds the missing levels on first use, then appends. For example, on an empty store,
     * calling with 1.5 for position p in sheet "A" creates the map for "A", then the list for p,
     * giving [1.5]. A second call with 2.0 and the same keys gives [1.5, 2.0].
     */
    @Override
    public void addValueInPosition(float val, Position position, String sheetName) {
        // A null sheet name is an ordinary HashMap key here, so it gets its own inner map.
        if (sheetToValuesMap.get(sheetName) == null){
            sheetToValuesMap.put(sheetName, new HashMap<Position, List<Float>>());
        }
        if (sheetToValuesMap.get(sheetName).get(position) == null){
            sheetToValuesMap.get(sheetName).put(position, new ArrayList<Float>());
        }
        sheetToValuesMap.get(sheetName).get(position).add(val);
    }

    @Override
    public List<Float> getValuesInPosition(Position position, String sheetName) {
        Map<Position, List<Float>> positionToValuesMap = sheetToValuesMap.get(sheetName);
        if (positionToValuesMap != null){
            List<Float> values = positionToValuesMap.get(position);
            if (values == null){
                return new ArrayList<>();
            }
            return values;
        } else {
            return new ArrayList<>();
        }

    }

    @Override
    public Map<Position, List<Float>> getCommonValuesForSheet(String sheetName) {
        return sheetToValuesMap.get(sheetName);
    }

    @Override
    public boolean isDoScalingEnabled() {
        return doScalingEnabled;
    }

    @Override
    public void setDoScalingEnabled(boolean doScalingEnabled) {
        this.doScalingEnabled = doScalingEnabled;
    }

    @Override
    public Map<Long, Double> getMergedColumnIdToScaleFactorMap() {
        return mergedColumnIdToScaleFactorMap;
    }

    @Override
    public void setMergedColumnIdToScaleFactorMap(Map<Long, Double> mergedColumnIdToScaleFactorMap) {
        this.mergedColumnIdToScaleFactorMap = mergedColumnIdToScaleFactorMap;
    }

    @Override
    public Map<Long, Double> getDefaultMergedColumnIdToScaleFactorMap() {
        return defaultMergedColumnIdToScaleFactorMap;
    }

    @Override
    public void setDefaultMergedColumnIdToScaleFactorMap(Map<Long, Double> defaultMergedColumnIdToScaleFactorMap) {
        this.defaultMergedColumnIdToScaleFactorMap = defaultMergedColumnIdToScaleFactorMap;
    }

    @Override
    public Map<Position, List<Float>> getDefaultCommonValuesMap() {
        return defaultCommonValuesMap;
    }

    @Override
    public void setDefaultCommonValuesMap(Map<Position, List<Float>> defaultCommonValuesMap) {
        this.defaultCommonValuesMap = defaultCommonValuesMap;
    }
}
