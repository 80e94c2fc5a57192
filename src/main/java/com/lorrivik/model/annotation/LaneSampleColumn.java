/*
 * Describes one lane-sample column by joining LANE_SAMPLE with its CODESET_SET, LANE and CONDITION
 * rows through field tags; the constructor fills the four id fields that link them. It acts as
 * both a ColumnAnnotation and a LaneAnnotation, so one object answers per-sample and per-lane
 * queries. The other values arrive in one of two ways: setAllFields(LaneSample) copies them from
 * live entities, and setAllFields(AnnotationEntity) restores ids and flags from an older column.
 * The lane-sample id is the primary id.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.entity.LaneSample;

public class LaneSampleColumn implements ColumnAnnotation, ClusterAnnotation, LaneAnnotation {

    @EntityField(table = "LANE_SAMPLE", column = "id", id = true, primary = true)
    private long laneSampleId;
    @EntityField(table = "LANE_SAMPLE", column = "name")
    private String laneSampleName;
    /**
     * Full-name column; setAllFields(LaneSample) overwrites it with the lane's RCC file name
     * instead of a value read from the lane sample.
     */
    @EntityField(table = "LANE_SAMPLE", column = "full_name")
    private String name;
    @EntityField(table = "CODESET_SET", column = "id", id = true)
    private long codesetSamplePatternId;
    /**
     * Set index of the codeset set, exposed to callers as the group index.
     */
    @EntityField(table = "CODESET_SET", column = "set_index")
    private int groupIndex;
    @EntityField(table = "LANE", column = "id", id = true)
    private long laneId;
    @EntityField(table = "LANE", column = "description")
    private String description;
    @EntityField(table = "LANE", column = "batch_id")
    private String batchId;
    @EntityField(table = "LANE", column = "gender")
    @EntityEnum(ordinal = false)
    private Gender gender;
    /**
     * Declared as a boxed Double, so it can hold null, while the int lane fields below default to
     * 0.
     */
    @EntityField(table = "LANE", column = "binding_density")
    private Double bindingDensity;
    @EntityField(table = "LANE", column = "fov_count")
    private int fov;
    @EntityField(table = "LANE", column = "fov_counted")
    private int fovCounted;
    @EntityField(table = "LANE", column = "cartrige_id")
    private String cartridgeId;
    @EntityField(table = "LANE", column = "lane_number")
    private int laneNumber;
    @EntityField(table = "LANE", column = "scanner_id")
    private String scannerId;
    @EntityField(table = "LANE", column = "stage_position")
    private int stagePosition;
    @EntityField(table = "CONDITION", column = "id", id = true)
    private long conditionId;
    /**
     * Condition name, exposed as the treatment group. conditionId above is its key, and
     * setAllFields(LaneSample) sets both from the same treatment group.
     */
    @EntityField(table = "CONDITION", column = "condition_name")
    private String treatmentGroup;

    /**
     * Untagged flags. qcFlag and normOrQcFlag come from the lane QC state or from the old column,
     * multiplexingFlag comes from the codeset, and calibrationReferenceFlag is changed only by its
     * own setter and defaults to false.
     */
    private boolean multiplexingFlag;
    private boolean qcFlag;
    private boolean normOrQcFlag;
    private boolean calibrationReferenceFlag;
    private String clusterAnnotation;
    private String sampleName;

    public LaneSampleColumn(long laneSampleId, long laneId, long codesetSamplePatternId, long conditionId) {
        this.laneSampleId = laneSampleId;
        this.laneId = laneId;
        this.codesetSamplePatternId = codesetSamplePatternId;
        this.conditionId = conditionId;
    }

    public long getPrimaryId() {
        return laneSampleId;
    }

    /**
     * The only member in these files that carries the DataCubeRequired marker.
     */
    @DataCubeRequired
    public boolean getMultiplexingFlag() {
        return multiplexingFlag;
    }

    @Override
    public boolean getQcFlag() {
        return qcFlag;
    }

    @Override
    public boolean getNormOrQcFlag() {
        return normOrQcFlag;
    }

    public boolean getCalibrationReferenceFlag() {
        return calibrationReferenceFlag;
    }

    /**
     * Always reports true for a single lane sample, and the setter below ignores its argument.
     */
    @Override
    public boolean getMergedFlag() {
        return true;
    }

    @Override
    public void setMergedFlag(boolean mergedFlag) {
    }

    /**
     * Walks from the lane sample to its lane, codeset sample, codeset and treatment group; a null
     * at any of these steps throws NullPointerException. Both QC booleans take the same lane QC
     * value. Ids, lane-sample name, sample name, cluster annotation and the lane measurement
     * fields are not touched.
     */
    public void setAllFields(LaneSample laneSample) {
        setName(laneSample.getLane().getRccFileName());
        setGroupIndex(laneSample.getCodesetSample().getSetIndex());
        setDescription(laneSample.getLane().getDescription());
        setBatchId(laneSample.getLane().getBatchId());
        setGender(laneSample.getLane().getGender());
        setQcFlag(laneSample.getLane().isQcFlagUp());
        setNormOrQcFlag(laneSample.getLane().isQcFlagUp());
        setTreatmentGroup(laneSample.getTreatmentGroup().getConditionName());
        setMultiplexingFlag(laneSample.getCodesetSample().getCodeset().isMultiplexedFlag());
        setConditionId(laneSample.getTreatmentGroup().getId());
    }

    /**
     * The argument must be a LaneSampleColumnOld or the cast throws ClassCastException. This
     * overload restores the four link ids, the cluster annotation and three flags. Names,
     * descriptive lane fields and calibrationReferenceFlag keep their current values.
     */
    @Override
    public void setAllFields(AnnotationEntity annotationEntity) {

        LaneSampleColumnOld oldColumn = (LaneSampleColumnOld) annotationEntity;
        setClusterAnnotation(oldColumn.getClusterAnnotation());
        setLaneSampleId(oldColumn.getLaneSampleId());
        setCodesetSamplePatternId(oldColumn.getCodesetSamplePatternId());
        setLaneId(oldColumn.getLaneId());
        // Each flag is true only when the old value equals the boxed int 1. For example, 0 or 2
        // gives false, and null throws NullPointerException.
        setQcFlag(oldColumn.getQcFlag().equals(1));
        setNormOrQcFlag(oldColumn.getNormOrQcFlag().equals(1));
        setMultiplexingFlag(oldColumn.getMultiplexingFlag().equals(1));
        setConditionId(oldColumn.getConditionId());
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
    public String getName() {
        return name;
    }

    public long getCodesetSamplePatternId() {
        return codesetSamplePatternId;
    }

    @Override
    public int getGroupIndex() {
        return groupIndex;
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
    public long getConditionId() {
        return conditionId;
    }

    @Override
    public String getTreatmentGroup() {
        return treatmentGroup;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public String getSampleName() {
        return sampleName;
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
    public void setName(String name) {
        this.name = name;
    }

    public void setCodesetSamplePatternId(long codesetSamplePatternId) {
        this.codesetSamplePatternId = codesetSamplePatternId;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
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
    public void setConditionId(long conditionId) {
        this.conditionId = conditionId;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {
        this.treatmentGroup = treatmentGroup;
    }

    public void setMultiplexingFlag(boolean multiplexingFlag) {
        this.multiplexingFlag = multiplexingFlag;
    }

    @Override
    public void setQcFlag(boolean qcFlag) {
        this.qcFlag = qcFlag;
    }

    @Override
    public void setNormOrQcFlag(boolean normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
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
     * No-arg constructor leaves every id at 0 and every flag false.
     */
    public LaneSampleColumn() {
    }
}
