/*
 * Maps a row of the normalization_parameter table to a JPA entity that holds the settings of one
 * normalization: an averaging type, an optional value range with a flag tied to it, optional
 * scaling, a normalization type, a set number, a housekeeping-gene choice and an enabled switch.
 * Each parameter must belong to one ExperimentV1 and links to any number of CodesetRecordV1 rows
 * through a join table. The state is plain fields, read and written through getters and setters or
 * filled all at once by the all-fields constructor.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "normalization_parameter")
public class NormalizationParameterV1 extends com.lorrivik.model.Entity
{
  public enum HousekeepingGenesOption{Top100, Housekeeping, All, NA};

  /**
   * Filled by the database on insert as an identity column; a new, unsaved object keeps 0 until it
   * is persisted.
   */
  @Id
  @GeneratedValue(strategy= GenerationType.IDENTITY)
  private long id;
  
  @Column(name="mean_type")
  private MeanType meanType = MeanType.Mean;
  
  /**
   * Boxed Doubles let either bound be null, unlike the primitive boolean flags below, which read
   * false when never set.
   */
  @Column(name="norm_range_min")
  private Double normRangeMin;
  
  @Column(name="norm_range_max")
  private Double normRangeMax;
  
  /**
   * The Java name differs from the column name check_range_flag, and queries against the table
   * must use the column name.
   */
  @Column(name="check_range_flag")
  private boolean removeNotInRangeFlag;

  @Column(name="use_scaling")
  private boolean useScaling;
  
  /**
   * Defaults to 1.0e6, that is 1,000,000, for objects built with the no-arg constructor.
   */
  @Column(name="scaling_avg_brightness")
  private Double scalingAvgBrightness = 1.0e6;
  
  @Column(name="normalization_type")
  private NormalizationType normalizationType;
  
  @Column(name="set_number")
  private Integer setNumber;
  
  @Column(name="housekeeping_genes_option")
  private HousekeepingGenesOption housekeepingGenesOption = HousekeepingGenesOption.NA;
  
  @Column(name="enabled")
  private boolean enabled = true;
  
  /**
   * optional=false requires an experiment to be set before the row can be saved.
   */
  @ManyToOne(optional=false)
  private ExperimentV1 experiment;
     
  /**
   * Loaded together with the parameter. Each join-table row pairs parameter_id with record_id, and
   * neither may be null; the list starts empty so callers can add to it without a null check.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = "normalization_parameter_to_records", 
    joinColumns = @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false), 
    inverseJoinColumns  = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
  private List<CodesetRecordV1> codesetRecords = new ArrayList<CodesetRecordV1>();

  public NormalizationParameterV1() {}
  
  @Override
  public long getId() {
    return id;
  }

  public MeanType getMeanType() {
    return meanType;
  }

  public Double getNormRangeMin() {
    return normRangeMin;
  }

  public Double getNormRangeMax() {
    return normRangeMax;
  }

  public boolean isRemoveNotInRangeFlag() {
    return removeNotInRangeFlag;
  }

  public boolean isUseScaling() {
    return useScaling;
  }

  public Double getScalingAvgBrightness() {
    return scalingAvgBrightness;
  }

  public NormalizationType getNormalizationType() {
    return normalizationType;
  }

  public Integer getSetNumber() {
    return setNumber;
  }

  public HousekeepingGenesOption getHousekeepingGenesOption() {
    return housekeepingGenesOption;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public ExperimentV1 getExperiment() {
    return experiment;
  }

  /**
   * Returns the live list, so adding or removing entries here changes what is persisted for this
   * parameter.
   */
  public List<CodesetRecordV1> getCodesetRecords() {
    return codesetRecords;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMeanType(MeanType meanType) {
    this.meanType = meanType;
  }

  public void setNormRangeMin(Double normRangeMin) {
    this.normRangeMin = normRangeMin;
  }

  public void setNormRangeMax(Double normRangeMax) {
    this.normRangeMax = normRangeMax;
  }

  public void setRemoveNotInRangeFlag(boolean removeNotInRangeFlag) {
    this.removeNotInRangeFlag = removeNotInRangeFlag;
  }

  public void setUseScaling(boolean useScaling) {
    this.useScaling = useScaling;
  }

  public void setScalingAvgBrightness(Double scalingAvgBrightness) {
    this.scalingAvgBrightness = scalingAvgBrightness;
  }

  public void setNormalizationType(NormalizationType normalizationType) {
    this.normalizationType = normalizationType;
  }

  public void setSetNumber(Integer setNumber) {
    this.setNumber = setNumber;
  }

  public void setHousekeepingGenesOption(HousekeepingGenesOption housekeepingGenesOption) {
    this.housekeepingGenesOption = housekeepingGenesOption;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setExperiment(ExperimentV1 experiment) {
    this.experiment = experiment;
  }

  /**
   * Stores the given list itself, so later changes the caller makes to it show up in this entity.
   */
  public void setCodesetRecords(List<CodesetRecordV1> codesetRecords) {
    this.codesetRecords = codesetRecords;
  }

  /**
   * Names each parameter's bean property in order so java.beans tools can rebuild the object
   * through this constructor. Arguments overwrite the field defaults, so null for meanType or
   * housekeepingGenesOption leaves them null rather than Mean or NA.
   */
  @ConstructorProperties({ "id", "meanType", "normRangeMin", "normRangeMax", "removeNotInRangeFlag", "useScaling", 
  "scalingAvgBrightness", "normalizationType", "setNumber", "housekeepingGenesOption", "enabled", "experiment", "codesetRecords" })
  public NormalizationParameterV1(long id, MeanType meanType, Double normRangeMin, Double normRangeMax,
      boolean removeNotInRangeFlag, boolean useScaling, Double scalingAvgBrightness, NormalizationType normalizationType,
      Integer setNumber, HousekeepingGenesOption housekeepingGenesOption, boolean enabled, ExperimentV1 experiment,
      List<CodesetRecordV1> codesetRecords)
  {
    super();
    this.id = id;
    this.meanType = meanType;
    this.normRangeMin = normRangeMin;
    this.normRangeMax = normRangeMax;
    this.removeNotInRangeFlag = removeNotInRangeFlag;
    this.useScaling = useScaling;
    this.scalingAvgBrightness = scalingAvgBrightness;
    this.normalizationType = normalizationType;
    this.setNumber = setNumber;
    this.housekeepingGenesOption = housekeepingGenesOption;
    this.enabled = enabled;
    this.experiment = experiment;
    this.codesetRecords = codesetRecords;
  }
}
