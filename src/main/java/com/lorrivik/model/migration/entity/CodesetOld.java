/*
 * JPA entity for codeset rows: a name, a data file path, dates, counts, a type and a multiplexing
 * flag, with lazily loaded lists of lanes and records that point back to it through their codeset
 * field. migrate copies the scalar fields into a new Codeset. It then migrates every record and
 * one lane per distinct data file path into that codeset, and passes the caller's sample map to
 * each lane's migrate. Because both lists are lazy, migrate must run while the persistence context
 * can still load them.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.model.migration.CodesetType;
import com.lorrivik.model.migration.LanesProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class CodesetOld extends com.lorrivik.model.Entity implements LanesProvider {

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
	 * New instances start with one set.
	 */
	@Column(name = "set_count")
	private int setCount = 1;

	@Column(name = "preparer")
	private String preparer;

	@Column(name = "codeset_type")
	private CodesetType codesetType;

	/**
	 * This list has no initializer, unlike records, so getLanes returns null on a freshly
	 * constructed instance until a list is set or loaded.
	 */
	@OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
	private List<LaneOld> lanes;

	@OneToMany(mappedBy = "codeset", fetch = FetchType.LAZY)
	private List<CodesetRecordOld> records = new ArrayList<CodesetRecordOld>();

	/**
	 * The boxed flag can load as null, and isMultiplexedFlag reads null as false.
	 */
	@Column(name = "multiplexed_flag")
	private Boolean multiplexedFlag = false;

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
		// Names are stored upper-cased with the default locale: "abc" becomes "ABC", and null
		// stays null.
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
	public List<LaneOld> getLanes() {
		return lanes;
	}

	public void setLanes(List<LaneOld> lanes) {
		this.lanes = lanes;
	}

	public List<CodesetRecordOld> getRecords() {
		return records;
	}

	public void setRecords(List<CodesetRecordOld> records) {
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
		return multiplexedFlag == null ? false : multiplexedFlag;
	}

	public void setMultiplexedFlag(Boolean multiplexedFlag) {
		this.multiplexedFlag = multiplexedFlag;
	}

	@Override
	public String toString() {
		return codesetName;
	}

	/**
	 * The path counts only if something other than whitespace is left after trim. For example, "
	 * \t " gives false and " a.rlf " gives true.
	 */
	@Transient
	public boolean isLoaded() {
		return dataFilePath != null && dataFilePath.trim().length() > 0;
	}

	/**
	 * Builds the new Codeset from this one. getCodesetType, getRecords and getLanes must all be
	 * non-null here, or the calls on them throw.
	 */
	public Codeset migrate(Map<String, Sample> sampleMap) {
		Codeset codeset = new Codeset();
		codeset.setBackbone(getBackbone());
		codeset.setBasepair(getBasepair());
		codeset.setClassCount(getClassCount());
		codeset.setCodesetName(getCodesetName());
		// Converts the type by constant name, so the new enum needs a constant with the same name,
		// or valueOf throws IllegalArgumentException.
		codeset.setCodesetType(com.lorrivik.model.CodesetType.valueOf(
				getCodesetType().toString()));
		codeset.setColumnCount(getColumnCount());
		// The new codeset gets an empty path. Whether the old one had a file survives only as the
		// rlfLoaded flag set from isLoaded.
		codeset.setDataFilePath("");
		if (getDate() != null) {
			codeset.setDate(getDate());
		}
		codeset.setBasepair(getBasepair());
		if (getImportDate() != null) {
			codeset.setImportDate(getImportDate());
		}
		codeset.setMultiplexedFlag(isMultiplexedFlag());
		codeset.setnSpot(getnSpot());
		codeset.setPreparer(getPreparer());
		codeset.setRecordCount(getRecordCount());
		codeset.setRlfLoaded(isLoaded());
		codeset.setSetCount(getSetCount());
		codeset.setVersion(getVersion());

		List<CodesetRecordOld> recordOlds = getRecords();
		// Records are migrated in list order, and each one is attached to the new codeset.
		for (int i = 0; i < recordOlds.size(); i++) {
			CodesetRecordOld recordOld = recordOlds.get(i);
			codeset.getRecords().add(recordOld.migrate(codeset));
		}

		// Lanes sharing the same data file are migrated only once
		List<LaneOld> lanesOld = getLanes();
		// Keyed by data file path, and the first lane with a given path wins. For lanes A(p1),
		// B(p1) and C(p2), only A and C are migrated. HashMap accepts a null key, so among lanes
		// with no path only the first is migrated.
		Map<String, LaneOld> lanesMap = new HashMap<String, LaneOld>();
		for (LaneOld laneOld : lanesOld) {
			String laneDataFilePath = laneOld.getDataFilePath();
			if (lanesMap.containsKey(laneDataFilePath)) {
				continue;
			}
			lanesMap.put(laneDataFilePath, laneOld);
			codeset.getLanes().add(laneOld.migrate(codeset, sampleMap));
		}
		return codeset;
	}
}
