/*
 * Holds one ratio-data column as a mutable bean with a primary RATIO_DATA id, two CONDITION ids,
 * and unannotated flag, annotation and condition fields. Accessors only read or write their field,
 * and getPrimaryId reports ratioDataId.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class RatioColumnOld implements AnnotationEntity {

    @EntityField(table = "RATIO_DATA", column = "id", id = true, primary = true)
    private Long ratioDataId;
    /**
     * numeratorId and denominatorId both point at CONDITION.id, and the tableAlias values num and
     * denom are what tell the two references apart.
     */
    @EntityField(table = "CONDITION", tableAlias = "num", column = "id", id = true)
    private Long numeratorId;
    @EntityField(table = "CONDITION", tableAlias = "denom", column = "id", id = true)
    private Long denominatorId;
    private Integer normOrQcFlag;
    private String clusterAnnotation;
    /**
     * This id is separate from the numerator and denominator ids and carries no EntityField
     * annotation.
     */
    private Long conditionId;

    /**
     * Unboxes ratioDataId, so a null id throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return ratioDataId;
    }

    public Long getRatioDataId() {
        return ratioDataId;
    }

    public Long getNumeratorId() {
        return numeratorId;
    }

    public Long getDenominatorId() {
        return denominatorId;
    }

    public Integer getNormOrQcFlag() {
        return normOrQcFlag;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setRatioDataId(Long ratioDataId) {
        this.ratioDataId = ratioDataId;
    }

    public void setNumeratorId(Long numeratorId) {
        this.numeratorId = numeratorId;
    }

    public void setDenominatorId(Long denominatorId) {
        this.denominatorId = denominatorId;
    }

    public void setNormOrQcFlag(Integer normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }
}
