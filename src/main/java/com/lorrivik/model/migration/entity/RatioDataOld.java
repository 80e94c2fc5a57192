/*
 * Maps one row of the older ratio_data table and converts it into the current RatioData entity. A
 * row must point to a ratio parameter and may point to a condition and a baseline condition. It
 * exposes its probe and gene ratio paths through the generic probe-level and gene-level accessors,
 * so visitors and file code can handle it like other level data. The experiment and the initial
 * file name are reached through the condition, so those calls need a condition to be set. migrate
 * is the conversion step: the caller passes the already migrated parameter and a map of migrated
 * conditions keyed by old condition id.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.ExperimentVisitor;
import com.lorrivik.model.migration.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.migration.QCFlag;
import com.lorrivik.model.migration.QCFlagAware;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ratio_data")
public class RatioDataOld extends com.lorrivik.model.Entity implements Comparable<RatioDataOld>, Cloneable, ProbeGeneLevelsDataHolder, QCFlagAware {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "ratio_name", nullable = false, length = 4000)
    private String ratioName;

    @Column(name = "description", length = 4000)
    private String description;

    @Column(name = "probe_ratio_file_path", length = 4000)
    private String probeRatioFilePath;

    @Column(name = "gene_ratio_file_path", length = 4000)
    private String geneRatioFilePath;

    @Column(name = "stddev_file_path", length = 4000)
    private String geneStdDevFilePath;

    /**
     * buildFlag defaults to true and qcFlag to NO for instances built in code; rows loaded from
     * the table take their stored values instead.
     */
    @Column(name = "build_flag", nullable = false)
    private boolean buildFlag = true;

    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;

    @Column(name = "set_number")
    private int setNumber;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRatioName() {
        return ratioName;
    }

    public void setRatioName(String ratioName) {
        this.ratioName = ratioName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProbeRatioFilePath() {
        return probeRatioFilePath;
    }

    public void setProbeRatioFilePath(String probeRatioFilePath) {
        this.probeRatioFilePath = probeRatioFilePath;
    }

    public String getGeneRatioFilePath() {
        return geneRatioFilePath;
    }

    public void setGeneRatioFilePath(String geneRatioFilePath) {
        this.geneRatioFilePath = geneRatioFilePath;
    }

    public ConditionOld getCondition() {
        return condition;
    }

    public void setCondition(ConditionOld condition) {
        this.condition = condition;
    }

    public ConditionOld getBaselineCondition() {
        return baselineCondition;
    }

    public void setBaselineCondition(ConditionOld baselineCondition) {
        this.baselineCondition = baselineCondition;
    }

    public boolean isBuildFlag() {
        return buildFlag;
    }

    public void setBuildFlag(boolean buildFlag) {
        this.buildFlag = buildFlag;
    }

    public RatioParameterOld getRatioParameter() {
        return ratioParameter;
    }

    public QCFlag getQcFlag() {
        return qcFlag;
    }

    public void setQcFlag(QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    public void setRatioParameter(RatioParameterOld ratioParameter) {
        this.ratioParameter = ratioParameter;
    }

    @Override
    public String getGeneStdDevFilePath() {
        return geneStdDevFilePath;
    }

    public void setGeneStdDevFilePath(String geneStdDevFilePath) {
        this.geneStdDevFilePath = geneStdDevFilePath;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    @Override
    public String toString() {
        return getRatioName();
    }

    /**
     * Orders rows by ratio name in String natural order, which is case-sensitive, so "B" sorts
     * before "a"; a null name on this row or on o throws NullPointerException.
     */
    @Override
    public int compareTo(RatioDataOld o) {
        return ratioName.compareTo(o.ratioName);
    }

    /**
     * Not mapped to a column, so the key lives only in memory and is not kept across a reload.
     */
    @Transient
    String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Every row must reference a parameter; RatioParameterOld maps the reverse side of this link
     * through its ratioDataList.
     */
    @ManyToOne(optional = false)
    RatioParameterOld ratioParameter;

    @ManyToOne
    private ConditionOld condition;

    @ManyToOne
    private ConditionOld baselineCondition;

    /**
     * Object.clone copies fields shallowly, so the copy shares the parameter and condition objects
     * with this row; only the id is reset, to 0, the default that a new instance starts with.
     */
    public RatioDataOld createCopy() {
        RatioDataOld copy;
        try {
            copy = (RatioDataOld) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0L);
        return copy;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getProbeLevelFilePath() {
        return getProbeRatioFilePath();
    }

    @Override
    public String getGeneLevelFilePath() {
        return getGeneRatioFilePath();
    }

    /**
     * Derived through the condition rather than through the ratio parameter, so it throws
     * NullPointerException when no condition is set.
     */
    @Override
    public ExperimentOld getExperiment() {
        return getCondition().getExperiment();
    }

    @Override
    public void setProbeLevelFilePath(final String path) {
        setProbeRatioFilePath(path);
    }

    @Override
    public void setGeneLevelFilePath(final String path) {
        setGeneRatioFilePath(path);
    }

    @Override
    public String getDataType() {
        return "ratio";
    }

    /**
     * For experiment "Exp1" and ratio "R2" this gives "Exp1_R2"; like getExperiment, it needs a
     * condition.
     */
    @Override
    public String getInitialFileName() {
        return getExperiment().getExperimentName() + "_" + getRatioName();
    }

    /**
     * Returns the same field as getQcFlag.
     */
    @Override
    public QCFlag getQCFlag() {
        return qcFlag;
    }

    @Override
    public String getStDevFilePath() {
        return null;
    }

    /**
     * Builds a new unsaved RatioData from this row; the id and file paths are not copied. Throws
     * NullPointerException if the condition reference is null, because getId() is called on it
     * before the map lookup; a null baseline condition is left unset.
     */
    public RatioData migrate(RatioParameter parameter, Map<Long, Condition> conditionsMap) {
        RatioData ratioData = new RatioData();
        ratioData.setRatioName(getRatioName());
        ratioData.setDescription(getDescription());
        ratioData.setBuildFlag(isBuildFlag());
        // The two QCFlag enums are matched by constant name; valueOf throws
        // IllegalArgumentException if the model enum has no constant of that name, and a null flag
        // throws NullPointerException.
        ratioData.setQcFlag(com.lorrivik.model.QCFlag.valueOf(getQcFlag().name()));
        ratioData.setSetNumber(getSetNumber());
        ratioData.setRatioParameter(parameter);
        // If a condition id is not in the map, the new row is left without a condition rather than
        // failing.
        Condition condition = conditionsMap.get(getCondition().getId());
        if(condition!=null) {
            ratioData.setCondition(condition);
        }
        Condition baselineCondition = getBaselineCondition() == null ? null
                : conditionsMap.get(getBaselineCondition().getId());
        if(baselineCondition!=null) {
            ratioData.setBaselineCondition(baselineCondition);
        }
        return ratioData;
    }
}
