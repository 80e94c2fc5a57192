/*
 * Holds one lane entry whose id, RCC file name, description, code summary file path and gender map
 * through EntityField to the LANE table, along with an unmapped QC flag. A caller gives the id to
 * the constructor and calls setAllFields with the Lane entity to copy the rest. getPrimaryId
 * reports the lane id.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Lane;

public class LaneColumnOld implements AnnotationEntity {

    @EntityField(table = "LANE", column = "id", id = true, primary = true)
    private Long laneId;
    @EntityField(table = "LANE", column = "rcc_file_name")
    private String rccFileName;
    @EntityField(table = "LANE", column = "description")
    private String description;
    @EntityField(table = "LANE", column = "code_summary_file_path")
    private String codeSummaryFilePath;
    @EntityField(table = "LANE", column = "gender")
    private Integer gender;
    /**
     * Unlike the column entries, which store QC flags as 1 or 0 Integers, this keeps a plain
     * boolean that is false until set.
     */
    private boolean qcFlag;

    public LaneColumnOld() {
    }

    public LaneColumnOld(Long laneId) {
        this.laneId = laneId;
    }

    public Long getLaneId() {
        return laneId;
    }

    public void setLaneId(Long laneId) {
        this.laneId = laneId;
    }

    public String getRccFileName() {
        return rccFileName;
    }

    public void setRccFileName(String rccFileName) {
        this.rccFileName = rccFileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCodeSummaryFilePath() {
        return codeSummaryFilePath;
    }

    public void setCodeSummaryFilePath(String codeSummaryFilePath) {
        this.codeSummaryFilePath = codeSummaryFilePath;
    }

    /**
     * Looks up the Gender constant by the stored ordinal, so gender must be set and within the
     * enum's range.
     */
    public String getGenderAsString() {
        return Gender.values()[gender].toString();
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public boolean getQcFlag() {
        return qcFlag;
    }

    public void setQcFlag(boolean qcFlag) {
        this.qcFlag = qcFlag;
    }

    @Override
    public long getPrimaryId() {
        // Unboxes laneId, so this throws NullPointerException if no id was set.
        return laneId;
    }

    /**
     * lane.getGender() must be non-null, since its ordinal is stored; the id is left unchanged.
     */
    public void setAllFields(Lane lane) {
        setRccFileName(lane.getRccFileName());
        setCodeSummaryFilePath(lane.getCodeSummaryFilePath());
        setDescription(lane.getDescription());
        setGender(lane.getGender().ordinal());
        setQcFlag(lane.isQcFlagUp());
    }
}
