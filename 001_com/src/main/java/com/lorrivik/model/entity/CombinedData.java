/*
 * JPA entity for the combined_data table. It records the name and file paths of combined
 * probe-level and gene-level data, and of their standard-deviation files, for one Condition and
 * its Experiment. Through ProbeGeneLevelsDataHolder, the generic probe/gene level path accessors
 * map onto the "comb" path fields and report the data type "combined". Instances sort by name, and
 * the QC flag starts as NO.
 */
package com.lorrivik.model.entity;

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
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "combined_data")
@NamedQueries({
  // Filters on the condition's experiment rather than on the experiment field of this entity. The
  // fetch join loads that experiment's codeset in the same query.
  @NamedQuery(name = "findCombinedDataByExperiment",
      query = "from CombinedData c left join fetch c.condition.experiment.codeset"
      + " where c.condition.experiment = :experiment"),
  @NamedQuery(name = "findCombinedDataByIds",
        query = "from CombinedData c where c.id in (:ids)" +
            " order by c.id")
})
public class CombinedData extends com.lorrivik.model.Entity
  implements Comparable<CombinedData>, ProbeGeneLevelsDataHolder, QCFlagAware {

  // A no-argument constructor is required by JPA to instantiate the entity when loading it.
  public CombinedData() {

  }

  /**
   * Constructor with parameters.
   */
  public CombinedData(String combinedDataName, Condition condition) {
    // The experiment is copied from the condition once, here. If the condition later moves to
    // another experiment, this field does not follow, and a null condition throws
    // NullPointerException.
    this.combinedDataName = combinedDataName;
    this.condition = condition;
    this.experiment = condition.getExperiment();
  }

  @Id
  @GeneratedValue
  private long id;

  @Column(name = "combined_data_name", length = 4000)
  private String combinedDataName;

  @Column(name = "probe_comb_file_path", length = 4000)
  private String probeCombFilePath;

  @Column(name = "gene_comb_file_path", length = 4000)
  private String geneCombFilePath;

  @Column(name = "stdev_file_path", length = 4000)
  private String stDevFilePath;

  @Column(name = "gene_stdev_file_path", length = 4000)
  private String geneStdDevFilePath;

  // Condition declares its own @OneToOne back to CombinedData without mappedBy, so each side is
  // stored separately. Callers have to set both sides.
  @OneToOne
  private Condition condition;

  @ManyToOne
  private Experiment experiment;

  // Without @Enumerated, JPA stores the enum by ordinal, so reordering QCFlag constants would
  // change the meaning of values already stored.
  @Column(name = "qc_flag")
  private QCFlag qcFlag = QCFlag.NO;

  @Override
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

  @Override
  public int compareTo(CombinedData o) {
    // Ordering uses String.compareTo on the names, which is case-sensitive: "Z" sorts before "a".
    // A null name on either side throws NullPointerException.
    return getCombinedDataName().compareTo(o.getCombinedDataName());
  }

  @Override
  public String getProbeLevelFilePath() {
    // The generic probe-level path and probeCombFilePath are one field, so setting either one
    // changes both.
    return getProbeCombFilePath();
  }

  @Override
  public String getGeneLevelFilePath() {
    return getGeneCombFilePath();
  }

  @Override
  public Experiment getExperiment() {
    return experiment;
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
    // A fixed tag that identifies this holder as combined data.
    return "combined";
  }

  @Override
  public String getInitialFileName() {
    return getCombinedDataName();
  }

  @Override
  public QCFlag getQCFlag() {
    // Returns the same field as getQcFlag. The two names exist only for different callers.
    return qcFlag;
  }

  // CHECKSTYLE:OFF
  @Override
  public String getStDevFilePath() {
    return stDevFilePath;
  }

  public void setStDevFilePath(String stDevFilePath) {
    this.stDevFilePath = stDevFilePath;
  }

  @Override
  public String getGeneStdDevFilePath() {
    return geneStdDevFilePath;
  }

  public void setGeneStdDevFilePath(String geneStDevFilePath) {
    this.geneStdDevFilePath = geneStDevFilePath;
  }
  // CHECKSTYLE:ON

  public void setExperiment(Experiment experiment) {
    this.experiment = experiment;
  }



}
