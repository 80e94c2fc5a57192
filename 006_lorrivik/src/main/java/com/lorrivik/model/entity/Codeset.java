/*
 * Persistent header of a codeset: its name, source file, dates, counts, type and multiplex flag,
 * plus lazily loaded lanes and records that refer back to it. Setters normalize some inputs as
 * they store them: the name is upper-cased and both dates go through cutDate. isLoaded reports
 * whether a data file path is set, and the class serves its lanes through LanesProvider.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.LanesProvider;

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

/**
 * Contains header info about codeset.
 */
@Entity
@Table(name = "codeset")
public class Codeset extends com.lorrivik.model.Entity implements LanesProvider {

    @Id
    @GeneratedValue
    private long id;
    /**
     * Both this and the data file path column allow up to 4000 characters.
     */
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
     * A new codeset starts with one set until a caller sets otherwise.
     */
    @Column(name = "set_count")
    private int setCount = 1;
    @Column(name = "preparer")
    private String preparer;
    @Column(name = "codeset_type")
    private CodesetType codesetType;
    /**
     * Lazy one-to-many mapped by Lane.codeset; with no initializer it stays null on a new instance
     * until setLanes is called, and reading it after the session closes can fail with a lazy
     * initialization error.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<Lane> lanes;
    /**
     * Starts as an empty list, unlike lanes, so a new instance can take records at once; the
     * foreign key is kept by CodesetRecord.codeset.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<CodesetRecord> records = new ArrayList<CodesetRecord>();
    /**
     * Boxed so a null column can load; the getter maps null to false.
     */
    @Column(name = "multiplexed_flag")
    private Boolean multiplexedFlag = false;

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
        // Stored upper-cased, so 'abc' is kept as 'ABC'; null stays null.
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
        // Stores the value returned by cutDate, not the argument itself.
        this.date = cutDate(date);
    }

    public Date getImportDate() {
        return importDate;
    }

    public void setImportDate(Date importDate) {
        // Same cutDate treatment as setDate.
        this.importDate = cutDate(importDate);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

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

    public List<Lane> getLanes() {
        return lanes;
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

    public int getSetCount() {
        return setCount;
    }

    public void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    public Boolean isMultiplexedFlag() {
        // A null flag reads as false, so this getter never returns null and callers can unbox it.
        return multiplexedFlag == null ? false : multiplexedFlag;
    }

    public void setMultiplexedFlag(Boolean multiplexedFlag) {
        this.multiplexedFlag = multiplexedFlag;
    }

    @Override
    public String toString() {
        // Returns null when no name is set.
        return codesetName;
    }

    /**
     * Not persisted; true only when the path has non-blank text, so null, '' and '   ' all give
     * false.
     */
    @Transient
    public boolean isLoaded() {
        return dataFilePath != null && dataFilePath.trim().length() > 0;
    }

}
