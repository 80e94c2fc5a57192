/*
 * Maps a row of normalized_data to a JPA entity describing one normalized result: a name, a
 * probe-level and a gene-level file path, a QC flag and an exclusion switch. It refers to one lane
 * and one experiment. Its factor values are loaded from NormalizationFactorValueV1 rows that point
 * back to it, while a second list of the same type is never persisted and lives only in memory.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.QCFlag;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="normalized_data")
public class NormalizedDataV1 extends com.lorrivik.model.Entity
{
  @Id
  @GeneratedValue(strategy= GenerationType.IDENTITY)
  private long id;


  @Column(name="normalized_data_name",length=4000)
  private String normalizedDataName;
  
  @Column(name="probe_normal_file_path",length=4000)
  private String probeNormalFilePath;

  @Column(name="gene_normal_file_path",length=4000)
  private String geneNormalFilePath;
  
  /**
   * Defaults to QCFlag.NO for objects made with the no-arg constructor.
   */
  @Column(name="norm_qc_flag")
  private QCFlag normQCFlag = QCFlag.NO;
  
  /**
   * The Java name excluded maps to the column excluded_from_experiment.
   */
  @Column(name="excluded_from_experiment")
  private boolean excluded = false;
  
  /**
   * Inverse side of the relation: NormalizationFactorValueV1.normalizedData holds the foreign key,
   * so changing only this set is not written to the database. It is fetched eagerly with each row,
   * and as a HashSet it drops entries that the element type's equals and hashCode treat as equal.
   */
  @OneToMany(mappedBy="normalizedData", fetch=FetchType.EAGER)
  private Set<NormalizationFactorValueV1> factorValues = new HashSet<>();
  
  @Transient
  private List<NormalizationFactorValueV1> tempFactorValues = new ArrayList<NormalizationFactorValueV1>();
  
  /**
   * Neither link is marked optional=false, so lane and experiment may be null on a stored row.
   */
  @ManyToOne
  private LaneV1 lane;
  
  @ManyToOne
  private ExperimentV1 experiment;
  
  public NormalizedDataV1() {}
  
  
  @Override
  public long getId() {
    return id;
  }


  public String getNormalizedDataName() {
    return normalizedDataName;
  }


  public String getProbeNormalFilePath() {
    return probeNormalFilePath;
  }


  public String getGeneNormalFilePath() {
    return geneNormalFilePath;
  }


  public QCFlag getNormQCFlag() {
    return normQCFlag;
  }


  public boolean isExcluded() {
    return excluded;
  }


  public Set<NormalizationFactorValueV1> getFactorValues() {
    return factorValues;
  }


  public List<NormalizationFactorValueV1> getTempFactorValues() {
    return tempFactorValues;
  }


  public LaneV1 getLane() {
    return lane;
  }


  public ExperimentV1 getExperiment() {
    return experiment;
  }


  public void setId(long id) {
    this.id = id;
  }


  public void setNormalizedDataName(String normalizedDataName) {
    this.normalizedDataName = normalizedDataName;
  }


  public void setProbeNormalFilePath(String probeNormalFilePath) {
    this.probeNormalFilePath = probeNormalFilePath;
  }


  public void setGeneNormalFilePath(String geneNormalFilePath) {
    this.geneNormalFilePath = geneNormalFilePath;
  }


  public void setNormQCFlag(QCFlag normQCFlag) {
    this.normQCFlag = normQCFlag;
  }


  public void setExcluded(boolean excluded) {
    this.excluded = excluded;
  }


  public void setFactorValues(Set<NormalizationFactorValueV1> factorValues) {
    this.factorValues = factorValues;
  }


  public void setTempFactorValues(List<NormalizationFactorValueV1> tempFactorValues) {
    this.tempFactorValues = tempFactorValues;
  }


  public void setLane(LaneV1 lane) {
    this.lane = lane;
  }


  public void setExperiment(ExperimentV1 experiment) {
    this.experiment = experiment;
  }


  @ConstructorProperties({ "id", "normalizedDataName", "probeNormalFilePath", "geneNormalFilePath", "normQCFlag", "excluded", 
      "factorValues", "tempFactorValues", "lane", "experiment" })
  public NormalizedDataV1(long id, String normalizedDataName, String probeNormalFilePath, String geneNormalFilePath,
      QCFlag normQCFlag, boolean excluded, Set<NormalizationFactorValueV1> factorValues,
      List<NormalizationFactorValueV1> tempFactorValues, LaneV1 lane, ExperimentV1 experiment)
  {
    super();
    this.id = id;
    this.normalizedDataName = normalizedDataName;
    this.probeNormalFilePath = probeNormalFilePath;
    this.geneNormalFilePath = geneNormalFilePath;
    this.normQCFlag = normQCFlag;
    this.excluded = excluded;
    this.factorValues = factorValues;
    this.tempFactorValues = tempFactorValues;
    this.lane = lane;
    this.experiment = experiment;
  }

}
