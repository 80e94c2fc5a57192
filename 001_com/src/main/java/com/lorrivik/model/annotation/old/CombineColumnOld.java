/*
 * Holds one column entry for a combined-data result. Its id, name and condition fields are mapped
 * through EntityField to the COMBINED_DATA and CONDITION tables, and it also keeps unmapped QC
 * flags and a cluster annotation. The two ids come from the constructor or setters, and
 * setAllFields then fills the descriptive fields from a CombinedData entity. Because it implements
 * ColumnAnnotationOld, it must also answer the lane-sample, gender, description, group-index and
 * treatment-group calls, though it has no fields for them.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.CombinedData;

public class CombineColumnOld implements ClusterAnnotation, ColumnAnnotationOld {

    @EntityField(table = "COMBINED_DATA", column = "id", id = true, primary = true)
    private Long combinedDataId;

    @EntityField(table = "COMBINED_DATA", column = "combined_data_name")
    private String name;

    @EntityField(table = "CONDITION", column = "id", id = true)
    private Long conditionId;

    @EntityField(table = "CONDITION", column = "condition_name")
    private String conditionName;

    private Integer qcFlag;

    private Integer normOrQcFlag;

    private String clusterAnnotation;

    public CombineColumnOld() {
    }

    public CombineColumnOld(Long combinedDataId, Long conditionId) {
        this.combinedDataId = combinedDataId;
        this.conditionId = conditionId;
    }

    public Long getCombinedDataId() {
        return combinedDataId;
    }

    public void setCombinedDataId(Long combinedDataId) {
        this.combinedDataId = combinedDataId;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Long getConditionId() {
        return conditionId;
    }

    @Override
    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    /**
     * The lane-sample, group-index, description, gender and treatment-group accessors from here on
     * have no backing field. Their getters return null, or 0 for the group index, and their
     * setters discard the argument, so any value set through them is lost.
     */
    @Override
    public String getLaneSampleName() {
        return null;
    }

    @Override
    public void setLaneSampleName(String laneSampleName) {
    }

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
        return null;
    }

    @Override
    public void setDescription(String description) {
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
    public String getTreatmentGroup() {
        return null;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {
    }

    /**
     * Copies the name, the condition name and the QC state from the entity and leaves the ids as
     * they are. Both qcFlag and normOrQcFlag get the same value: 1 when QCFlag.isFlagUp reports
     * the entity's flag as up, and 0 otherwise. The entity's condition must be non-null, since its
     * name is read directly.
     */
    public void setAllFields(CombinedData combinedData) {
        setName(combinedData.getCombinedDataName());
        setConditionName(combinedData.getCondition().getConditionName());
        setQcFlag(QCFlag.isFlagUp(combinedData.getQcFlag()) ? 1 : 0);
        setNormOrQcFlag(QCFlag.isFlagUp(combinedData.getQcFlag()) ? 1 : 0);
    }

    /**
     * Unboxes combinedDataId, so calling this before an id is set throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return combinedDataId;
    }

}
