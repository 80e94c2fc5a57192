/*
 * Describes one normalized-data column as a mutable bean holding ids for the normalized data,
 * lane, lane sample and condition, plus flags, a group index and text. Accessors only read and
 * write fields. Of the four EntityField-annotated ids, only normalizedDataId is marked primary,
 * and getPrimaryId returns it.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class NormalizeColumnOld implements AnnotationEntity {

    @EntityField(table = "NORMALIZED_DATA", column = "id", id = true, primary = true)
    private Long normalizedDataId;
    @EntityField(table = "LANE", column = "id", id = true)
    private Long laneId;
    @EntityField(table = "LANE_SAMPLE", column = "id", id = true)
    private Long laneSampleId;
    @EntityField(table = "CONDITION", column = "id", id = true)
    private Long conditionId;
    /**
     * The boxed flags default to null, which separates "not set" from 0.
     */
    private Integer qcFlag;
    private Integer normOrQcFlag;
    /**
     * A primitive int, so an instance whose index was never set reports 0, and that cannot be told
     * apart from an explicit 0.
     */
    private int groupIndex;
    private String clusterAnnotation;
    /**
     * Carries the lane sample's name next to laneSampleId with no annotation, and nothing here
     * keeps the two consistent.
     */
    private String laneSampleName;

    /**
     * Unboxes normalizedDataId, so it throws NullPointerException until setNormalizedDataId has
     * been given a non-null value.
     */
    @Override
    public long getPrimaryId() {
        return normalizedDataId;
    }

    public Long getNormalizedDataId() {
        return normalizedDataId;
    }

    public Long getLaneId() {
        return laneId;
    }

    public Long getLaneSampleId() {
        return laneSampleId;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public Integer getQcFlag() {
        return qcFlag;
    }

    public Integer getNormOrQcFlag() {
        return normOrQcFlag;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public String getLaneSampleName() {
        return laneSampleName;
    }

    public void setNormalizedDataId(Long normalizedDataId) {
        this.normalizedDataId = normalizedDataId;
    }

    public void setLaneId(Long laneId) {
        this.laneId = laneId;
    }

    public void setLaneSampleId(Long laneSampleId) {
        this.laneSampleId = laneSampleId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public void setQcFlag(Integer qcFlag) {
        this.qcFlag = qcFlag;
    }

    public void setNormOrQcFlag(Integer normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setLaneSampleName(String laneSampleName) {
        this.laneSampleName = laneSampleName;
    }
}
