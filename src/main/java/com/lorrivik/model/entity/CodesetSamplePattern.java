/*
 * Persists, in the codeset_set table, one indexed pattern of a codeset: a Codeset link plus the
 * list of CodesetRecords it contains, joined through samples_to_records. Patterns sort by
 * setIndex.
 */
package com.lorrivik.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "codeset_set")
public class CodesetSamplePattern extends com.lorrivik.model.Entity implements Comparable<CodesetSamplePattern> {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@ManyToOne
	private Codeset codeset;

	/**
	 * Both join columns are not null, so every link row names both a pattern and a record. The
	 * list starts empty so records can be added to a new pattern, and setCodesetRecords replaces
	 * the list outright.
	 */
	@ManyToMany
	@JoinTable(name = "samples_to_records",
			joinColumns = @JoinColumn(name = "sample_id", referencedColumnName = "id", nullable = false),
			inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
	private List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();

	@Column(name = "set_index", length = 4000)
	private int setIndex;

	@Override
	public int compareTo(CodesetSamplePattern o) {
		// Indexes 2 and 7 give a negative result, so pattern 2 sorts first.
		return Integer.compare(getSetIndex(), o.getSetIndex());
	}

	@Override
	public long getId() {
		return id;
	}

	public Codeset getCodeset() {
		return codeset;
	}

	public List<CodesetRecord> getCodesetRecords() {
		return codesetRecords;
	}

	public int getSetIndex() {
		return setIndex;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCodeset(Codeset codeset) {
		this.codeset = codeset;
	}

	public void setCodesetRecords(List<CodesetRecord> codesetRecords) {
		this.codesetRecords = codesetRecords;
	}

	public void setSetIndex(int setIndex) {
		this.setIndex = setIndex;
	}
}
