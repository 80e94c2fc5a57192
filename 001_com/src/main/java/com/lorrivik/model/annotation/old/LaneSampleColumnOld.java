/*
 * Holds one lane-sample column entry, linking LANE_SAMPLE, CODESET_SET, LANE and CONDITION ids and
 * fields through EntityField mappings. It also keeps unmapped multiplexing and QC flags, a
 * lane-sample name and a cluster annotation. A caller sets the ids through the four-id constructor
 * and then calls setAllFields with the matching LaneSample entity to copy the readable values.
 * Gender is stored as the ordinal of the Gender enum and turned back into its name on demand.
 * NormalizeColumnOld.setAllFields reads a filled entry of this class to copy lane-sample values
 * onto a normalized column.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.LaneSample;

public class LaneSampleColumnOld implements ClusterAnnotation, ColumnAnnotationOld {

    @EntityField(table = "LANE_SAMPLE", column = "id", id = true, primary = true)
    private Long laneSampleId;

    @EntityField(table = "CODESET_SET", column = "id", id = true)
    private Long codesetSamplePatternId;

    @EntityField(table = "CODESET_SET", column = "set_index")
    private int groupIndex;

    @EntityField(table = "LANE", column = "id", id = true)
    private Long laneId;

    /**
     * name takes the lane's RCC file name, while the lane sample's own name is kept separately in
     * laneSampleName.
     */
    @EntityField(table = "LANE", column = "rcc_file_name")
    private String name;

    @EntityField(table = "LANE", column = "description")
    private String description;

    @EntityField(table = "LANE", column = "gender")
    private Integer gender;

    @EntityField(table = "CONDITION", column = "id", id = true)
    private Long conditionId;

    /**
     * treatmentGroup holds the condition name, the readable partner of conditionId.
     */
    @EntityField(table = "CONDITION", column = "condition_name")
    private String treatmentGroup;

    /**
     * multiplexingFlag, qcFlag and normOrQcFlag hold 1 or 0 when filled by setAllFields and stay
     * null otherwise.
     */
    private Integer multiplexingFlag;

    private Integer qcFlag;

    private Integer normOrQcFlag;

    private String clusterAnnotation;

    private String laneSampleName;

    public LaneSampleColumnOld() {
    }

    public LaneSampleColumnOld(Long laneSampleId, Long laneId, Long codesetSamplePatternId, Long conditionId) {
        this.laneSampleId = laneSampleId;
        this.laneId = laneId;
        this.codesetSamplePatternId = codesetSamplePatternId;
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

    @Override
    public Long getLaneSampleId() {
        return laneSampleId;
    }

    @Override
    public void setLaneSampleId(Long laneSampleId) {
        this.laneSampleId = laneSampleId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public Long getCodesetSamplePatternId() {
        return codesetSamplePatternId;
    }

    public void setCodesetSamplePatternId(Long codesetSamplePatternId) {
        this.codesetSamplePatternId = codesetSamplePatternId;
    }

    @Override
    public int getGroupIndex() {
        return groupIndex;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public Long getLaneId() {
        return laneId;
    }

    public void setLaneId(Long laneId) {
        this.laneId = laneId;
    }

    @Override
    public String getLaneSampleName() {
        return laneSampleName;
    }

    @Override
    public void setLaneSampleName(String laneSampleName) {
        this.laneSampleName = laneSampleName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Indexes Gender.values() with the stored ordinal, so gender must be set and within the enum's
     * range. A null gender throws NullPointerException on unboxing, and an out-of-range value
     * throws ArrayIndexOutOfBoundsException. For example, a stored 0 gives the string of the first
     * constant.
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

    public Integer getMultiplexingFlag() {
        return multiplexingFlag;
    }

    public void setMultiplexingFlag(Integer multiplexingFlag) {
        this.multiplexingFlag = multiplexingFlag;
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
     * Unboxes laneSampleId, which must be set first or this throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return laneSampleId;
    }

    /**
     * Fills every readable field by walking from the lane sample to its lane, codeset sample,
     * codeset and treatment group, each of which must be non-null. The ids set by the constructor
     * are untouched, except conditionId, which is overwritten with the treatment group's id. Both
     * QC flags get the same value from the lane: 1 when its QC flag is up, and 0 otherwise.
     */
    public void setAllFields(LaneSample laneSample) {
        setName(laneSample.getLane().getRccFileName());
        setGroupIndex(laneSample.getCodesetSample().getSetIndex());
        setDescription(laneSample.getLane().getDescription());
        setGender(laneSample.getLane().getGender().ordinal());
        setQcFlag(laneSample.getLane().isQcFlagUp() ? 1 : 0);
        setNormOrQcFlag(laneSample.getLane().isQcFlagUp() ? 1 : 0);
        setTreatmentGroup(laneSample.getTreatmentGroup().getConditionName());
        setMultiplexingFlag(laneSample.getCodesetSample().getCodeset().isMultiplexedFlag() ? 1 : 0);
        setConditionId(laneSample.getTreatmentGroup().getId());
        setLaneSampleName(laneSample.getName());
    }

}
