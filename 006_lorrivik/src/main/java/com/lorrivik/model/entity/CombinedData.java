/*
 * Persistent record of a condition's combined probe and gene level data: a name, the two file
 * paths and a QC flag. It implements ProbeGeneLevelsDataHolder by mapping the generic probe and
 * gene path methods onto its own combined paths and reaching the experiment through its condition,
 * so code working on that interface can handle it. Instances sort by name.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Combined probe and gene level data of a condition.
 */
@Entity
@Table(name = "combined_data")
@NamedQueries({
        // Selects all combined data whose condition belongs to :experiment.
        @NamedQuery(name = "findCombinedDataByExperiment",
                query = "from CombinedData c where c.condition.experiment = :experiment")
})
public class CombinedData extends com.lorrivik.model.Entity implements Comparable<CombinedData>,
        ProbeGeneLevelsDataHolder, QCFlagAware {

    @Id
    @GeneratedValue
    private long id;
    @Column(name = "combined_data_name", length = 4000)
    private String combinedDataName;
    @Column(name = "probe_comb_file_path", length = 4000)
    private String probeCombFilePath;
    @Column(name = "gene_comb_file_path", length = 4000)
    private String geneCombFilePath;
    // One combined data per condition; getExperiment and getInitialFileName need it set.
    @OneToOne
    private Condition condition;
    // New instances start flagged QCFlag.NO.
    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;


    // No-argument constructor for the persistence layer to instantiate rows.
    public CombinedData() {

    }

    // Leaves the id at zero, so GenericDao treats the object as unsaved.
    public CombinedData(String combinedDataName, Condition condition) {
        this.combinedDataName = combinedDataName;
        this.condition = condition;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCombinedDataName() {
        return combinedDataName;
    }

    public void setCombinedDataName(String combinedDataName) {
        this.combinedDataName = combinedDataName;
    }

    public String getProbeCombFilePath() {
        return probeCombFilePath;
    }

    public void setProbeCombFilePath(String probeCombFilePath) {
        this.probeCombFilePath = probeCombFilePath;
    }

    public String getGeneCombFilePath() {
        return geneCombFilePath;
    }

    public void setGeneCombFilePath(String geneCombFilePath) {
        this.geneCombFilePath = geneCombFilePath;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public QCFlag getQcFlag() {
        return qcFlag;
    }

    public void setQcFlag(QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    @Override
    public String toString() {
        return getCombinedDataName();
    }

    public int compareTo(CombinedData o) {
        // Name order; a null name on either side throws NullPointerException.
        return getCombinedDataName().compareTo(o.getCombinedDataName());
    }

    @Override
    public String getProbeLevelFilePath() {
        return getProbeCombFilePath();
    }

    @Override
    public String getGeneLevelFilePath() {
        return getGeneCombFilePath();
    }

    @Override
    public Experiment getExperiment() {
        // Throws NullPointerException if no condition is set.
        return getCondition().getExperiment();
    }

    @Override
    public void setProbeLevelFilePath(String path) {
        setProbeCombFilePath(path);
    }

    @Override
    public void setGeneLevelFilePath(String path) {
        setGeneCombFilePath(path);
    }

    @Override
    public String getDataType() {
        // Fixed label, the same for every instance.
        return "combined";
    }

    @Override
    public String getInitialFileName() {
        // Joins experiment and data names: experiment 'Exp1' and name 'CondA' give 'Exp1_CondA'.
        return getExperiment().getExperimentName() + "_" + getCombinedDataName();
    }

    @Override
    public QCFlag getQCFlag() {
        // Returns the same field as getQcFlag, under the QCFlagAware method name.
        return qcFlag;
    }

}
