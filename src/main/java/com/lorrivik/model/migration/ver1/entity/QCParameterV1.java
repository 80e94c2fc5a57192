/*
 * Maps a row of qc_param to a JPA entity holding seven nullable Double settings, among them a
 * minimum and maximum density range, together with the lanes that refer to it. The lanes are the
 * inverse side of a link owned by LaneV1.qcParameter. Values are set and read through plain
 * accessors or given all at once to the all-fields constructor.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "qc_param")
public class QCParameterV1 extends com.lorrivik.model.Entity
{
  /**
   * Identity column filled in by the database; it is 0 until the object is saved.
   */
  @Id
  @GeneratedValue(strategy= GenerationType.IDENTITY)
  private long id;

  /**
   * Boxed Doubles throughout, so any of these settings can be null.
   */
  @Column(name="fov_threshold")
  private Double fovThreshold;

  /**
   * The minimum and maximum are separate columns, and this class does not enforce any order
   * between them.
   */
  @Column(name="min_density_range")
  private Double minDensityRange;
  
  @Column(name="max_density_range")
  private Double maxDensityRange;
  
  @Column(name="detect_fm_threshold")
  private Double detectFmThreshold;
  
  @Column(name="fragmentation_threshold")
  private Double fragmentationThreshold;
  
  @Column(name="inv_threshold")
  private Double invThreshold;
  
  @Column(name="pos_control_threshold")
  private Double posControlThreshold;
  
  /**
   * Inverse side owned by LaneV1.qcParameter and loaded lazily. It has no initializer, so it is
   * null on an object built by the no-arg constructor until it is set or filled by the persistence
   * provider.
   */
  @OneToMany(mappedBy="qcParameter", fetch=FetchType.LAZY)
  private List<LaneV1> lanes;

  public QCParameterV1() {}
  
  @Override
  public long getId() {
    return id;
  }

  public Double getFovThreshold() {
    return fovThreshold;
  }

  public Double getMinDensityRange() {
    return minDensityRange;
  }

  public Double getMaxDensityRange() {
    return maxDensityRange;
  }

  public Double getDetectFmThreshold() {
    return detectFmThreshold;
  }

  public Double getFragmentationThreshold() {
    return fragmentationThreshold;
  }

  public Double getInvThreshold() {
    return invThreshold;
  }

  public Double getPosControlThreshold() {
    return posControlThreshold;
  }

  /**
   * Returns the stored list itself, which may be null as described above.
   */
  public List<LaneV1> getLanes() {
    return lanes;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setFovThreshold(Double fovThreshold) {
    this.fovThreshold = fovThreshold;
  }

  public void setMinDensityRange(Double minDensityRange) {
    this.minDensityRange = minDensityRange;
  }

  public void setMaxDensityRange(Double maxDensityRange) {
    this.maxDensityRange = maxDensityRange;
  }

  public void setDetectFmThreshold(Double detectFmThreshold) {
    this.detectFmThreshold = detectFmThreshold;
  }

  public void setFragmentationThreshold(Double fragmentationThreshold) {
    this.fragmentationThreshold = fragmentationThreshold;
  }

  public void setInvThreshold(Double invThreshold) {
    this.invThreshold = invThreshold;
  }

  public void setPosControlThreshold(Double posControlThreshold) {
    this.posControlThreshold = posControlThreshold;
  }

  public void setLanes(List<LaneV1> lanes) {
    this.lanes = lanes;
  }

  @ConstructorProperties({ "id", "fovThreshold", "minDensityRange", "maxDensityRange", "detectFmThreshold",
      "fragmentationThreshold", "invThreshold", "posControlThreshold", "lanes" })
  public QCParameterV1(long id, Double fovThreshold, Double minDensityRange, Double maxDensityRange,
      Double detectFmThreshold, Double fragmentationThreshold, Double invThreshold, Double posControlThreshold,
      List<LaneV1> lanes)
  {
    super();
    this.id = id;
    this.fovThreshold = fovThreshold;
    this.minDensityRange = minDensityRange;
    this.maxDensityRange = maxDensityRange;
    this.detectFmThreshold = detectFmThreshold;
    this.fragmentationThreshold = fragmentationThreshold;
    this.invThreshold = invThreshold;
    this.posControlThreshold = posControlThreshold;
    this.lanes = lanes;
  }
}
