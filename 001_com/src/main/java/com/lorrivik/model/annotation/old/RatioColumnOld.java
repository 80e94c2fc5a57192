/*
 * Represents one ratio column as a bean that joins a ratio data row with two condition rows, the
 * numerator and the denominator, told apart by table alias on the same CONDITION table.
 * setAllFields copies names, description and flags out of a RatioData, while the three ids come
 * from the constructor or setters. Sample-specific members of the column interface have no backing
 * state here: their getters return null or 0 and their setters discard the value.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.RatioData;

public class RatioColumnOld implements ColumnAnnotationOld, ClusterAnnotation {

    @EntityField(table = "RATIO_DATA", column = "id", id = true, primary = true)
    private Long ratioDataId;
    @EntityField(table = "RATIO_DATA", column = "ratio_name")
    private String name;

    @EntityField(table = "RATIO_DATA", column = "description")
    private String description;
    @EntityField(table = "RATIO_DATA", column = "has_p_value")
    private int hasPValue;
    @EntityField(table = "RATIO_DATA", column = "qc_flag")
    private Integer qcFlag;
    /**
     * Not tied to a column; setAllFields gives it the same 1 or 0 as qcFlag.
     */
    private Integer normOrQcFlag;
    /**
     * Both ids read CONDITION's id column; the num and denom aliases keep the two joins apart.
     */
    @EntityField(table = "CONDITION", tableAlias = "num", column = "id", id = true)
    private Long numeratorId;
    @EntityField(table = "CONDITION", tableAlias = "num", column = "condition_name")
    private String numeratorName;
    @EntityField(table = "CONDITION", tableAlias = "denom", column = "id", id = true)
    private Long denominatorId;
    @EntityField(table = "CONDITION", tableAlias = "denom", column = "condition_name")
    private String denominatorName;


    private String clusterAnnotation;
    /**
     * Set only through its setter; setAllFields does not touch it.
     */
    private Long conditionId;

    public RatioColumnOld() {
    }

    public RatioColumnOld(Long ratioDataId, Long numeratorId, Long denominatorId) {
        this.ratioDataId = ratioDataId;
        this.numeratorId = numeratorId;
        this.denominatorId = denominatorId;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public Long getRatioDataId() {
        return ratioDataId;
    }

    public void setRatioDataId(Long ratioDataId) {
        this.ratioDataId = ratioDataId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always reports 0, and setGroupIndex below ignores its argument, so a group index never
     * sticks to a ratio column.
     */
    @Override
    public int getGroupIndex() {
        return 0;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
    }

    @Override
    public Long getLaneSampleId() {
        return null;
    }

    @Override
    public void setLaneSampleId(Long laneSampleId) {
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getGenderAsString() {
        return null;
    }

    @Override
    public Integer getGender() {
        return null;
    }

    @Override
    public void setGender(Integer gender) {
    }

    @Override
    public String getTreatmentGroup() {
        return null;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {
    }

    @Override
    public String getLaneSampleName() {
        return null;
    }

    @Override
    public void setLaneSampleName(String name) {
    }

    /**
     * Unboxes ratioDataId, so a row built with the no-argument constructor throws
     * NullPointerException here until setRatioDataId runs.
     */
    @Override
    public long getPrimaryId() {
        return ratioDataId;
    }

    public Long getNumeratorId() {
        return numeratorId;
    }

    public void setNumeratorId(Long numeratorId) {
        this.numeratorId = numeratorId;
    }

    public String getNumeratorName() {
        return numeratorName;
    }

    public void setNumeratorName(String numeratorName) {
        this.numeratorName = numeratorName;
    }

    public Long getDenominatorId() {
        return denominatorId;
    }

    public void setDenominatorId(Long denominatorId) {
        this.denominatorId = denominatorId;
    }

    public String getDenominatorName() {
        return denominatorName;
    }

    public void setDenominatorName(String denominatorName) {
        this.denominatorName = denominatorName;
    }

    public int getHasPValue() {
        return hasPValue;
    }

    public void setHasPValue(int hasPValue) {
        this.hasPValue = hasPValue;
    }

    @Override
    public Integer getQcFlag() {
        return qcFlag;
    }

    @Override
    public void setQcFlag(Integer qcFlag) {
        this.qcFlag = qcFlag;
    }

    @Override
    public Integer getNormOrQcFlag() {
        return normOrQcFlag;
    }

    @Override
    public void setNormOrQcFlag(Integer normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
    }

    @Override
    public Long getConditionId() {
        return conditionId;
    }

    @Override
    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * Leaves ratioDataId, numeratorId, denominatorId and conditionId as they were; the condition
     * and baseline condition are dereferenced, so a null one throws NullPointerException after the
     * earlier setters have run.
     */
    public void setAllFields(RatioData data) {
        setName(data.getRatioName());
        setDescription(data.getDescription());
        // The boolean becomes 1 or 0 for the int hasPValue field, so true is stored as 1.
        setHasPValue(data.isHasPValue() ? 1 : 0);
        // Both flags collapse the raw QC value to 1 when QCFlag.isFlagUp reports it raised and to
        // 0 otherwise.
        setQcFlag(QCFlag.isFlagUp(data.getQcFlag()) ? 1 : 0);
        setNormOrQcFlag(QCFlag.isFlagUp(data.getQcFlag()) ? 1 : 0);
        setNumeratorName(data.getCondition().getConditionName());
        setDenominatorName(data.getBaselineCondition().getConditionName());
    }
}
