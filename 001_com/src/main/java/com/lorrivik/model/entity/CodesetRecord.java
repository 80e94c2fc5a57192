/*
 * JPA entity for one row of the codeset_record table. It holds a record's order numbers, barcode,
 * descriptive names and control count, and links the record to its Codeset, CodeClass and optional
 * Probe. The six @Transient statistics are never persisted: they read zero until a caller sets
 * them and are lost when the entity is reloaded. Three named queries load records by codeset, by
 * codeset plus class name, or by a list of ids.
 */
package com.lorrivik.model.entity;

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
@Table(name = "codeset_record")
@NamedQueries({
  // The left join fetches pull in the probe and the probe's own records in the same query, and
  // "distinct" keeps the fetch join from repeating a record once per probe record. Only the column
  // side is lower-cased, so the :className argument must already be lower case or nothing matches.
  // The left joins keep records that have no probe.
  @NamedQuery(name = "findRecordByCodesetAndClassName",
      query = "select distinct s from CodesetRecord s left join fetch s.probe p left join fetch p.records " +
      "where s.codeset = (:codeset) " +
      "and lower(s.codeClass.name) = :className"),
  @NamedQuery(name = "findCodesetRecordsByIds",
          query = "from CodesetRecord s where s.id in (:ids)" +
  " order by s.id"),
  @NamedQuery(name = "findRecordByCodeset",
  query = "from CodesetRecord s where s.codeset in (:codeset)")
})
public class CodesetRecord extends com.lorrivik.model.Entity {

  // Holds the same text as the name of the first @NamedQuery above, so callers can refer to that
  // query without repeating the string.
  public static final String QUERY_FIND_RECORD_BY_CODESET_AND_CLASS_NAME =
          "findRecordByCodesetAndClassName";

  /**
   * Default constructor.
   */
  public CodesetRecord() {

  }

  // Generated by the persistence provider on insert, so it stays 0 on a new instance until it is
  // persisted.
  @Id
  @GeneratedValue
  private long id;

  @Column(name = "order_number")
  private int orderNumber;
  @Column(name = "sample_order_number")
  private int sampleOrderNumber;

  @Column(name = "barcode")
  private String barcode;

  @Column(name = "comments")
  private String comments;

  @Column(name = "control_count")
  private double controlCount;

  // Boxed so that null ("not set") can be told apart from an explicit false.
  @Column(name = "positive_flag")
  private Boolean positiveFlag;

  @Column(name = "gene_name")
  private String geneName;

  @Column(name = "accession")
  private String accession;

  @Column(name = "annotation", length = 4000)
  private String annotation;

  @Column(name = "protein_name")
  private String proteinName;

  @Column(name = "cd_name")
  private String cdName;

  @Column(name = "hugo_name")
  private String hugoName;

  @Column(name = "clone_name")
  private String cloneName;

  @Column(name = "correction_number")
  private String correctionNumber;

  // CHECKSTYLE:OFF
  @Transient
  private double averageCount;

  // Like averageCount above, this is a transient statistic. It is filled in by callers and not
  // stored in the table.
  @Transient
  private double minCount;

  @Transient
  private double maxCount;

  @Transient
  private double cv;

  @Transient
  private double median;

  @Transient
  private double standardDeviation;
  // CHECKSTYLE:ON
  @ManyToOne
  private Codeset codeset;

  @ManyToOne
  private CodeClass codeClass;

  // May be null. getProbe and hasProbe handle that case differently.
  @ManyToOne
  private Probe probe;

  @Override
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getOrderNumber() {
    return orderNumber;
  }

  public void setOrderNumber(int orderNumber) {
    this.orderNumber = orderNumber;
  }

  public int getSampleOrderNumber() {
    return sampleOrderNumber;
  }

  public void setSampleOrderNumber(int sampleOrderNumber) {
    this.sampleOrderNumber = sampleOrderNumber;
  }

  public String getBarcode() {
    return barcode;
  }

  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public double getControlCount() {
    return controlCount;
  }

  public void setControlCount(double controlCount) {
    this.controlCount = controlCount;
  }

  public Boolean getPositiveFlag() {
    return positiveFlag;
  }

  public void setPositiveFlag(Boolean positiveFlag) {
    this.positiveFlag = positiveFlag;
  }

  public String getGeneName() {
    return geneName;
  }

  public void setGeneName(String geneName) {
    this.geneName = geneName;
  }

  public String getAccession() {
    return accession;
  }

  public void setAccession(String accession) {
    this.accession = accession;
  }

  public String getAnnotation() {
    return annotation;
  }

  public void setAnnotation(String annotation) {
    this.annotation = annotation;
  }

  public String getProteinName() {
    return proteinName;
  }

  public void setProteinName(String proteinName) {
    this.proteinName = proteinName;
  }

  public String getCdName() {
    return cdName;
  }

  public void setCdName(String cdName) {
    this.cdName = cdName;
  }

  public String getHugoName() {
    return hugoName;
  }

  public void setHugoName(String hugoName) {
    this.hugoName = hugoName;
  }

  public String getCloneName() {
    return cloneName;
  }

  public void setCloneName(String cloneName) {
    this.cloneName = cloneName;
  }

  public String getCorrectionNumber() {
    return correctionNumber;
  }

  public void setCorrectionNumber(String correctionNumber) {
    this.correctionNumber = correctionNumber;
  }

  // CHECKSTYLE:OFF
  public double getAverageCount() {
    return averageCount;
  }

  public void setAverageCount(double averageCount) {
    this.averageCount = averageCount;
  }

  public double getMinCount() {
    return minCount;
  }

  public void setMinCount(double minCount) {
    this.minCount = minCount;
  }

  public double getMaxCount() {
    return maxCount;
  }

  public void setMaxCount(double maxCount) {
    this.maxCount = maxCount;
  }

  public double getMedian() {
    return median;
  }

  public void setMedian(double median) {
    this.median = median;
  }

  public double getStandardDeviation() {
    return standardDeviation;
  }

  public void setStandardDeviation(double standardDeviation) {
    this.standardDeviation = standardDeviation;
  }
  // CHECKSTYLE:ON

  public double getCv() {
    return cv;
  }

  public void setCv(double cv) {
    this.cv = cv;
  }

  public Codeset getCodeset() {
    return codeset;
  }

  public void setCodeset(Codeset codeset) {
    this.codeset = codeset;
  }

  public CodeClass getCodeClass() {
    return codeClass;
  }

  public void setCodeClass(CodeClass codeClass) {
    this.codeClass = codeClass;
  }

  public Probe getProbe() {
    // Never returns null. When no probe is linked, it returns a fresh empty Probe that is not
    // attached to this record, so changes made to it are not kept unless setProbe is called. Use
    // hasProbe to test for a real probe.
    return probe != null ? probe : new Probe();
  }

  public boolean hasProbe() {
    return probe != null;
  }

  public void setProbe(Probe probe) {
    this.probe = probe;
  }

  public long getProbeOrRecordId() {
    // Returns the probe's id when a probe is linked, otherwise this record's own id. For example,
    // a record with id 7 and probe id 42 gives 42, and the same record without a probe gives 7.
    // The result does not say which of the two ids it came from.
    return probe == null ? getId() : probe.getId();
  }

}
