/*
 * Holds one normalized-data column's annotation: the ids and values of a normalized-data record,
 * its lane, lane sample, condition and codeset set, plus a few flags and labels that have no
 * column tag. The five ids come in through the constructor. The other values are filled field by
 * field through setters, or in groups by one of the two setAllFields overloads. One overload
 * copies lane-sample and normalized-data values. The other copies from a legacy NormalizeColumnOld
 * entity. The tagged fields name a table and column in @EntityField, and the getters marked
 * @Override serve the ColumnAnnotation and ClusterAnnotation interfaces.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.entity.NormalizedData;

public class NormalizeColumn implements ColumnAnnotation, ClusterAnnotation {

    /**
     * This is the only field tagged primary = true. Both getPrimaryId and getNormalizedDataId
     * return it, so the two always agree.
     */
    @EntityField(column = "id", table = "NORMALIZED_DATA", primary = true, id = true)
    private long normalizedDataId;
    @EntityField(column = "normalized_data_name", table = "NORMALIZED_DATA")
    private String name;
    /**
     * This enum is kept apart from the boolean qcFlag below. Neither setAllFields overload reads
     * or writes it, so within this class only setNormQCFlag changes it.
     */
    @EntityField(column = "norm_qc_flag", table = "NORMALIZED_DATA")
    @EntityEnum(ordinal = false)
    private QCFlag normQCFlag;
    /**
     * The id fields of LANE, LANE_SAMPLE, CONDITION and CODESET_SET are tagged id = true but not
     * primary. Together with normalizedDataId, they are the five values the full constructor
     * takes.
     */
    @EntityField(column = "id", table = "LANE", id = true)
    private long laneId;
    @EntityField(column = "description", table = "LANE")
    private String description;
    @EntityField(column = "batch_id", table = "LANE")
    private String batchId;
    @EntityField(column = "gender", table = "LANE")
    @EntityEnum(ordinal = false)
    private Gender gender; //TODO: Think should male/female be here
    @EntityField(column = "binding_density", table = "LANE")
    private Double bindingDensity;
    /**
     * fov and fovCounted are plain ints that start at 0. Nothing here checks that fovCounted stays
     * within fov.
     */
    @EntityField(column = "fov_count", table = "LANE")
    private int fov;
    @EntityField(column = "fov_counted", table = "LANE")
    private int fovCounted;
    @EntityField(column = "cartrige_id", table = "LANE")
    private String cartridgeId;
    @EntityField(column = "lane_number", table = "LANE")
    private int laneNumber;
    @EntityField(column = "scanner_id", table = "LANE")
    private String scannerId;
    @EntityField(column = "stage_position", table = "LANE")
    private int stagePosition;
    @EntityField(column = "id", table = "LANE_SAMPLE", id = true)
    private long laneSampleId;
    @EntityField(column = "name", table = "LANE_SAMPLE")
    private String laneSampleName;
    @EntityField(column = "id", table = "CONDITION", id = true)
    private long conditionId;
    @EntityField(column = "condition_name", table = "CONDITION")
    private String treatmentGroup;
    @EntityField(column = "id", table = "CODESET_SET", id = true)
    private long codesetSamplePatternId;
    @EntityField(column = "set_index", table = "CODESET_SET")
    private int groupIndex;
    /**
     * The fields from here on carry no column tag. Their only writers in this class are the
     * setters and the setAllFields overloads.
     */
    private boolean qcFlag;
    private boolean normOrQcFlag;
    /**
     * Starts true under both constructors, so a column reads as merged until setMergedFlag(false)
     * or the three-argument setAllFields passes false. The legacy overload leaves it unchanged.
     */
    private boolean mergedFlag = true;
    private boolean calibrationReferenceFlag;
    private String clusterAnnotation;
    private String sampleName;

    /**
     * Sets only the five ids. Strings, Gender, QCFlag and bindingDensity stay null, ints stay 0,
     * and qcFlag and normOrQcFlag stay false, while mergedFlag keeps its initial true.
     */
    public NormalizeColumn(long normalizedDataId, long laneId, long laneSampleId, long conditionId, long codesetSamplePatternId) {
        this.normalizedDataId = normalizedDataId;
        this.laneId = laneId;
        this.laneSampleId = laneSampleId;
        this.conditionId = conditionId;
        this.codesetSamplePatternId = codesetSamplePatternId;
    }

    public long getPrimaryId() {
        return normalizedDataId;
    }

    @Override
    public boolean getQcFlag() {
        return qcFlag;
    }

    @Override
    public boolean getNormOrQcFlag() {
        return normOrQcFlag;
    }

    @Override
    public boolean getMergedFlag() {
        return mergedFlag;
    }

    public boolean getCalibrationReferenceFlag() {
        return calibrationReferenceFlag;
    }

    /**
     * Overwrites six fields: gender, group index and batch id from the lane-sample column, and
     * both QC booleans plus the merged flag from the other arguments. Ids, names and lane metrics
     * are left as they were. A null laneSampleColumn throws NullPointerException on the first
     * line, before anything is set.
     */
    public void setAllFields(NormalizedData normalizedData, LaneSampleColumn laneSampleColumn, boolean mergedFlag) {
        setGender(laneSampleColumn.getGender());
        setNormOrQcFlag(normalizedData.isQcOrNormFlagUp());
        // The boolean comes from QCFlag.isFlagUp applied to the record's raw QC value, not from
        // this object's normQCFlag field.
        setQcFlag(QCFlag.isFlagUp(normalizedData.getQcFlag()));
        setGroupIndex(laneSampleColumn.getGroupIndex());
        setBatchId(laneSampleColumn.getBatchId());
        // The argument always replaces the current flag, even when it is the default true.
        setMergedFlag(mergedFlag);

    }

    /**
     * Accepts only a NormalizeColumnOld: any other AnnotationEntity fails the cast with
     * ClassCastException before any field is written. The copy covers cluster annotation, four
     * ids, the lane-sample name and two flags. Gender, batch id, group index, the merged flag and
     * the codeset id stay as they were.
     */
    @Override
    public void setAllFields(AnnotationEntity entity) {
        NormalizeColumnOld castedEntity = (NormalizeColumnOld) entity;
        setClusterAnnotation(castedEntity.getClusterAnnotation());
        setNormalizedDataId(castedEntity.getNormalizedDataId());
        setLaneId(castedEntity.getLaneId());
        setLaneSampleName(castedEntity.getLaneSampleName());
        setLaneSampleId(castedEntity.getLaneSampleId());
        // equals(1) compares against a boxed Integer 1. A value equal to 1 sets the flag true,
        // while 0, 2 or any other value sets it false. A null value would throw
        // NullPointerException here, after the first five setters have already run.
        setQcFlag(castedEntity.getQcFlag().equals(1));
        setNormOrQcFlag(castedEntity.getNormOrQcFlag().equals(1));
        setConditionId(castedEntity.getConditionId());
    }

    public long getNormalizedDataId() {
        return normalizedDataId;
    }

    @Override
    public String getName() {
        return name;
    }

    public QCFlag getNormQCFlag() {
        return normQCFlag;
    }

    @Override
    public long getLaneId() {
        return laneId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getBatchId() {
        return batchId;
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    public Double getBindingDensity() {
        return bindingDensity;
    }

    public int getFov() {
        return fov;
    }

    public int getFovCounted() {
        return fovCounted;
    }

    public String getCartridgeId() {
        return cartridgeId;
    }

    public int getLaneNumber() {
        return laneNumber;
    }

    public String getScannerId() {
        return scannerId;
    }

    public int getStagePosition() {
        return stagePosition;
    }

    @Override
    public long getLaneSampleId() {
        return laneSampleId;
    }

    @Override
    public String getLaneSampleName() {
        return laneSampleName;
    }

    @Override
    public long getConditionId() {
        return conditionId;
    }

    @Override
    public String getTreatmentGroup() {
        return treatmentGroup;
    }

    public long getCodesetSamplePatternId() {
        return codesetSamplePatternId;
    }

    @Override
    public int getGroupIndex() {
        return groupIndex;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public String getSampleName() {
        return sampleName;
    }

    public void setNormalizedDataId(long normalizedDataId) {
        this.normalizedDataId = normalizedDataId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNormQCFlag(QCFlag normQCFlag) {
        this.normQCFlag = normQCFlag;
    }

    @Override
    public void setLaneId(long laneId) {
        this.laneId = laneId;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    @Override
    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBindingDensity(Double bindingDensity) {
        this.bindingDensity = bindingDensity;
    }

    public void setFov(int fov) {
        this.fov = fov;
    }

    public void setFovCounted(int fovCounted) {
        this.fovCounted = fovCounted;
    }

    public void setCartridgeId(String cartridgeId) {
        this.cartridgeId = cartridgeId;
    }

    public void setLaneNumber(int laneNumber) {
        this.laneNumber = laneNumber;
    }

    public void setScannerId(String scannerId) {
        this.scannerId = scannerId;
    }

    public void setStagePosition(int stagePosition) {
        this.stagePosition = stagePosition;
    }

    @Override
    public void setLaneSampleId(long laneSampleId) {
        this.laneSampleId = laneSampleId;
    }

    @Override
    public void setLaneSampleName(String laneSampleName) {
        this.laneSampleName = laneSampleName;
    }

    @Override
    public void setConditionId(long conditionId) {
        this.conditionId = conditionId;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {
        this.treatmentGroup = treatmentGroup;
    }

    public void setCodesetSamplePatternId(long codesetSamplePatternId) {
        this.codesetSamplePatternId = codesetSamplePatternId;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    @Override
    public void setQcFlag(boolean qcFlag) {
        this.qcFlag = qcFlag;
    }

    @Override
    public void setNormOrQcFlag(boolean normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
    }

    @Override
    public void setMergedFlag(boolean mergedFlag) {
        this.mergedFlag = mergedFlag;
    }

    public void setCalibrationReferenceFlag(boolean calibrationReferenceFlag) {
        this.calibrationReferenceFlag = calibrationReferenceFlag;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    @Override
    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    /**
     * Leaves every id at 0, so getPrimaryId returns 0 until setNormalizedDataId is called.
     * mergedFlag still starts true.
     */
    public NormalizeColumn(){}
}
