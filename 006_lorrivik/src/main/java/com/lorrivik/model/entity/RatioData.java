/*
 * A JPA entity for one ratio data set, computed for a condition against an optional baseline
 * condition under a required RatioParameter. It stores the file paths for probe ratios, gene
 * ratios and gene standard deviations, plus a build flag, a QC flag and a set number. It has no
 * experiment field of its own and takes its experiment from its condition, which is also how every
 * named query filters. createCopy produces an unsaved duplicate, and accept lets
 * RatioParameter.accept pass each of its ratios to a visitor.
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

/**
 * The delete query is an HQL bulk delete, so it runs directly in the database: it skips cascades
 * and does not update RatioData objects already loaded in the session.
 */
@Entity
@Table(name = "ratio_data")
@NamedQueries(
        value = {
        @NamedQuery(
                name = "findRatioDataByExperiment",
                query = "from RatioData r where r.condition.experiment = :experiment"),
        @NamedQuery(
                name = "findBuiltRatioDataByExperiment",
                query = "from RatioData r where r.condition.experiment = :experiment and r.buildFlag = true"),
        @NamedQuery(
                name = "deleteRatioDataByExperiment",
                query = "delete from RatioData r where r.condition.experiment = :experiment")
        })
public class RatioData extends com.lorrivik.model.Entity implements Comparable<RatioData>, Cloneable, ProbeGeneLevelsDataHolder, QCFlagAware {

    @Id
    @GeneratedValue
    private long id;

    // The ratio name is required because both toString and compareTo read it.
    @Column(nullable = false, name = "ratio_name", length = 4000)
    private String ratioName;

    @Column(name = "description", length = 4000)
    private String description;

    @Column(length = 4000, name = "probe_ratio_file_path")
    private String probeRatioFilePath;

    @Column(length = 4000, name = "gene_ratio_file_path")
    private String geneRatioFilePath;

    @Column(length = 4000, name = "stddev_file_path")
    private String geneStdDevFilePath;

    // This defaults to true, so a new ratio counts as built and shows up in
    // findBuiltRatioDataByExperiment until the flag is set to false.
    @Column(nullable = false, name = "build_flag")
    private boolean buildFlag = true;

    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;

    // This is a primitive int, so a ratio that never had it assigned stores 0.
    @Column(name = "set_number")
    private int setNumber;

    // This field is transient and package-private, so it is never saved and is lost when the
    // entity is reloaded.
    @Transient
    String key;

    // The parameter is required, so it must be set before the ratio is persisted.
    @ManyToOne(optional = false)
    RatioParameter ratioParameter;

    @ManyToOne
    private Condition condition;

    // Unlike ratioParameter, this link is optional and can be null.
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

    public void setCondition(Condition condition) {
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

    public RatioParameter getRatioParameter() {
        return ratioParameter;
    }

    public QCFlag getQcFlag() {
        return qcFlag;
    }

    public void setQcFlag(QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    public void setRatioParameter(RatioParameter ratioParameter) {
        this.ratioParameter = ratioParameter;
    }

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

    @Override
    public int compareTo(RatioData o) {
        // This compares the ratioName fields directly with case-sensitive String ordering. A null
        // name throws NullPointerException.
        return ratioName.compareTo(o.ratioName);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // Object.clone makes a shallow copy, so the copy shares the same condition, baselineCondition
    // and ratioParameter objects and keeps the transient key. There are no collections to replace,
    // unlike RatioParameter.createCopy.
    public RatioData createCopy() {
        RatioData copy;
        try {
            copy = (RatioData) clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this wrap only turns the checked exception into
            // an unchecked one.
            throw new RuntimeException(e);
        }
        // Resetting the generated id to 0 marks the copy as not yet saved, so persisting it
        // inserts a new row rather than updating the original's row.
        copy.setId(0);
        return copy;
    }

    public void accept(ExperimentVisitor visitor) {
        // This only visits this ratio; RatioParameter.accept calls it for each entry in its list.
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
        // This goes through the condition, so a ratio with no condition throws
        // NullPointerException here and also in getInitialFileName.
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
        // For experiment "expA" and ratio name "r1" the result is "expA_r1".
        return getExperiment().getExperimentName() + "_" + getRatioName();
    }

    @Override
    public QCFlag getQCFlag(){
        return qcFlag;
    }
}
