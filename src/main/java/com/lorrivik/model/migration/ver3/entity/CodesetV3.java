/*
 * Maps one row of the codeset table. The row holds descriptive data for a codeset, such as name,
 * file path, dates, version, counts and flags, along with two enum types. The entity is the
 * inverse side of four one-to-many links. CodesetSamplePatternV3, LaneV3, CodesetRecordV3 and
 * GeneLabelV3 each carry a codeset field that owns the foreign key. Those collections load lazily,
 * so reading them needs an open persistence context, and changing them alone does not change what
 * is saved.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.SystemType;
import com.lorrivik.model.migration.ver3.CodesetType;

import java.beans.ConstructorProperties;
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

@Entity
@Table(name = "codeset")
public class CodesetV3 extends com.lorrivik.model.Entity {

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

    /**
     * The field nSpot is exposed through getNSpot and setNSpot, and its column is named nspot.
     */
    @Column(name = "nspot")
    private int nSpot;

    @Column(name = "backbone")
    private String backbone;

    @Column(name = "basepair")
    private int basepair;

    /**
     * The counts are stored values, not computed from the collections below, so nothing here keeps
     * recordCount equal to records.size() or setCount equal to sets.size().
     */
    @Column(name = "class_count")
    private int classCount;

    @Column(name = "record_count")
    private int recordCount;

    @Column(name = "column_count")
    private int columnCount;

    /**
     * Starts at 1 for new instances, so a codeset has one set unless told otherwise.
     */
    @Column(name = "set_count")
    private int setCount = 1;

    @Column(name = "preparer")
    private String preparer;

    @Column(name = "codeset_type")
    private CodesetType codesetType;

    /**
     * New instances start at SystemType.NONE rather than null.
     */
    @Column(name = "system_type")
    private SystemType systemType = SystemType.NONE;

    /**
     * mappedBy "codeset" names the field in CodesetSamplePatternV3 that owns the link, so a
     * pattern joins this codeset only once its own codeset is set.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<CodesetSamplePatternV3> sets = new ArrayList<>();

    /**
     * The inverse side of LaneV3's codeset field, loaded lazily.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<LaneV3> lanes = new ArrayList<>();

    /**
     * The inverse side of CodesetRecordV3.codeset; the list holds the records whose codeset points
     * here, in no stored order.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<CodesetRecordV3> records = new ArrayList<>();

    /**
     * Boxed flags that start false but can be set to null, unlike rlfLoaded, which is a primitive.
     */
    @Column(name = "multiplexed_flag")
    private Boolean multiplexedFlag = false;

    @Column(name = "multiplexed_32_flag")
    private Boolean multiplexed32Flag = false;

    @Column(name = "rlf_loaded")
    private boolean rlfLoaded = false;

    /**
     * Unlike the other collections, this has no initializer, so on an instance built with new it
     * is null until it is set.
     */
    @OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
    private List<GeneLabelV3> geneLabels;

    /**
     * Returns the generated key; 0 means the codeset has not been saved.
     */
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

    public SystemType getSystemType() {
        return systemType;
    }

    public List<CodesetSamplePatternV3> getSets() {
        return sets;
    }

    public List<LaneV3> getLanes() {
        return lanes;
    }

    public List<CodesetRecordV3> getRecords() {
        return records;
    }

    public Boolean getMultiplexedFlag() {
        return multiplexedFlag;
    }

    public Boolean getMultiplexed32Flag() {
        return multiplexed32Flag;
    }

    public boolean isRlfLoaded() {
        return rlfLoaded;
    }

    public List<GeneLabelV3> getGeneLabels() {
        return geneLabels;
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

    public void setSystemType(SystemType systemType) {
        this.systemType = systemType;
    }

    public void setSets(List<CodesetSamplePatternV3> sets) {
        this.sets = sets;
    }

    public void setLanes(List<LaneV3> lanes) {
        this.lanes = lanes;
    }

    public void setRecords(List<CodesetRecordV3> records) {
        this.records = records;
    }

    public void setMultiplexedFlag(Boolean multiplexedFlag) {
        this.multiplexedFlag = multiplexedFlag;
    }

    public void setMultiplexed32Flag(Boolean multiplexed32Flag) {
        this.multiplexed32Flag = multiplexed32Flag;
    }

    public void setRlfLoaded(boolean rlfLoaded) {
        this.rlfLoaded = rlfLoaded;
    }

    public void setGeneLabels(List<GeneLabelV3> geneLabels) {
        this.geneLabels = geneLabels;
    }

    /**
     * The no-argument constructor JPA uses; the field defaults above apply only on this path.
     */
    public CodesetV3() {
    }

    /**
     * Assigns all 23 values as given, with no copying or checks. Passing null for a collection or
     * flag overrides the defaults the no-argument constructor would keep.
     */
    @ConstructorProperties({"id", "codesetName", "dataFilePath", "date", "importDate", "version", "nSpot", "backbone", "basepair", "classCount", "recordCount", "columnCount", "setCount", "preparer", "codesetType", "systemType", "sets", "lanes", "records", "multiplexedFlag", "multiplexed32Flag", "rlfLoaded", "geneLabels"})
    public CodesetV3(long id, String codesetName, String dataFilePath, Date date, Date importDate, String version, int nSpot, String backbone, int basepair, int classCount, int recordCount, int columnCount, int setCount, String preparer, CodesetType codesetType, SystemType systemType, List<CodesetSamplePatternV3> sets, List<LaneV3> lanes, List<CodesetRecordV3> records, Boolean multiplexedFlag, Boolean multiplexed32Flag, boolean rlfLoaded, List<GeneLabelV3> geneLabels) {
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
        this.systemType = systemType;
        this.sets = sets;
        this.lanes = lanes;
        this.records = records;
        this.multiplexedFlag = multiplexedFlag;
        this.multiplexed32Flag = multiplexed32Flag;
        this.rlfLoaded = rlfLoaded;
        this.geneLabels = geneLabels;
    }
}
