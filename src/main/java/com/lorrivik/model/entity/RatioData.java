/*
 * Maps one row of the ratio_data table. Each row is a named ratio result tied to a condition, an
 * optional baseline condition, an experiment and a required ratio parameter, with paths to its
 * probe-level, gene-level and stddev files. The holder interface methods pass through to the
 * ratio-specific fields, so generic code reads and writes these paths without knowing the type.
 * The named queries select or bulk delete rows by going through the condition's experiment, and
 * one of them keeps only rows whose build flag is set.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

@javax.persistence.Entity
@Table(name = "ratio_data")
@NamedQueries({
        // The first three queries reach the experiment through condition, not through the
        // experiment field. findRatioDataByIds returns rows in ascending id order, not in the
        // order of the ids passed.
        @NamedQuery(
                name = "findRatioDataByExperiment",
                query = "from RatioData r where r.condition.experiment = :experiment"),
        @NamedQuery(
                name = "findBuiltRatioDataByExperiment",
                query = "from RatioData r where r.condition.experiment = :experiment and r.buildFlag = true"),
        @NamedQuery(
                name = "deleteRatioDataByExperiment",
                query = "delete from RatioData r where r.condition.experiment = :experiment"),
        @NamedQuery(
                name = "findRatioDataByIds",
                query = "from RatioData r where r.id in (:ids) order by r.id")
})
public class RatioData extends com.lorrivik.model.Entity implements Comparable<RatioData>, Cloneable, ProbeGeneLevelsDataHolder, QCFlagAware {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "ratio_name", length = 4000, nullable = false)
    private String ratioName;

    @Column(name = "description", length = 4000)
    private String description;

    @Column(name = "probe_ratio_file_path", length = 4000)
    private String probeRatioFilePath;

    @Column(name = "gene_ratio_file_path", length = 4000)
    private String geneRatioFilePath;

    @Column(name = "stddev_file_path", length = 4000)
    private String geneStdDevFilePath;

    // Defaults to true, so a new row is returned by findBuiltRatioDataByExperiment until the flag
    // is cleared.
    @Column(name = "build_flag", nullable = false)
    private boolean buildFlag = true;

    @Column(name = "has_p_value", nullable = false)
    private boolean hasPValue = false;

    // Stored as the constant's name and starting at NO, so renaming a QCFlag constant leaves old
    // rows holding a name that no longer matches.
    @Enumerated(EnumType.STRING)
    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;

    @Column(name = "set_number")
    private int setNumber;

    // Not persisted: the value exists only in memory and is null on an instance loaded from the
    // database.
    @Transient
    String key;

    @ManyToOne(optional = false)
    RatioParameter ratioParameter;

    @ManyToOne
    private Condition condition;

    @ManyToOne
    private Experiment experiment;

    @ManyToOne
    private Condition baselineCondition;

    // Copies the condition's experiment into the experiment field before storing the condition,
    // and a null condition throws NullPointerException before either field changes. JPA fills
    // fields directly on load, so this sync only happens for calls made in code.
    public void setCondition(Condition condition) {
        this.experiment = condition.getExperiment();
        this.condition = condition;
    }

    public RatioData createCopy() {
        RatioData copy;
        try {
            // Object.clone makes a shallow copy, so the copy shares the condition, experiment,
            // baseline and ratio parameter references. The class implements Cloneable, so the
            // catch is not reached.
            copy = (RatioData) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // An id of 0 marks the copy as unsaved, so it persists as a new row instead of overwriting
        // the original.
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

    @Override
    public Experiment getExperiment() {
        // Reads the experiment through the condition, not the experiment field, so a value set
        // only by setExperiment is not returned here. A null condition throws
        // NullPointerException.
        return getCondition().getExperiment();
    }

    @Override
    public void setProbeLevelFilePath(String path) {
        setProbeRatioFilePath(path);
    }

    @Override
    public void setGeneLevelFilePath(String path) {
        setGeneRatioFilePath(path);
    }

    @Override
    public String getDataType() {
        return "ratio";
    }

    @Override
    public String getInitialFileName() {
        return getRatioName();
    }

    @Override
    public String getStDevFilePath() {
        return null;
    }

    @Override
    public int compareTo(RatioData o) {
        // Case sensitive: "Zeta" sorts before "alpha" because 'Z' (90) is below 'a' (97). A null
        // name on either side throws NullPointerException.
        return ratioName.compareTo(o.ratioName);
    }

    @Override
    public String toString() {
        return getRatioName();
    }

    @Override
    public long getId() {
        return id;
    }

    public String getRatioName() {
        return ratioName;
    }

    public String getDescription() {
        return description;
    }

    public String getProbeRatioFilePath() {
        return probeRatioFilePath;
    }

    public String getGeneRatioFilePath() {
        return geneRatioFilePath;
    }

    @Override
    public String getGeneStdDevFilePath() {
        return geneStdDevFilePath;
    }

    public boolean isBuildFlag() {
        return buildFlag;
    }

    public boolean isHasPValue() {
        return hasPValue;
    }

    @Override
    public QCFlag getQcFlag() {
        return qcFlag;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public String getKey() {
        return key;
    }

    public RatioParameter getRatioParameter() {
        return ratioParameter;
    }

    public Condition getCondition() {
        return condition;
    }

    public Condition getBaselineCondition() {
        return baselineCondition;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRatioName(String ratioName) {
        this.ratioName = ratioName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProbeRatioFilePath(String probeRatioFilePath) {
        this.probeRatioFilePath = probeRatioFilePath;
    }

    public void setGeneRatioFilePath(String geneRatioFilePath) {
        this.geneRatioFilePath = geneRatioFilePath;
    }

    public void setGeneStdDevFilePath(String geneStdDevFilePath) {
        this.geneStdDevFilePath = geneStdDevFilePath;
    }

    public void setBuildFlag(boolean buildFlag) {
        this.buildFlag = buildFlag;
    }

    public void setHasPValue(boolean hasPValue) {
        this.hasPValue = hasPValue;
    }

    public void setQcFlag(QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRatioParameter(RatioParameter ratioParameter) {
        this.ratioParameter = ratioParameter;
    }

    // Sets only the stored field, which getExperiment does not read, and a later setCondition
    // overwrites it.
    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public void setBaselineCondition(Condition baselineCondition) {
        this.baselineCondition = baselineCondition;
    }
}
