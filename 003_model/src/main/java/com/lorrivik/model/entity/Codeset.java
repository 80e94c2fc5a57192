/*
 * Persists one codeset row with its file, count, instrument and flag metadata, and serves as a
 * LanesProvider by exposing its lanes and the samples under them. Child rows such as lanes,
 * records, sample patterns, gene labels and analyte details hold the link back, and each
 * collection is loaded lazily on first access. Two setters normalize input before storing it: the
 * name is uppercased and both dates pass through the inherited cutDate. The other accessors read
 * and write fields directly, and the setters that take lists store the caller's list as given.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.SystemType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "codeset")
public class Codeset extends com.lorrivik.model.Entity
        implements LanesProvider {

    /**
     * Filled by the database identity column on insert, so a new instance reads 0 until it has
     * been persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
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
     * A new instance starts at 1, while a loaded row gets the stored column value.
     */
    @Column(name = "set_count")
    private int setCount = 1;

    @Column(name = "preparer")
    private String preparer;

    /**
     * The constant's name is stored as text, so renaming a SystemType constant leaves existing
     * rows unreadable. New instances start as NONE.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "system_type")
    private SystemType systemType = SystemType.NONE;

    /**
     * mappedBy makes CodesetSamplePattern.codeset the owning side, so adding to this list alone
     * does not write the link to the database.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<CodesetSamplePattern> sets = new ArrayList<>();

    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<Lane> lanes = new ArrayList<>();

    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<CodesetRecord> records = new ArrayList<>();

    @Column(name = "multiplexed_flag", nullable = false)
    private boolean multiplexedFlag = false;

    @Column(name = "multiplexed_32_flag", nullable = false)
    private boolean multiplexed32Flag = false;

    @Column(name = "rlf_loaded", nullable = false)
    private boolean rlfLoaded = false;

    @Column(name = "comments", length = 4000)
    private String comments;

    /**
     * Unlike the other collections this one has no initializer, so getGeneLabels returns null on a
     * new instance until setGeneLabels is called.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<GeneLabel> geneLabels;

    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<AnalyteTypeDetails> analyteTypeDetailsList = new ArrayList<>();

    /**
     * A null name stays null, and any other value is stored uppercased, so "ab1" is saved and
     * returned as "AB1".
     */
    public void setCodesetName(String codesetName) {
        this.codesetName = codesetName != null ? codesetName.toUpperCase() : null;
    }

    /**
     * The value is routed through the inherited cutDate before storage, the same way setImportDate
     * handles the import date.
     */
    public void setDate(Date date) {
        this.date = cutDate(date);
    }

    public void setImportDate(Date importDate) {
        this.importDate = cutDate(importDate);
    }

    public int getSetCount() {
        return setCount;
    }

    /**
     * Builds a new list each call by appending every lane's samples in lane order. For example,
     * lanes holding 3 and 2 samples give a list of 5. No lanes gives an empty list. Iterating
     * forces the lazy lanes collection to load.
     */
    @Override
    public List<LaneSample> getLaneSamples() {
        List<LaneSample> result = new ArrayList<>();
        for (Lane lane : lanes) {
            result.addAll(lane.getLaneSamples());
        }
        return result;
    }

    /**
     * Derived from dataFilePath rather than stored. A null, empty or whitespace-only path such as
     * "  " gives false.
     */
    @Transient
    public boolean isLoaded() {
        return dataFilePath != null && dataFilePath.trim().length() > 0;
    }

    /**
     * The 32-plex answer comes only from multiplexed32Flag, and multiplexedFlag plays no part in
     * it.
     */
    @Override
    public boolean isPlex32() {
        return isMultiplexed32Flag();
    }

    /**
     * Returns the uppercased name, which is null when no name has been set.
     */
    @Override
    public String toString() {
        return codesetName;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getCodesetName() {
        return codesetName;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public Date getDate() {
        return date;
    }

    public Date getImportDate() {
        return importDate;
    }

    public String getVersion() {
        return version;
    }

    public int getNSpot() {
        return nSpot;
    }

    public String getBackbone() {
        return backbone;
    }

    public int getBasepair() {
        return basepair;
    }

    public int getClassCount() {
        return classCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getPreparer() {
        return preparer;
    }

    public SystemType getSystemType() {
        return systemType;
    }

    public List<CodesetSamplePattern> getSets() {
        return sets;
    }

    @Override
    public List<Lane> getLanes() {
        return lanes;
    }

    public List<CodesetRecord> getRecords() {
        return records;
    }

    public boolean isMultiplexedFlag() {
        return multiplexedFlag;
    }

    public boolean isMultiplexed32Flag() {
        return multiplexed32Flag;
    }

    public boolean isRlfLoaded() {
        return rlfLoaded;
    }

    public String getComments() {
        return comments;
    }

    public List<GeneLabel> getGeneLabels() {
        return geneLabels;
    }

    public List<AnalyteTypeDetails> getAnalyteTypeDetailsList() {
        return analyteTypeDetailsList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNSpot(int nSpot) {
        this.nSpot = nSpot;
    }

    public void setBackbone(String backbone) {
        this.backbone = backbone;
    }

    public void setBasepair(int basepair) {
        this.basepair = basepair;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    public void setPreparer(String preparer) {
        this.preparer = preparer;
    }

    public void setSystemType(SystemType systemType) {
        this.systemType = systemType;
    }

    public void setSets(List<CodesetSamplePattern> sets) {
        this.sets = sets;
    }

    /**
     * The caller's list reference is kept, so later changes the caller makes to that list show up
     * here.
     */
    public void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }

    public void setRecords(List<CodesetRecord> records) {
        this.records = records;
    }

    public void setMultiplexedFlag(boolean multiplexedFlag) {
        this.multiplexedFlag = multiplexedFlag;
    }

    public void setMultiplexed32Flag(boolean multiplexed32Flag) {
        this.multiplexed32Flag = multiplexed32Flag;
    }

    public void setRlfLoaded(boolean rlfLoaded) {
        this.rlfLoaded = rlfLoaded;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setGeneLabels(List<GeneLabel> geneLabels) {
        this.geneLabels = geneLabels;
    }

    public void setAnalyteTypeDetailsList(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        this.analyteTypeDetailsList = analyteTypeDetailsList;
    }
}
