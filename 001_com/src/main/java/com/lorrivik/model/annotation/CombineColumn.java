/*
 * Annotates one combined-data column together with its condition. @EntityField binds some fields
 * to table columns; the rest are unmapped. Lane-sample, group, description, gender, treatment and
 * sample-name members carry no state: their getters return fixed values and their setters drop the
 * argument. The three boolean flags are derived either from a live CombinedData record or from an
 * older annotation, through the two setAllFields overloads.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.old.ColumnAnnotationOld;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.LaneSample;

public class CombineColumn implements ColumnAnnotation , ClusterAnnotation {

    /**
     * Marked primary, and getPrimaryId returns this value; the condition id is an id but not
     * primary.
     */
    @EntityField(table = "COMBINED_DATA", column = "id", id = true, primary = true)
    private long combinedDataId;

    @EntityField(table = "COMBINED_DATA", column = "combined_data_name")
    private String name;

    /**
     * setAllFields(ColumnAnnotationOld) fills this by indexing QCFlag.values() with the old
     * integer flag, so that integer is read as an enum ordinal.
     */
    @EntityField(table = "COMBINED_DATA", column = "qc_flag")
    @EntityEnum(ordinal = true)
    private QCFlag qcFlagInTable;

    @EntityField(table = "CONDITION", column = "id", id = true)
    private long conditionId;

    @EntityField(table = "CONDITION", column = "condition_name")
    private String conditionName;

    /**
     * Not mapped to any column; the setAllFields overloads set them. mergedFlag starts true, so a
     * column counts as merged until a check says otherwise.
     */
    private boolean qcFlag;
    private boolean normOrQcFlag;
    private boolean mergedFlag = true;
    private String clusterAnnotation;

    public CombineColumn() {
    }

    /**
     * Sets only the two ids; name, conditionName and qcFlagInTable stay null until set.
     */
    public CombineColumn( long combinedDataId, long conditionId ) {
        this.combinedDataId = combinedDataId;
        this.conditionId = conditionId;
    }

    public long getCombinedDataId() {
        return combinedDataId;
    }

    public void setCombinedDataId(long combinedDataId) {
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
    public long getConditionId() {
        return conditionId;
    }

    @Override
    public void setConditionId(long conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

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

    /**
     * Returns -1 instead of a stored id, and setLaneSampleId below ignores its argument, so this
     * value never changes.
     */
    @Override
    public long getLaneSampleId() {
        return -1;
    }

    @Override
    public void setLaneSampleId(long laneSampleId) {

    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void setDescription(String description) {

    }

    @Override
    public Gender getGender() {
        return null;
    }

    @Override
    public void setGender(Gender gender) {
    }

    @Override
    public boolean getQcFlag() {
        return qcFlag;
    }

    @Override
    public void setQcFlag(boolean qcFlag) {
        this.qcFlag = qcFlag;
    }

    @Override
    public boolean getNormOrQcFlag() {
        return normOrQcFlag;
    }

    @Override
    public void setNormOrQcFlag(boolean normOrQcFlag) {
        this.normOrQcFlag = normOrQcFlag;
    }

    @Override
    public boolean getMergedFlag() {
        return mergedFlag;
    }

    @Override
    public void setMergedFlag(boolean mergedFlag) {
        this.mergedFlag = mergedFlag;
    }

    @Override
    public String getTreatmentGroup() {
        return null;
    }

    @Override
    public void setTreatmentGroup(String treatmentGroup) {
    }

    public QCFlag getQcFlagInTable() {
        return qcFlagInTable;
    }

    public void setQcFlagInTable(QCFlag qcFlagInTable) {
        this.qcFlagInTable = qcFlagInTable;
    }

    @Override
    public String getSampleName() {
        return null;
    }

    @Override
    public void setSampleName(String sampleName) {
    }

    /**
     * Both QC flags take the same QCFlag.isFlagUp result, so they are equal right after this call;
     * mergedFlag comes from the lane check below.
     */
    public void setAllFields(CombinedData data){
        setQcFlag(QCFlag.isFlagUp(data.getQcFlag()));
        setNormOrQcFlag(QCFlag.isFlagUp(data.getQcFlag()));
        setMergedFlag(allSamplesWereMerged(data));
    }

    /**
     * True when the experiment merges nothing. Otherwise each lane of the condition must carry
     * exactly as many merged lane samples as there are merged experiments. With 2 merged
     * experiments and lanes holding 2, 2 and 1, the third lane returns false; a condition with no
     * lanes returns true.
     */
    private boolean allSamplesWereMerged(CombinedData data) {
        final int size = data.getExperiment().getMergedExperiments().size();
        if (size == 0) return true;
        for (LaneSample laneSample : data.getCondition().getLanes()) {
            if (laneSample.getMergedLaneSamples().size() != size) return false;
        }
        return true;
    }

    @Override
    public long getPrimaryId() {
        return combinedDataId;
    }

    @Override
    public void setAllFields(ColumnAnnotationOld entity) {
        // Throws ClassCastException when given any other kind of ColumnAnnotationOld.
        final CombineColumnOld castedEntity = (CombineColumnOld) entity;
        setCombinedDataId(castedEntity.getCombinedDataId());
        setClusterAnnotation(castedEntity.getClusterAnnotation());
        setName(castedEntity.getName());
        setConditionId(castedEntity.getConditionId());
        setConditionName(castedEntity.getConditionName());
        // equals(1) compares against a boxed Integer 1, so only the value 1 sets the flag; a null
        // old flag throws NullPointerException.
        setQcFlag(castedEntity.getQcFlag().equals(1));
        // The same integer indexes QCFlag.values(), so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        setQcFlagInTable(QCFlag.values()[castedEntity.getQcFlag()]);
        setNormOrQcFlag(castedEntity.getNormOrQcFlag().equals(1));
        // Forced true here, unlike the CombinedData overload, which derives it from the lane
        // check.
        setMergedFlag(true);
    }
}
