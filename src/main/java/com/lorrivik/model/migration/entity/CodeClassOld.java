/*
 * JPA entity for code_class rows holding a name, an active value, a source, a preparer and a date.
 * migrate builds a new CodeClass from these values. Each call creates a separate object.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.CodeClass;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "code_class")
public class CodeClassOld extends com.lorrivik.model.Entity {

	/**
	 * Used by migrate in place of a null active value.
	 */
	private static final int ACTIVE = 2;

	@Id
	@GeneratedValue
	private long id;

	@Column(name = "name", length = 4000)
	private String name;
	@Column(name = "active")
	private Integer active;
	@Column(name = "source")
	private String source;
	@Column(name = "preparer")
	private String preparer;

	@Column(name = "date")
	private Date date;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPreparer() {
		return preparer;
	}

	public void setPreparer(String preparer) {
		this.preparer = preparer;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// The field stores the result of the inherited cutDate, not the Date object passed in.
		this.date = cutDate(date);
	}

	public CodeClass migrate() {
		CodeClass codeClass = new CodeClass();
		// A null active becomes ACTIVE. For example, a stored 0 stays 0 and a stored null becomes
		// 2.
		codeClass.setActive(getActive() != null ? getActive() : ACTIVE);
		// For a null date, setDate on the new object is skipped, and it keeps its own default.
		if (getDate() != null) {
			codeClass.setDate(getDate());
		}
		codeClass.setName(getName());
		codeClass.setPreparer(getPreparer());
		codeClass.setSource(getSource());
		return codeClass;
	}
}
