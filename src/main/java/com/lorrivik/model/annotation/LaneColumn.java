/*
 * Describes one lane as a LANE row identified by laneId, with tagged columns for file name,
 * description, batch, summary path and gender. After construction, setAllFields copies the
 * untagged QC boolean and most descriptive fields from a live Lane. The lane id, which is also the
 * primary id, comes only from the constructor or setLaneId.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Lane;

public class LaneColumn implements LaneAnnotation {
    public long getPrimaryId() {
        return laneId;
    }

    @EntityField(table = "LANE", column = "id", id = true, primary = true)
    private long laneId;
    @EntityField(table = "LANE", column = "rcc_file_name")
    private String rccFileName;
    @EntityField(table = "LANE", column = "description")
    private String description;
    @EntityField(table = "LANE", column = "batch_id")
    private String batchId;
    @EntityField(table = "LANE", column = "code_summary_file_path")
    private String codeSummaryFilePath;
    /**
     * Gender is stored by enum name, not by ordinal.
     */
    @EntityField(table = "LANE", column = "gender")
    @EntityEnum(ordinal = false)
    private Gender gender;

    private boolean qcFlag;

    public LaneColumn(long laneId) {
        this.laneId = laneId;
    }

    @Override
    public boolean getQcFlag() {
        return qcFlag;
    }

    /**
     * Copies the descriptive fields and the QC state from the lane. Batch id and lane id are not
     * touched, so batchId stays null unless it is set separately. A null lane throws
     * NullPointerException.
     */
    public void setAllFields(Lane lane) {
        setRccFileName(lane.getRccFileName());
        setCodeSummaryFilePath(lane.getCodeSummaryFilePath());
        setDescription(lane.getDescription());
        setGender(lane.getGender());
        setQcFlag(lane.isQcFlagUp());
    }

    @Override
    public long getLaneId() {
        return laneId;
    }

    public String getRccFileName() {
        return rccFileName;
    }

    public String getDescription() {
        return description;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCodeSummaryFilePath() {
        return codeSummaryFilePath;
    }

    public Gender getGender() {
        return gender;
    }

    public void setLaneId(long laneId) {
        this.laneId = laneId;
    }

    public void setRccFileName(String rccFileName) {
        this.rccFileName = rccFileName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCodeSummaryFilePath(String codeSummaryFilePath) {
        this.codeSummaryFilePath = codeSummaryFilePath;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setQcFlag(boolean qcFlag) {
        this.qcFlag = qcFlag;
    }

    public LaneColumn() {
    }
}
