/*
 * Persistent JPA entity for one normalized data set of an ExperimentOld on a LaneOld, recording
 * its name, probe- and gene-level result file paths, QC flag and exclusion state. The
 * ProbeGeneLevelsDataHolder methods forward to the normal-file path fields, so generic probe/gene
 * code can read and write them. QCFlagAware exposes the data set's own flag. Factor values load
 * eagerly from the other side's normalizedData mapping, while a separate transient list holds
 * values that are never stored.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.migration.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.migration.QCFlag;
import com.lorrivik.model.migration.QCFlagAware;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "normalized_data")
public class NormalizedDataOld extends com.lorrivik.model.Entity implements Comparable<NormalizedDataOld>, ProbeGeneLevelsDataHolder, QCFlagAware {
    @Id
    @GeneratedValue
    private long id;
    @Column(name = "normalized_data_name", length = 4000)
    private String normalizedDataName;
    @Column(name = "probe_normal_file_path", length = 4000)
    private String probeNormalFilePath;
    @Column(name = "gene_normal_file_path", length = 4000)
    private String geneNormalFilePath;
    @Column(name = "norm_qc_flag")
    private QCFlag normQCFlag = QCFlag.NO;
    @Column(name = "excluded_from_experiment")
    private boolean excluded = false;

    /**
     * Inverse side, owned by NormalizationFactorValueOld.normalizedData, so adding to this set
     * alone does not store the link.
     */
    @OneToMany(mappedBy = "normalizedData", fetch = FetchType.EAGER)
    private Set<NormalizationFactorValueOld> factorValues = new HashSet<NormalizationFactorValueOld>();

    /**
     * Not persisted; it exists only in memory next to factorValues.
     */
    @Transient
    private List<NormalizationFactorValueOld> tempFactorValues = new ArrayList<NormalizationFactorValueOld>();

    @ManyToOne
    private LaneOld lane;

    @ManyToOne
    private ExperimentOld experiment;

    public NormalizedDataOld() {
    }

    /**
     * Maps the boolean to QCFlag, with true giving YES and false giving NO; paths, lane and
     * experiment stay null until set.
     */
    public NormalizedDataOld(String normalizedDataName, boolean normQCFlag) {
        super();
        this.normalizedDataName = normalizedDataName;
        this.normQCFlag = normQCFlag ? QCFlag.YES : QCFlag.NO;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNormalizedDataName() {
        return normalizedDataName;
    }

    public void setNormalizedDataName(String normalizedDataName) {
        this.normalizedDataName = normalizedDataName;
    }

    public String getProbeNormalFilePath() {
        return probeNormalFilePath;
    }

    public void setProbeNormalFilePath(String probeNormalFilePath) {
        this.probeNormalFilePath = probeNormalFilePath;
    }

    public String getGeneNormalFilePath() {
        return geneNormalFilePath;
    }

    public void setGeneNormalFilePath(String geneNormalFilePath) {
        this.geneNormalFilePath = geneNormalFilePath;
    }

    public QCFlag getNormQCFlag() {
        return normQCFlag;
    }

    public void setNormQCFlag(QCFlag normQCFlag) {
        this.normQCFlag = normQCFlag;
    }

    public LaneOld getLane() {
        return lane;
    }

    public void setLane(LaneOld lane) {
        this.lane = lane;
    }

    public ExperimentOld getExperiment() {
        return experiment;
    }

    public void setExperiment(ExperimentOld experiment) {
        this.experiment = experiment;
    }

    @Override
    public String toString() {
        return getNormalizedDataName();
    }

    /**
     * Orders by name using the case-sensitive String.compareTo; a null name on either side throws
     * NullPointerException.
     */
    public int compareTo(NormalizedDataOld o) {
        return getNormalizedDataName().compareTo(o.getNormalizedDataName());
    }

    public String getProbeLevelFilePath() {
        return getProbeNormalFilePath();
    }

    public String getGeneLevelFilePath() {
        return getGeneNormalFilePath();
    }

    public void setProbeLevelFilePath(String path) {
        setProbeNormalFilePath(path);
    }

    public void setGeneLevelFilePath(String path) {
        setGeneNormalFilePath(path);
    }

    /**
     * Normalized data has no standard-deviation files, so both std-dev paths always return null.
     */
    public String getStDevFilePath() {
        return null;
    }

    public String getGeneStdDevFilePath() {
        return null;
    }

    /**
     * Fixed label identifying this holder's kind of data.
     */
    public String getDataType() {
        return "normalized";
    }

    /**
     * Joins experiment name and data-set name with an underscore, so Exp1 and Norm2 give
     * Exp1_Norm2; the experiment must be set.
     */
    public String getInitialFileName() {
        return getExperiment().getExperimentName() + "_" + getNormalizedDataName();
    }

    @Transient
    public boolean isQcOrNormFlagUp() {
        return QCFlag.isFlagUp(normQCFlag) || lane.isQcFlagUp();
    }

    /**
     * Returns only the normalization flag, unlike isQcOrNormFlagUp, which also checks the lane.
     */
    public QCFlag getQCFlag() {
        return normQCFlag;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }


    public Set<NormalizationFactorValueOld> getFactorValues() {
        return factorValues;
    }

    public void setFactorValues(Set<NormalizationFactorValueOld> factorValues) {
        this.factorValues = factorValues;
    }

    public List<NormalizationFactorValueOld> getTempFactorValues() {
        return tempFactorValues;
    }

    public void setTempFactorValues(List<NormalizationFactorValueOld> tempFactorValues) {
        this.tempFactorValues = tempFactorValues;
    }
}
