/*
 * JPA entity for the codeset table. It holds a codeset's name, data file path, dates, counts, type
 * and multiplex flags, plus lazy one-to-many collections of sample patterns, lanes, records, gene
 * labels and analyte type details, each mapped by a "codeset" field on the child. As a
 * LanesProvider it exposes its lanes, and it flattens their lane samples into one list. Some
 * setters and getters normalise values: the name is upper-cased, both dates pass through cutDate,
 * null multiplex flags read as false, and the set count reads as 1 for miRGE codesets.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.SystemType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "codeset")
public class Codeset extends com.lorrivik.model.Entity
    implements LanesProvider {

  /**
   * Default constructor.
   */
  public Codeset() {

  }

  @Id
  @GeneratedValue
  private long id;

  @Column(name = "codeset_name", length = 4000)
  private String codesetName;

  @Column(name = "data_file_path", length = 4000)
  private String dataFilePath;

  @Column(name = "date")
  private Date date;

  @Column(name = "import_date")
  private Date importDate;

  @Column(name = "version")
  private String version;

  @Column(name = "nspot")
  private int nSpot;

  @Column(name = "backbone")
  private String backbone;

  @Column(name = "basepair")
  private int basepair;

  @Column(name = "class_count")
  private int classCount;

  @Column(name = "record_count")
  private int recordCount;

  @Column(name = "column_count")
  private int columnCount;

  /**
   * Defaults to 1. getSetCount may still override this value by codeset type.
   */
  @Column(name = "set_count")
  private int setCount = 1;

  @Column(name = "preparer")
  private String preparer;

  @Column(name = "codeset_type")
  private CodesetType codesetType;

  /**
   * Starts as NONE rather than null.
   */
  @Column(name = "system_type")
  private SystemType systemType = SystemType.NONE;

  /**
   * The lazy collections below load on first access, which needs an open persistence session.
   * Touching them on a detached Codeset that has not yet loaded them fails.
   */
  @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
  private List<CodesetSamplePattern> sets = new ArrayList<CodesetSamplePattern>();

  @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
  private List<Lane> lanes = new ArrayList<Lane>();

  @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
  private List<CodesetRecord> records = new ArrayList<CodesetRecord>();

  /**
   * Boxed, so a value loaded from the database can be null. The is-getters turn null into false.
   */
  @Column(name = "multiplexed_flag")
  private Boolean multiplexedFlag = false;

  @Column(name = "multiplexed_32_flag")
  private Boolean multiplexed32Flag = false;

  @Column(name = "rlf_loaded")
  private boolean rlfLoaded = false;

  @Column(name = "comments", length = 4000)
  private String comments;

  /**
   * Unlike the other collections this one has no initializer, so it is null on a new instance
   * until it is set or loaded.
   */
  @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
  private List<GeneLabel> geneLabels;

  @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
  private List<AnalyteTypeDetails> analyteTypeDetailsList = new ArrayList<>();

  @Override
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getCodesetName() {
    return codesetName;
  }

  public void setCodesetName(String codesetName) {
    // Stored upper-cased, so "abc" becomes "ABC", and null stays null. toUpperCase() with no
    // argument uses the JVM's default locale.
    this.codesetName = codesetName != null ? codesetName.toUpperCase() : null;
  }

  public String getDataFilePath() {
    return dataFilePath;
  }

  public void setDataFilePath(String dataFilePath) {
    this.dataFilePath = dataFilePath;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    // Both date setters pass the value through the inherited cutDate before storing it.
    this.date = cutDate(date);
  }

  public Date getImportDate() {
    return importDate;
  }

  public void setImportDate(Date importDate) {
    this.importDate = cutDate(importDate);
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * getnSpot/setnSpot and getNSpot/setNSpot read and write the same nSpot field under two
   * capitalisations.
   */
  public int getnSpot() {
    return nSpot;
  }

  public void setnSpot(int nSpot) {
    this.nSpot = nSpot;
  }

  public String getBackbone() {
    return backbone;
  }

  public void setBackbone(String backbone) {
    this.backbone = backbone;
  }

  public int getBasepair() {
    return basepair;
  }

  public void setBasepair(int basepair) {
    this.basepair = basepair;
  }

  public int getClassCount() {
    return classCount;
  }

  public void setClassCount(int classCount) {
    this.classCount = classCount;
  }

  public int getRecordCount() {
    return recordCount;
  }

  public void setRecordCount(int recordCount) {
    this.recordCount = recordCount;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  public String getPreparer() {
    return preparer;
  }

  public void setPreparer(String preparer) {
    this.preparer = preparer;
  }

  @Override
  public List<Lane> getLanes() {
    return lanes;
  }

  @Override
  public List<LaneSample> getLaneSamples() {
    // Builds a new list on each call, so changing it does not change the codeset. Samples appear
    // in lane order: two lanes with 3 and 4 samples give 7 samples, the first lane's three first.
    // This loads the lanes and each lane's samples.
    List<LaneSample> result = new ArrayList<LaneSample>();
    for (Lane lane : lanes) {
      result.addAll(lane.getLaneSamples());
    }
    return result;
  }

  public void setLanes(List<Lane> lanes) {
    this.lanes = lanes;
  }

  public List<CodesetRecord> getRecords() {
    return records;
  }

  public void setRecords(List<CodesetRecord> records) {
    this.records = records;
  }

  public CodesetType getCodesetType() {
    return codesetType;
  }

  public void setCodesetType(CodesetType codesetType) {
    this.codesetType = codesetType;
  }

  public SystemType getSystemType() {
    return systemType;
  }

  public void setSystemType(SystemType systemType) {
    this.systemType = systemType;
  }

  public int getSetCount() {
    // For miRGE codesets the stored setCount is ignored. A stored 3 still reads as 1, although
    // setSetCount keeps storing whatever it is given.
    if (codesetType == CodesetType.miRGE) {
      return 1;
    }
    return setCount;
  }

  public void setSetCount(int setCount) {
    this.setCount = setCount;
  }

  @Override
  public String toString() {
    // Returns null when no name has been set.
    return codesetName;
  }

  @Transient
  public boolean isLoaded() {
    // A path made only of spaces counts as not loaded, because it is trimmed before the length
    // check. For example, "  " gives false and "a.rcc" gives true.
    return (dataFilePath != null) && (dataFilePath.trim().length() > 0);
  }

  public Boolean isMultiplexedFlag() {
    return multiplexedFlag == null ? false : multiplexedFlag;
  }

  public void setMultiplexedFlag(Boolean multiplexedFlag) {
    this.multiplexedFlag = multiplexedFlag;
  }

  public Boolean isMultiplexed32Flag() {
    return multiplexed32Flag == null ? false : multiplexed32Flag;
  }

  public void setMultiplexed32Flag(Boolean multiplexed32Flag) {
    this.multiplexed32Flag = multiplexed32Flag;
  }

  public List<CodesetSamplePattern> getSets() {
    return sets;
  }

  public void setSets(List<CodesetSamplePattern> sets) {
    this.sets = sets;
  }

  public boolean isRlfLoaded() {
    return rlfLoaded;
  }

  public void setRlfLoaded(boolean rlfLoaded) {
    this.rlfLoaded = rlfLoaded;
  }

  public List<GeneLabel> getGeneLabels() {
    return geneLabels;
  }

  public void setGeneLabels(List<GeneLabel> geneLabels) {
    this.geneLabels = geneLabels;
  }

  @Override
  public boolean isPlex32() {
    // Delegates to isMultiplexed32Flag, so a null stored flag reads as false.
    return isMultiplexed32Flag();
  }

  public int getNSpot() {
    return nSpot;
  }

  public void setNSpot(int nSpot) {
    this.nSpot = nSpot;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  /**
   * There is no setter. The list starts empty and is filled by JPA when loaded.
   */
  public List<AnalyteTypeDetails> getAnalyteTypeDetailsList() {
    return analyteTypeDetailsList;
  }
}
