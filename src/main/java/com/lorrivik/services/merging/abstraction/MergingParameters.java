/*
 * Shared state for merging two experiment matrices. It carries the row and column ID lists of each
 * input, and maps from a common ID to a MergingIndexer for rows and for columns. It also holds the
 * merged row and column containers, numeric values grouped by sheet name and Position, and a
 * scaling switch with current and default scale-factor maps keyed by merged column ID.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import java.util.List;
import java.util.Map;

public interface MergingParameters {


    /**
     * row IDs for first experiment matrix
     */
    List<Long> getFirstRowIDs();

    void setFirstRowIDs(List<Long> firstRowIDs);

    /**
     * row IDs for second experiment matrix
     */
    List<Long> getSecondRowIDs();

    void setSecondRowIDs(List<Long> secondRowIDs);

    /**
     * column IDs for first experiment matrix
     */
    List<Long> getFirstColumnIDs();

    void setFirstColumnIDs(List<Long> firstColumnIDs);

    /**
     * column IDs for second experiment matrix
     */
    List<Long> getSecondColumnIDs();

    void setSecondColumnIDs(List<Long> secondColumnIDs);

    /**
     * Common rows IDs's
     */
    Map<Long, MergingIndexer> getCommonRowPrimaryIDMap();

    void setCommonRowPrimaryIDMap(Map<Long, MergingIndexer> commonRowPrimaryIDMap);

    /**
     * Common column IDs's
     */
    Map<Long, MergingIndexer> getCommonColumnPrimaryIDMap();

    void setCommonColumnPrimaryIDMap(Map<Long, MergingIndexer> commonColumnPrimaryIDMap);

    /**
     * Merged rows
     */
    DataContainer<AnnotationEntity> getMergedRowDataContainer();

    void setMergedRowDataContainer(DataContainer<AnnotationEntity> container);

    /**
     * Merged columns
     */
    DataContainer<AnnotationEntity> getMergedColumnDataContainer();

    void setMergedColumnDataContainer(DataContainer<AnnotationEntity> container);

    /**
     * Appends the value to the list kept for this position within the named sheet, so several
     * values can collect at one position.
     */
    void addValueInPosition(float val, Position position, String sheetName);

    /**
     * Returns the values collected for this position in the named sheet.
     */
    List<Float> getValuesInPosition(Position position, String sheetName);

    /**
     * Returns every position-to-values entry collected for the named sheet.
     */
    Map<Position, List<Float>> getCommonValuesForSheet(String sheetName);

    /**
     * Reports whether scaling is switched on for this merge.
     */
    boolean isDoScalingEnabled();

    void setDoScalingEnabled(boolean doScalingEnabled);

    /**
     * Scale factors keyed by merged column ID, with a separate default map alongside.
     */
    Map<Long, Double> getMergedColumnIdToScaleFactorMap();

    void setMergedColumnIdToScaleFactorMap(Map<Long, Double> mergedColumnIdToScaleFactorMap);

    Map<Long, Double> getDefaultMergedColumnIdToScaleFactorMap();

    void setDefaultMergedColumnIdToScaleFactorMap(Map<Long, Double> defaultMergedColumnIdToScaleFactorMap);

    Map<Position, List<Float>> getDefaultCommonValuesMap();

    void setDefaultCommonValuesMap(Map<Position, List<Float>> defaultCommonValuesMap);
}
