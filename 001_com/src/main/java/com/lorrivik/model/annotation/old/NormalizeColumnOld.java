/*
 * Holds one normalized-data column entry, with NORMALIZED_DATA, LANE, LANE_SAMPLE and CONDITION
 * ids and fields mapped through EntityField. It also keeps unmapped QC flags, a group index, a
 * lane-sample name and a cluster annotation. The ids come from the four-id constructor.
 * setAllFields then takes the name and QC flags from a NormalizedData entity and copies the
 * lane-sample-level values from a LaneSampleColumnOld that must already be filled. getPrimaryId
 * reports the normalized data id.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.NormalizedData;

public class NormalizeColumnOld implements ClusterAnnotation, ColumnAnnotationOld {

    @EntityField(table = "NORMALIZED_DATA", column = "id", id = true, primary = true)
    private Long normalizedDataId;

    @EntityField(table = "NORMALIZED_DATA", column = "normalized_data_name")
    private String name;

    @EntityField(table = "LANE", column = "id", id = true)
    private Long laneId;

    @EntityField(table = "LANE", column = "description")
    private String description;

    @EntityField(table = "LANE", column = "gender")
    private Integer gender;

    @EntityField(table = "LANE_SAMPLE", column = "id", id = true)
    private Long laneSampleId;

    @EntityField(table = "CONDITION", column = "id", id = true)
    private Long conditionId;

    @EntityField(table = "CONDITION", column = "condition_name")
    private String treatmentGroup;

    private Integer qcFlag;

    private Integer normOrQcFlag;

    /**
     * groupIndex has no mapping here and is copied from the lane-sample column in setAllFields.
     */
    private int groupIndex;

    private String clusterAnnotation;

    private String laneSampleName;

    public NormalizeColumnOld() {
    }

    public NormalizeColumnOld(Long normalizedDataId, Long laneId, Long laneSampleId, Long conditionId) {
        this.normalizedDataId = normalizedDataId;
        this.laneId = laneId;
        this.laneSampleId = laneSampleId;
        this.conditionId = conditionId;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public Long getNormalizedDataId() {
        return normalizedDataId;
    }

    public void setNormalizedDataId(Long normalizedDataId) {
        this.normalizedDataId = normalizedDataId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public Long getLaneId() {
        return laneId;
    }

    public void setLaneId(Long laneId) {
        this.laneId = laneId;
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
    public String getLaneSampleName() {
        return laneSampleName;
    }

    @Override
    public void setLaneSampleName(String laneSampleName) {
        this.laneSampleName = laneSampleName;
    }

    /**
     * Indexes Gender.values() with the stored ordinal, so a null gender throws
     * NullPointerException and an out-of-range one throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String getGenderAsString() {
        return Gender.values()[gender].toString();
    }

    @Override
    public Integer getGender() {
        return gender;
    }

    @Override
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    @Override
    public Long getLaneSampleId() {
        return laneSampleId;
    }

    @Override
    public void setLaneSampleId(Long laneSampleId) {
        this.laneSampleId = laneSampleId;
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
        return treatmentGroup;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {
        this.treatmentGroup = treatmentGroup;
    }

    @Override
    public int getGroupIndex() {
        return groupIndex;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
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
     * The lane-sample column must first be filled by its own setAllFields; otherwise its
     * getGenderAsString throws and the other copied values are null. The ids passed to the
     * constructor stay unchanged, except conditionId, which is replaced by the column's. Unlike in
     * the lane-sample column, the two QC flags can differ here: normOrQcFlag follows
     * isQcOrNormFlagUp, while qcFlag follows QCFlag.isFlagUp on the entity's QC flag.
     */
    public void setAllFields(NormalizedData normalizedData, LaneSampleColumnOld laneSampleColumn) {
        setName(normalizedData.getNormalizedDataName());
        setLaneSampleName(laneSampleColumn.getLaneSampleName());
        setDescription(laneSampleColumn.getDescription());
        setTreatmentGroup(laneSampleColumn.getTreatmentGroup());
        // Turns the column's gender string back into an ordinal through Gender.valueOf, which
        // matches on constant names. If a constant's toString differs from its name, this throws
        // IllegalArgumentException. With a stored ordinal of 1, the second constant's string maps
        // back to 1.
        setGender(Gender.valueOf(laneSampleColumn.getGenderAsString()).ordinal());
        setNormOrQcFlag(normalizedData.isQcOrNormFlagUp() ? 1 : 0);
        setQcFlag(QCFlag.isFlagUp(normalizedData.getQCFlag()) ? 1 : 0);
        setGroupIndex(laneSampleColumn.getGroupIndex());
        setConditionId(laneSampleColumn.getConditionId());
    }

    /**
     * Unboxes normalizedDataId, which must be set first or this throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return normalizedDataId;
    }

}
