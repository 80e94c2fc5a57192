/*
 * Maps one row of the codeset table to a JPA entity, holding descriptive text, dates, integer
 * counts and a type for a codeset, along with its lanes and records. Getters and setters read and
 * write each field directly with no checks, so any value is stored as given, including null or a
 * negative count. The lane and record lists are the inverse side of relations owned by a codeset
 * field on LaneV1 and CodesetRecordV1, so the link written to the database comes from those
 * objects, not from these lists. JPA loads rows through the no-argument constructor, which keeps
 * the field defaults; the all-arguments constructor replaces them.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.migration.ver1.CodesetType;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Date;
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
@Table(name = "codeset")
public class CodesetV1 extends com.lorrivik.model.Entity {


    /**
     * The database fills in this key on insert because of IDENTITY generation; until then a new
     * instance holds the long default of 0.
     */
    private @Id @GeneratedValue(strategy = GenerationType.IDENTITY) long id;

    private @Column(name = "codeset_name", length = 4000) String codesetName;
    private @Column(name = "data_file_path", length = 4000) String dataFilePath;

    private @Column(name = "date") Date date;
    private @Column(name = "import_date") Date importDate;

    private @Column(name = "version") String version;

    private @Column(name = "nspot") int nSpot;
    private @Column(name = "backbone") String backbone;
    private @Column(name = "basepair") int basepair;

    private @Column(name = "class_count") int classCount;
    private @Column(name = "record_count") int recordCount;
    private @Column(name = "column_count") int columnCount;
    /**
     * Starts at 1 for instances made with the no-argument constructor; the all-arguments
     * constructor takes the value it is given, so passing 0 there stores 0.
     */
    private @Column(name = "set_count") int setCount = 1;
    private @Column(name = "preparer") String preparer;

    private @Column(name = "codeset_type") CodesetType codesetType;

    /**
     * Unlike records, this list has no initializer, so getLanes returns null on an instance built
     * with the no-argument constructor until setLanes is called or JPA loads it; lazy fetch defers
     * the query until the list is first used inside an open persistence context.
     */
    private @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY) List<LaneV1> lanes;
    private @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY) List<CodesetRecordV1> records = new ArrayList<>();

    /**
     * A boxed Boolean, so unlike the primitive fields it can hold null; it starts as false only
     * when the no-argument constructor is used.
     */
    private @Column(name = "multiplexed_flag") Boolean multiplexedFlag = false;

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

    public int getSetCount() {
        return setCount;
    }

    public String getPreparer() {
        return preparer;
    }

    public CodesetType getCodesetType() {
        return codesetType;
    }

    public List<LaneV1> getLanes() {
        return lanes;
    }

    /**
     * Returns the live list itself, so adding or removing records through it changes this entity's
     * collection; for a new link to be stored, the record's own codeset field must also point
     * here.
     */
    public List<CodesetRecordV1> getRecords() {
        return records;
    }

    public Boolean getMultiplexedFlag() {
        return multiplexedFlag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCodesetName(String codesetName) {
        this.codesetName = codesetName;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setImportDate(Date importDate) {
        this.importDate = importDate;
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

    public void setCodesetType(CodesetType codesetType) {
        this.codesetType = codesetType;
    }

    public void setLanes(List<LaneV1> lanes) {
        this.lanes = lanes;
    }

    public void setRecords(List<CodesetRecordV1> records) {
        this.records = records;
    }

    public void setMultiplexedFlag(Boolean multiplexedFlag) {
        this.multiplexedFlag = multiplexedFlag;
    }

    public CodesetV1() {
    }

    /**
     * The names give, in parameter order, the bean property each argument sets, for tools that
     * read java.beans.ConstructorProperties; keep the names and the parameters in step when adding
     * a field. A null list or flag passed here overrides the field defaults.
     */
    @ConstructorProperties({"id", "codesetName", "dataFilePath", "date", "importDate", "version", "nSpot", "backbone", "basepair", "classCount", "recordCount", "columnCount", "setCount", "preparer", "codesetType", "lanes", "records", "multiplexedFlag"})
    public CodesetV1(long id, String codesetName, String dataFilePath, Date date, Date importDate, String version, int nSpot, String backbone, int basepair, int classCount, int recordCount, int columnCount, int setCount, String preparer, CodesetType codesetType, List<LaneV1> lanes, List<CodesetRecordV1> records, Boolean multiplexedFlag) {
        this.id = id;
        this.codesetName = codesetName;
        this.dataFilePath = dataFilePath;
        this.date = date;
        this.importDate = importDate;
        this.version = version;
        this.nSpot = nSpot;
        this.backbone = backbone;
        this.basepair = basepair;
        this.classCount = classCount;
        this.recordCount = recordCount;
        this.columnCount = columnCount;
        this.setCount = setCount;
        this.preparer = preparer;
        this.codesetType = codesetType;
        this.lanes = lanes;
        this.records = records;
        this.multiplexedFlag = multiplexedFlag;
    }
}
