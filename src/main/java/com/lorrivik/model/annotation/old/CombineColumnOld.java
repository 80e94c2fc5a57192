/*
 * Holds one combined-data column's ids and annotation values as a mutable bean whose getters and
 * setters only read and write fields. The field marked primary in its EntityField annotation is
 * the one getPrimaryId returns, and a second annotated field ties the column to a CONDITION id.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class CombineColumnOld implements AnnotationEntity {

    @EntityField(table = "COMBINED_DATA", column = "id", id = true, primary = true)
    private Long combinedDataId;
    @EntityField(table = "CONDITION", column = "id", id = true)
    private Long conditionId;
    /**
     * The flags are boxed Integers, so they stay null until set, which keeps an unset flag apart
     * from an explicit 0.
     */
    private Integer qcFlag;
    private Integer normOrQcFlag;
    private String clusterAnnotation;

    /**
     * Unboxes combinedDataId into a primitive long, so calling this before setCombinedDataId, or
     * after setting it to null, throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return combinedDataId;
    }

    public Long getCombinedDataId() {
        return combinedDataId;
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

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public void setCombinedDataId(Long combinedDataId) {
        this.combinedDataId = combinedDataId;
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

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }
}
