/*
 * Persists one computed ratio dataset: its name, the paths of its probe-level, gene-level and
 * standard-deviation files, a build flag and a QC flag. It also links to its condition, baseline
 * condition, experiment and owning RatioParameter. It serves the generic data-holder interface by
 * forwarding the level path accessors to the ratio path fields and naming its data type "ratio".
 * The named queries reach an experiment's ratios through the condition's experiment, and
 * setCondition keeps the stored experiment field in step with that path.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ratio_data")
@NamedQueries({
        // These queries join through condition.experiment rather than the experiment field, so a
        // row whose condition is null is never found by experiment.
        @NamedQuery(name = "findRatioDataByExperiment", query =
                "from RatioData r where r.condition.experiment = :experiment"
        ),
        @NamedQuery(name = "findBuiltRatioDataByExperiment", query =
                "from RatioData r where r.condition.experiment = :experiment and r.buildFlag = true"
        ),

        @NamedQuery(name = "deleteRatioDataByExperiment", query =
                "delete from RatioData r where r.condition.experiment = :experiment"
        ),

        @NamedQuery(name = "findRatioDataByIds",
                query = "from RatioData r where r.id in (:ids) order by r.id"
        )
})
public class RatioData extends com.lorrivik.model.Entity implements Comparable<RatioData>, Cloneable, ProbeGeneLevelsDataHolder, QCFlagAware {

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

    // New rows start as built, and findBuiltRatioDataByExperiment returns only rows where this is
    // still true.
    @Column(name = "build_flag", nullable = false)
    private boolean buildFlag = true;

    @Column(name = "has_p_value")
    private boolean hasPValue = false;

    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;

    @Column(name = "set_number")
    private int setNumber;

    // Not persisted, so it is lost when the row is reloaded; createCopy carries it over because
    // clone copies every field.
    @Transient
    String key;

    // Declared non-optional, so it must be set before the row is saved. This side owns the
    // relation that RatioParameter.ratioDataList mirrors.
    @ManyToOne(optional = false)
    RatioParameter ratioParameter;

    @ManyToOne
    private Condition condition;

    @ManyToOne
    private Experiment experiment;

    @ManyToOne
    private Condition baselineCondition;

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

    public Condition getCondition() {
        return condition;
    }

    // Takes the experiment from the condition, so condition must not be null. A later setCondition
    // overwrites any value given to setExperiment.
    public void setCondition(Condition condition) {
        this.experiment = condition.getExperiment();
        this.condition = condition;
    }

    public Condition getBaselineCondition() {
        return baselineCondition;
    }

    public void setBaselineCondition(Condition baselineCondition) {
        this.baselineCondition = baselineCondition;
    }

    public boolean isBuildFlag() {
        return buildFlag;
    }

    public void setBuildFlag(boolean buildFlag) {
        this.buildFlag = buildFlag;
    }

    public boolean isHasPValue() {
        return hasPValue;
    }

    public void setHasPValue(boolean hasPValue) {
        this.hasPValue = hasPValue;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public RatioParameter getRatioParameter() {
        return ratioParameter;
    }

    public com.lorrivik.model.QCFlag getQcFlag() {
        return qcFlag;
    }

    public void setQcFlag(com.lorrivik.model.QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    public void setRatioParameter(RatioParameter ratioParameter) {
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

    // Orders by ratio name with String.compareTo, which is case-sensitive, so "B" sorts before
    // "a".
    public int compareTo(RatioData o) {
        return ratioName.compareTo(o.ratioName);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    // Shallow copy through Object.clone, so the condition, experiment and ratio parameter objects
    // are shared with the original. Id 0 lets the copy be saved as a new row. The class implements
    // Cloneable, so the catch only turns the checked exception into an unchecked one.
    public RatioData createCopy() {
        RatioData copy;
        try {
            copy = (RatioData) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0);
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

    // Returns null whatever geneStdDevFilePath holds; that path is exposed through
    // getGeneStdDevFilePath.
    @Override
    public String getStDevFilePath() {
        return null;
    }

    // Reads through the condition, not the experiment field, and throws NullPointerException if no
    // condition is set.
    @Override
    public com.lorrivik.model.entity.Experiment getExperiment() {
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
    public com.lorrivik.model.QCFlag getQCFlag() {
        return qcFlag;
    }
}
