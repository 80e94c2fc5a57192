/*
 * Describes one combined-data column by pairing a COMBINED_DATA row with its CONDITION row through
 * field tags, and answers the ColumnAnnotation contract although lane-level details do not exist
 * for it. Tagged fields hold table values. The three booleans and the cluster annotation are
 * filled by one of the two setAllFields overloads: one derives the flags from a live CombinedData,
 * the other copies them from an older column. The combined-data id is the primary id.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.LaneSample;

public class CombineColumn implements ColumnAnnotation, ClusterAnnotation {

    public long getPrimaryId() {
        return combinedDataId;
    }

    /**
     * Primary key of the column; getPrimaryId and getCombinedDataId both return it.
     */
    @EntityField(table = "COMBINED_DATA", column = "id", id = true, primary = true)
    private long combinedDataId;
    @EntityField(table = "COMBINED_DATA", column = "combined_data_name")
    private String name;
    /**
     * Raw QC value stored by enum name rather than ordinal; the boolean qcFlag below is set
     * separately, and this class does not keep the two in step.
     */
    @EntityField(table = "COMBINED_DATA", column = "qc_flag")
    @EntityEnum(ordinal = false)
    private QCFlag qcFlagInTable;
    @EntityField(table = "CONDITION", column = "id", id = true)
    private long conditionId;
    @EntityField(table = "CONDITION", column = "condition_name")
    private String conditionName;

    private boolean qcFlag;
    private boolean normOrQcFlag;
    /**
     * Defaults to true, so a column that never goes through setAllFields reports itself as fully
     * merged.
     */
    private boolean mergedFlag = true;
    private String clusterAnnotation;

    public CombineColumn(long combinedDataId, long conditionId) {
        this.combinedDataId = combinedDataId;
        this.conditionId = conditionId;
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

    /**
     * Lane-level fields have no meaning for a combined column. From here down to setSampleName the
     * getters return fixed values (null, 0, or -1 for ids) and the setters discard their argument,
     * so anything written to these properties through ColumnAnnotation is lost.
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
    public long getLaneSampleId() {
        return -1;
    }

    @Override
    public void setLaneSampleId(long laneSampleId) {

    }

    @Override
    public long getLaneId() {
        return -1;
    }

    @Override
    public void setLaneId(long laneId) {

    }


    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void setDescription(String description) {

    }

    @Override
    public String getBatchId() {
        return null;
    }

    @Override
    public void setBatchId(String batchId) {

    }

    @Override
    public Gender getGender() {
        return null;
    }

    @Override
    public void setGender(Gender gender) {

    }

    @Override
    public String getTreatmentGroup() {
        return null;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {

    }

    @Override
    public String getSampleName() {
        return null;
    }

    @Override
    public void setSampleName(String sampleName) {

    }

    /**
     * Both QC booleans come from the same QC flag, so they agree after this call. The merged flag
     * needs the related experiment and condition to be reachable; a null link there throws
     * NullPointerException.
     */
    public void setAllFields(CombinedData cd) {
        setQcFlag(QCFlag.isFlagUp(cd.getQcFlag()));
        setNormOrQcFlag(QCFlag.isFlagUp(cd.getQcFlag()));
        setMergedFlag(allSamplesWereMerged(cd));
    }

    /**
     * Returns true when the experiment has no merged experiments at all, or when every lane sample
     * of the condition has exactly as many merged lane samples as there are merged experiments.
     * Example: with 2 merged experiments and lane samples holding 2, 2 and 1 merged entries, the
     * loop stops at the third and returns false. A condition with no lanes returns true.
     */
    private boolean allSamplesWereMerged(CombinedData combinedData) {
        int mergedExperimentCount = combinedData.getExperiment().getMergedExperiments().size();
        if (mergedExperimentCount == 0) return true;
        boolean isComplete = true;
        for (LaneSample laneSample : combinedData.getCondition().getLanes()) {
            if (laneSample.getMergedLaneSamples().size() != mergedExperimentCount) {
                isComplete = false;
                break;
            }
        }
        return isComplete;
    }

    /**
     * Restores state from an older column; the argument must be a CombineColumnOld or the cast
     * throws ClassCastException. Name and condition name keep their current values, and the merged
     * flag is set to true whatever the old data held.
     */
    @Override
    public void setAllFields(AnnotationEntity annotationEntity) {

        CombineColumnOld combineColumn = (CombineColumnOld) annotationEntity;
        setCombinedDataId(combineColumn.getCombinedDataId());
        setClusterAnnotation(combineColumn.getClusterAnnotation());
        setConditionId(combineColumn.getConditionId());
        // A flag counts as set only when the old value equals the boxed int 1. A value of 0, 2 or
        // anything else gives false, and null throws NullPointerException.
        setQcFlag(combineColumn.getQcFlag().equals(1));
        setNormOrQcFlag(combineColumn.getNormOrQcFlag().equals(1));
        setMergedFlag(true);
    }

    public long getCombinedDataId() {
        return combinedDataId;
    }

    @Override
    public String getName() {
        return name;
    }

    public QCFlag getQcFlagInTable() {
        return qcFlagInTable;
    }

    @Override
    public long getConditionId() {
        return conditionId;
    }

    public String getConditionName() {
        return conditionName;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public void setCombinedDataId(long combinedDataId) {
        this.combinedDataId = combinedDataId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setQcFlagInTable(QCFlag qcFlagInTable) {
        this.qcFlagInTable = qcFlagInTable;
    }

    @Override
    public void setConditionId(long conditionId) {
        this.conditionId = conditionId;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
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

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    /**
     * No-arg constructor leaves both ids at 0 and mergedFlag at true.
     */
    public CombineColumn() {
    }
}
