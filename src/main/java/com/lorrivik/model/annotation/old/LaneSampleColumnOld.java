/*
 * Represents one lane-sample column as a mutable bean of ids, flags and text, with accessors that
 * only read or write a field. Four ids carry EntityField annotations naming LANE_SAMPLE,
 * CODESET_SET, LANE and CONDITION. Only the LANE_SAMPLE id is marked primary, and it is the id
 * getPrimaryId returns.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class LaneSampleColumnOld implements AnnotationEntity {

    @EntityField(table = "LANE_SAMPLE", column = "id", id = true, primary = true)
    private Long laneSampleId;
    /**
     * Annotated against the id column of the CODESET_SET table, even though its name refers to a
     * sample pattern.
     */
    @EntityField(table = "CODESET_SET", column = "id", id = true)
    private Long codesetSamplePatternId;
    @EntityField(table = "LANE", column = "id", id = true)
    private Long laneId;
    @EntityField(table = "CONDITION", column = "id", id = true)
    private Long conditionId;
    /**
     * The flags are boxed Integers that stay null until set, so an unset flag reads differently
     * from 0.
     */
    private Integer multiplexingFlag;
    private Integer qcFlag;
    private Integer normOrQcFlag;
    private String clusterAnnotation;
    /**
     * A plain field with no EntityField annotation, unlike the four ids above.
     */
    private String laneSampleName;

    /**
     * Unboxes laneSampleId to a primitive long, so a null id, as in a newly built instance, throws
     * NullPointerException here.
     */
    @Override
    public long getPrimaryId() {
        return laneSampleId;
    }

    public Long getLaneSampleId() {
        return laneSampleId;
    }

    public Long getCodesetSamplePatternId() {
        return codesetSamplePatternId;
    }

    public Long getLaneId() {
        return laneId;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public Integer getMultiplexingFlag() {
        return multiplexingFlag;
    }

    public Integer getQcFlag() {
        return qcFlag;
    }

    public Integer getNormOrQcFlag() {
        return normOrQcFlag;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public String getLaneSampleName() {
        return laneSampleName;
    }

    public void setLaneSampleId(Long laneSampleId) {
        this.laneSampleId = laneSampleId;
    }

    public void setCodesetSamplePatternId(Long codesetSamplePatternId) {
        this.codesetSamplePatternId = codesetSamplePatternId;
    }

    public void setLaneId(Long laneId) {
        this.laneId = laneId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public void setMultiplexingFlag(Integer multiplexingFlag) {
        this.multiplexingFlag = multiplexingFlag;
    }

    public void setQcFlag(Integer qcFlag) {
        this.qcFlag = qcFlag;
    }

    public void setNormOrQcFlag(Integer normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setLaneSampleName(String laneSampleName) {
        this.laneSampleName = laneSampleName;
    }
}
