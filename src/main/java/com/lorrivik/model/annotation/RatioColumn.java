/*
 * Holds one ratio column's annotation: a ratio-data id, name, description, p-value flag and QC
 * enum from RATIO_DATA, plus the ids and names of its two conditions, bound by field annotations
 * to the CONDITION table under the aliases num and denom. Three booleans are not mapped and are
 * filled by one of two setAllFields overloads: one derives them from a RatioData entity and the
 * other copies from a RatioColumnOld entity. The lane-, sample- and group-related members required
 * by the interfaces are fixed stubs, so only the ratio and condition fields and the flags carry
 * state.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.RatioData;

public class RatioColumn implements ColumnAnnotation, ClusterAnnotation {

    /**
     * Marked primary; getPrimaryId and getRatioDataId both return it.
     */
    @EntityField(table = "RATIO_DATA", column = "id", id = true, primary = true)
    private long ratioDataId;

    @EntityField(table = "RATIO_DATA", column = "ratio_name")
    private String name;

    @EntityField(table = "RATIO_DATA", column = "description")
    private String description;

    @EntityField(table = "RATIO_DATA", column = "has_p_value")
    private boolean hasPValue;

    /**
     * Enum mapped with ordinal set to false; it is independent of the boolean qcFlag, and neither
     * setAllFields overload reads or writes it.
     */
    @EntityField(table = "RATIO_DATA", column = "qc_flag")
    @EntityEnum(ordinal = false)
    private QCFlag qcFlagInTable;

    /**
     * CONDITION is bound twice under different aliases, num and denom, so numerator and
     * denominator ids and names come from separate rows of the same table.
     */
    @EntityField(table = "CONDITION", tableAlias = "num", id = true, column = "id")
    private long numeratorId;

    @EntityField(table = "CONDITION", tableAlias = "num", column = "condition_name")
    private String numeratorName;

    @EntityField(table = "CONDITION", tableAlias = "denom", id = true, column = "id")
    private long denominatorId;

    @EntityField(table = "CONDITION", tableAlias = "denom", column = "condition_name")
    private String denominatorName;

    /**
     * Not mapped to a column; stays false unless setQcFlag or setAllFields(RatioData) sets it.
     */
    private boolean qcFlag;
    /**
     * Set by both setAllFields overloads; from a RatioData it equals qcFlag, and from an old
     * entity it comes from that entity's own flag.
     */
    private boolean normOrQcFlag;
    /**
     * Defaults to true, so a column never passed through setAllFields(RatioData) reports all
     * samples as merged.
     */
    private boolean mergedFlag = true;

    private String clusterAnnotation;

    @SuppressWarnings("unused")
    public RatioColumn() {
    }

    /**
     * Sets only the three ids; names, description and flags keep their defaults until set.
     */
    public RatioColumn(long ratioDataId, long numeratorId, long denominatorId) {
        this.ratioDataId = ratioDataId;
        this.numeratorId = numeratorId;
        this.denominatorId = denominatorId;
    }

    @DataCubeRequired
    public boolean getHasPValue() {
        return hasPValue;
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

    public long getPrimaryId() {
        return ratioDataId;
    }

    /**
     * From here through setSampleName the members are fixed: getters return 0, -1 or null and
     * setters discard their argument, so a value that is set is never read back.
     */
    @Override
    public int getGroupIndex() {
        return 0;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
    }

    @Override
    public String getBatchId() {
        return null;
    }

    @Override
    public void setBatchId(String batchId) {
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
    public String getLaneSampleName() {
        return null;
    }

    @Override
    public void setLaneSampleName(String name) {
    }

    @Override
    public long getConditionId() {
        return -1;
    }

    @Override
    public void setConditionId(long conditionId) {
        //TODO: what about primary id and conditionId for ColumnAnnotation?
    }

    @Override
    public String getSampleName() {
        return null;
    }

    @Override
    public void setSampleName(String sampleName) {
        //TODO: why do we need sample name for ColumnAnnotation
    }

    /**
     * Both QC flags come from the same raw value through QCFlag.isFlagUp, so they match after this
     * call; the merged flag is recomputed from the entity's experiment and conditions.
     */
    public void setAllFields(RatioData data) {
        setQcFlag(QCFlag.isFlagUp(data.getQcFlag()));
        setNormOrQcFlag(QCFlag.isFlagUp(data.getQcFlag()));
        setMergedFlag(allSamplesWereMerged(data));
    }

    /**
     * Returns true at once when the experiment has no merged experiments. Otherwise every lane
     * sample of both the condition and the baseline condition must list exactly as many merged
     * lane samples as there are merged experiments, and the first mismatch returns false. Example:
     * with 3 merged experiments, a lane sample holding 2 merged lane samples makes the result
     * false, while conditions with no lanes leave it true.
     */
    private boolean allSamplesWereMerged(RatioData data) {
        final int mergedExperimentCount = data.getExperiment().getMergedExperiments().size();
        final Condition[] conditions = {data.getCondition(), data.getBaselineCondition()};
        if (mergedExperimentCount != 0) {
            for (Condition condition : conditions) {
                for (LaneSample laneSample : condition.getLanes()) {
                    if (laneSample.getMergedLaneSamples().size() != mergedExperimentCount) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Accepts only a RatioColumnOld; any other entity fails the cast with ClassCastException.
     * Name, description, condition names and qcFlag are not copied and keep their current values.
     */
    @Override
    public void setAllFields(AnnotationEntity entity) {
        final RatioColumnOld castedEntity = (RatioColumnOld) entity;
        setClusterAnnotation(castedEntity.getClusterAnnotation());
        setRatioDataId(castedEntity.getRatioDataId());
        setNumeratorId(castedEntity.getNumeratorId());
        setDenominatorId(castedEntity.getDenominatorId());
        // True only when the old entity's value equals 1; any other value, such as 0 or 2, gives
        // false.
        setNormOrQcFlag(castedEntity.getNormOrQcFlag().equals(1));
        // Forced true regardless of the old entity's contents.
        setMergedFlag(true);
    }

    public long getRatioDataId() {
        return ratioDataId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public QCFlag getQcFlagInTable() {
        return qcFlagInTable;
    }

    public long getNumeratorId() {
        return numeratorId;
    }

    public String getNumeratorName() {
        return numeratorName;
    }

    public long getDenominatorId() {
        return denominatorId;
    }

    public String getDenominatorName() {
        return denominatorName;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public void setRatioDataId(long ratioDataId) {
        this.ratioDataId = ratioDataId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasPValue(boolean hasPValue) {
        this.hasPValue = hasPValue;
    }

    public void setQcFlagInTable(QCFlag qcFlagInTable) {
        this.qcFlagInTable = qcFlagInTable;
    }

    public void setNumeratorId(long numeratorId) {
        this.numeratorId = numeratorId;
    }

    public void setNumeratorName(String numeratorName) {
        this.numeratorName = numeratorName;
    }

    public void setDenominatorId(long denominatorId) {
        this.denominatorId = denominatorId;
    }

    public void setDenominatorName(String denominatorName) {
        this.denominatorName = denominatorName;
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
}
