/*
 * A JPA entity for one normalized data set that belongs to an experiment and, usually, to one of
 * its lanes. It stores the paths of the probe-level and gene-level files, a QC flag, an exclusion
 * flag and eagerly loaded factor values. Through ProbeGeneLevelsDataHolder it maps the generic
 * probe and gene path accessors onto its own normalized-file fields. It tags itself with the type
 * "normalized" and builds its file name from the experiment's name. The two named queries select
 * rows by experiment, or by experiment and lane together.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The query parameters are entity references, so callers bind an Experiment and a Lane object, not
 * ids.
 */
@Entity
@Table(
        name = "normalized_data")
@NamedQueries(
        value = {
        @NamedQuery(
                name = "findNormalizedDataByExperimentAndLane",
                query = "from NormalizedData n where n.experiment = :experiment and n.lane = :lane"),
        @NamedQuery(
                name = "findNormalizedDataByExperiment",
                query = "from NormalizedData n where n.experiment = :experiment")
        })
public class NormalizedData extends com.lorrivik.model.Entity implements Comparable<NormalizedData>, ProbeGeneLevelsDataHolder, QCFlagAware {

    @Id
    @GeneratedValue
    private long id;

    @Column(length = 4000, name = "normalized_data_name")
    private String normalizedDataName;

    @Column(length = 4000, name = "probe_normal_file_path")
    private String probeNormalFilePath;

    @Column(length = 4000, name = "gene_normal_file_path")
    private String geneNormalFilePath;

    // New rows default to NO until a constructor or setter changes the flag.
    @Column(name = "norm_qc_flag")
    private QCFlag normQCFlag = QCFlag.NO;

    @Column(name = "excluded_from_experiment")
    private boolean excluded = false;

    // Because of mappedBy, NormalizationFactorValue owns the foreign key, so a value added only to
    // this set is not written unless its normalizedData field is also set. The set loads eagerly
    // together with this entity.
    @OneToMany(mappedBy = "normalizedData", fetch = FetchType.EAGER)
    private Set<NormalizationFactorValue> factorValues = new HashSet<NormalizationFactorValue>();

    // This list is not persisted, so its contents live only in memory and are empty again after a
    // reload. It is kept apart from the persisted factorValues set.
    @Transient
    private List<NormalizationFactorValue> tempFactorValues = new ArrayList<NormalizationFactorValue>();

    @ManyToOne
    private Lane lane;

    @ManyToOne
    private Experiment experiment;



    public NormalizedData() {
    }

    // The boolean becomes the enum: true gives YES and false gives NO. The id stays 0, and the
    // file paths, lane and experiment stay null until they are set.
    public NormalizedData(String normalizedDataName, boolean normQCFlag) {
        this.normalizedDataName = normalizedDataName;
        this.normQCFlag = normQCFlag ? QCFlag.YES : QCFlag.NO;
    }

    @Override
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

    public Lane getLane() {
        return lane;
    }

    public void setLane(Lane lane) {
        this.lane = lane;
    }

    @Override
    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    @Override
    public String toString() {
        return getNormalizedDataName();
    }

    // This orders by String.compareTo on the names, which is case-sensitive, so "B" sorts before
    // "a". A null name on either side throws NullPointerException.
    @Override
    public int compareTo(NormalizedData o) {
        return this.getNormalizedDataName().compareTo(o.getNormalizedDataName());
    }

    // These four overrides only forward to the normalized-file accessors, so the generic and
    // specific paths always read and write the same two fields.
    @Override
    public String getProbeLevelFilePath() {
        return getProbeNormalFilePath();
    }

    @Override
    public String getGeneLevelFilePath() {
        return getGeneNormalFilePath();
    }

    @Override
    public void setProbeLevelFilePath(String path) {
        setProbeNormalFilePath(path);
    }

    @Override
    public void setGeneLevelFilePath(String path) {
        setGeneNormalFilePath(path);
    }

    @Override
    public String getDataType() {
        // This constant is the type tag returned to ProbeGeneLevelsDataHolder callers; RatioData
        // returns "ratio" instead.
        return "normalized";
    }

    @Override
    public String getInitialFileName() {
        // For experiment "expA" and name "norm1" the result is "expA_norm1". The experiment must
        // be set, or this throws NullPointerException.
        return getExperiment().getExperimentName() + "_" + getNormalizedDataName();
    }

    @Override
    public QCFlag getQCFlag(){
        // This returns the same field as getNormQCFlag and exists to satisfy QCFlagAware.
        return normQCFlag;
    }


    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    // This returns the live set, so changes made by the caller alter this entity's in-memory state
    // directly.
    public Set<NormalizationFactorValue> getFactorValues() {
        return factorValues;
    }

    public void setFactorValues(Set<NormalizationFactorValue> factorValues) {
        this.factorValues = factorValues;
    }

    public List<NormalizationFactorValue> getTempFactorValues() {
        return tempFactorValues;
    }

    public void setTempFactorValues(List<NormalizationFactorValue> tempFactorValues) {
        this.tempFactorValues = tempFactorValues;
    }
}
