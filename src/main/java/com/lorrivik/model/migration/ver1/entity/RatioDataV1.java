/*
 * Maps a row of ratio_data to a JPA entity describing one ratio result: a required name, an
 * optional description, three file paths, a build flag, a QC flag and a set number. Each row must
 * belong to a RatioParameterV1 and may refer to two ConditionV1 rows, one as its condition and one
 * as its baseline. A key string lives only in memory and is never stored.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.QCFlag;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="ratio_data")
public class RatioDataV1 extends com.lorrivik.model.Entity
{
  @Id
  @GeneratedValue(strategy= GenerationType.IDENTITY)
  private long id;
  
  /**
   * nullable=false in the schema, so saving with a null ratioName fails at the database.
   */
  @Column(name="ratio_name", nullable=false, length=4000)
  private String ratioName;
  
  @Column(name="description", length=4000)
  private String description;
  
  @Column(name="probe_ratio_file_path", length=4000)
  private String probeRatioFilePath;

  @Column(name="gene_ratio_file_path", length=4000)
  private String geneRatioFilePath;
 
  /**
   * The field name geneStdDevFilePath maps to the column stddev_file_path.
   */
  @Column(name="stddev_file_path", length=4000)
  private String geneStdDevFilePath;
  
  /**
   * A non-null column that defaults to true; as a primitive boolean it can never hold null.
   */
  @Column(name="build_flag", nullable=false)
  private boolean buildFlag = true;
  
  @Column(name="qc_flag")
  private QCFlag qcFlag = QCFlag.NO;
  
  /**
   * A primitive int, unlike the Integer setNumber of NormalizationParameterV1, so it cannot
   * represent a missing value and reads 0 when never set.
   */
  @Column(name="set_number")
  private int setNumber;
  
  @Transient
  String key;

  /**
   * Also package-private; optional=false means a ratio cannot be saved without its parameter.
   */
  @ManyToOne(optional=false)
  RatioParameterV1 ratioParameter;
  
  /**
   * Two separate links to the same entity type. JPA's default naming gives each field its own join
   * column, so condition and baselineCondition stay independent.
   */
  @ManyToOne
  private ConditionV1 condition;
  
  @ManyToOne
  private ConditionV1 baselineCondition;
  
  
  public RatioDataV1() {}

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

  public String getGeneStdDevFilePath() {
    return geneStdDevFilePath;
  }

  public boolean isBuildFlag() {
    return buildFlag;
  }

  public QCFlag getQcFlag() {
    return qcFlag;
  }

  public int getSetNumber() {
    return setNumber;
  }

  public String getKey() {
    return key;
  }

  public RatioParameterV1 getRatioParameter() {
    return ratioParameter;
  }

  public ConditionV1 getCondition() {
    return condition;
  }

  public ConditionV1 getBaselineCondition() {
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

  public void setQcFlag(QCFlag qcFlag) {
    this.qcFlag = qcFlag;
  }

  public void setSetNumber(int setNumber) {
    this.setNumber = setNumber;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setRatioParameter(RatioParameterV1 ratioParameter) {
    this.ratioParameter = ratioParameter;
  }

  public void setCondition(ConditionV1 condition) {
    this.condition = condition;
  }

  public void setBaselineCondition(ConditionV1 baselineCondition) {
    this.baselineCondition = baselineCondition;
  }

  /**
   * Sets every field from its argument, so a null qcFlag or a false buildFlag here overrides the
   * defaults above. The key is accepted but, being transient, is lost once the entity is reloaded.
   */
  @ConstructorProperties({ "id", "ratioName", "description", "probeRatioFilePath", "geneRatioFilePath",
      "geneStdDevFilePath", "buildFlag", "qcFlag", "setNumber", "key", "ratioParameter", "condition", "baselineCondition" })
  public RatioDataV1(long id, String ratioName, String description, String probeRatioFilePath, String geneRatioFilePath,
      String geneStdDevFilePath, boolean buildFlag, QCFlag qcFlag, int setNumber, String key,
      RatioParameterV1 ratioParameter, ConditionV1 condition, ConditionV1 baselineCondition)
  {
    super();
    this.id = id;
    this.ratioName = ratioName;
    this.description = description;
    this.probeRatioFilePath = probeRatioFilePath;
    this.geneRatioFilePath = geneRatioFilePath;
    this.geneStdDevFilePath = geneStdDevFilePath;
    this.buildFlag = buildFlag;
    this.qcFlag = qcFlag;
    this.setNumber = setNumber;
    this.key = key;
    this.ratioParameter = ratioParameter;
    this.condition = condition;
    this.baselineCondition = baselineCondition;
  }
}
