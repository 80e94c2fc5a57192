/*
 * Describes one ratio entry read from RATIO_DATA, joined twice to CONDITION under the aliases num
 * and denom so that the numerator and denominator condition ids and names are loaded with it. The
 * lane-sample, sample, gender, treatment, group and condition accessors that ColumnAnnotation
 * requires return fixed values and ignore writes. The unmapped qcFlag, normOrQcFlag and mergedFlag
 * are derived either from a RatioData through setAllFields(RatioData) or from a RatioColumnOld
 * through setAllFields(ColumnAnnotationOld).
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.old.ColumnAnnotationOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.RatioData;

public class RatioColumn implements ColumnAnnotation, ClusterAnnotation {

    @EntityField(table = "RATIO_DATA", column = "id", id = true, primary = true)
    private long ratioDataId;

    @EntityField(table = "RATIO_DATA", column = "ratio_name")
    private String name;

    @EntityField(table = "RATIO_DATA", column = "description")
    private String description;

    @EntityField(table = "RATIO_DATA", column = "has_p_value")
    private int hasPValue;

    /**
     * qc_flag is stored as the QCFlag ordinal, so reordering the enum constants changes which
     * stored number maps to which value.
     */
    @EntityField(table = "RATIO_DATA", column = "qc_flag")
    @EntityEnum(ordinal = true)
    private QCFlag qcFlagInTable;

    /**
     * The same CONDITION table is joined twice; the tableAlias values num and denom keep the two
     * id and condition_name pairs apart.
     */
    @EntityField(table = "CONDITION", tableAlias = "num", column = "id", id = true)
    private long numeratorId;

    @EntityField(table = "CONDITION", tableAlias = "num", column = "condition_name")
    private String numeratorName;

    @EntityField(table = "CONDITION", tableAlias = "denom", column = "id", id = true)
    private long denominatorId;

    @EntityField(table = "CONDITION", tableAlias = "denom", column = "condition_name")
    private String denominatorName;

    private boolean qcFlag;

    private boolean normOrQcFlag;

    /**
     * mergedFlag starts true, so a row that never passes through setAllFields(RatioData) reports
     * all samples as merged.
     */
    private boolean mergedFlag = true;

    private String clusterAnnotation;

    public RatioColumn() {
    }

    public RatioColumn(long ratioDataId, long numeratorId, long denominatorId) {
        this.ratioDataId = ratioDataId;
        this.numeratorId = numeratorId;
        this.denominatorId = denominatorId;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public long getRatioDataId() {
        return ratioDataId;
    }

    public void setRatioDataId(long ratioDataId) {
        this.ratioDataId = ratioDataId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * These accessors return constants: group index 0, lane sample id -1, and null for gender,
     * treatment group and lane sample name. The paired setters discard their argument, so a value
     * set here is never read back.
     */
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
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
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
    public long getPrimaryId() {
        return ratioDataId;
    }

    public long getNumeratorId() {
        return numeratorId;
    }

    public void setNumeratorId(long numeratorId) {
        this.numeratorId = numeratorId;
    }

    public String getNumeratorName() {
        return numeratorName;
    }

    public void setNumeratorName(String numeratorName) {
        this.numeratorName = numeratorName;
    }

    public long getDenominatorId() {
        return denominatorId;
    }

    public void setDenominatorId(long denominatorId) {
        this.denominatorId = denominatorId;
    }

    public String getDenominatorName() {
        return denominatorName;
    }

    public void setDenominatorName(String denominatorName) {
        this.denominatorName = denominatorName;
    }

    public int getHasPValue() {
        return hasPValue;
    }

    public void setHasPValue(int hasPValue) {
        this.hasPValue = hasPValue;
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

    /**
     * Like the lane sample id, the condition id is always -1 and setConditionId has no effect; the
     * two condition ids are held in numeratorId and denominatorId.
     */
    @Override
    public long getConditionId() {
        return -1;
    }

    @Override
    public void setConditionId(long conditionId) {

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
     * qcFlag and normOrQcFlag both get QCFlag.isFlagUp of the data's flag, and mergedFlag is
     * recomputed from the experiment's merge layout; the other fields are left as they are.
     */
    public void setAllFields(RatioData data) {
        setQcFlag(QCFlag.isFlagUp(data.getQcFlag()));
        setNormOrQcFlag(QCFlag.isFlagUp(data.getQcFlag()));
        setMergedFlag(allSamplesWereMerged(data));
    }

    /**
     * Returns true when the experiment has no merged experiments. Otherwise every lane sample of
     * both the condition and the baseline condition must have exactly as many merged lane samples
     * as there are merged experiments. For example, with 2 merged experiments, lanes holding 2 and
     * 2 give true, but a single lane holding 1 gives false.
     */
    private boolean allSamplesWereMerged(RatioData data) {
        int size = data.getExperiment().getMergedExperiments().size();
        Condition[] conditions = new Condition[] {data.getCondition(), data.getBaselineCondition()};
        // Because of this early return, the conditions and their lanes are never visited when
        // nothing was merged.
        if(size == 0)
            return true;
        for (Condition condition : conditions) {
            for (LaneSample laneSample : condition.getLanes()) {
                if(laneSample.getMergedLaneSamples().size() != size) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setAllFields(ColumnAnnotationOld entity) {
        // entity must be a RatioColumnOld or the cast throws ClassCastException.
        RatioColumnOld castedEntity = (RatioColumnOld) entity;
        setClusterAnnotation(castedEntity.getClusterAnnotation());
        setRatioDataId(castedEntity.getRatioDataId());
        setName(castedEntity.getName());
        setDescription(castedEntity.getDescription());
        setNumeratorId(castedEntity.getNumeratorId());
        setNumeratorName(castedEntity.getNumeratorName());
        setDenominatorId(castedEntity.getDenominatorId());
        setDenominatorName(castedEntity.getDenominatorName());
        setHasPValue(castedEntity.getHasPValue());
        // equals(1) compares with a boxed Integer 1, so only a flag value equal to Integer 1
        // counts as up; a null flag throws NullPointerException.
        setQcFlag(castedEntity.getQcFlag().equals(1));
        // The table enum is set from the same test: YES for 1 and NO for anything else.
        setQcFlagInTable(castedEntity.getQcFlag().equals(1) ? QCFlag.YES : QCFlag.NO);
        setNormOrQcFlag(castedEntity.getNormOrQcFlag().equals(1));
        // mergedFlag is set to true without looking at entity.
        setMergedFlag(true);
    }
}
