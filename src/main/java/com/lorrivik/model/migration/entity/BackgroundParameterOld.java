/*
 * JPA entity for background_parameter rows: a calculation type, a user-defined standard deviation,
 * a set number and an enabled flag for one experiment, plus the codeset records it covers, which
 * are kept in the background_parameter_to_records join table. createCopy yields an unsaved
 * duplicate whose record set is its own but holds the same record objects. accept hands the
 * instance to an ExperimentVisitor.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.migration.BackgroundCalculationType;
import com.lorrivik.model.migration.ExperimentVisitor;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "background_parameter")
public class BackgroundParameterOld extends com.lorrivik.model.Entity implements Cloneable {

	@Id
	@GeneratedValue
	private long id;

	/**
	 * New instances start at 2, but the column is nullable, so a loaded row can give null.
	 */
	@Column(name = "user_defined_stdv")
	private Double userDefinedStdv = 2d;
	
	@Column(name = "enabled", nullable = false)
	private boolean enabled = true;
	
	/**
	 * New instances start at set 1, and the column rejects null on write.
	 */
	@Column(name = "set_number", nullable = false)
	private Integer setNumber = 1;
	
	@ManyToOne
	private ExperimentOld experiment;

	@Column(name = "background_calculation_type")
	private BackgroundCalculationType calculationType = BackgroundCalculationType.Avg;
	
	/**
	 * Loaded eagerly with the parameter. Both join columns are non-null, so every link row needs a
	 * parameter and a record.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "background_parameter_to_records", joinColumns = @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false), inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
	private Set<CodesetRecordOld> codesetRecords = new HashSet<CodesetRecordOld>();

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Double getUserDefinedStdv() {
		return userDefinedStdv;
	}

	public void setUserDefinedStdv(Double userDefinedStdv) {
		this.userDefinedStdv = userDefinedStdv;
	}
	
	public BackgroundCalculationType getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(BackgroundCalculationType calculationType) {
		this.calculationType = calculationType;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ExperimentOld getExperiment() {
		return experiment;
	}

	public void setExperiment(ExperimentOld experiment) {
		this.experiment = experiment;
	}
	
	public Set<CodesetRecordOld> getCodesetRecords() {
		return codesetRecords;
	}
	
	public void setCodesetRecords(Set<CodesetRecordOld> codesetRecords) {
		this.codesetRecords = codesetRecords;
	}
	
	public Integer getSetNumber() {
		return setNumber;
	}
	
	public void setSetNumber(Integer setNumber) {
		this.setNumber = setNumber;
	}
	
	/**
	 * Builds a field-by-field clone, then detaches its identity and its collection so that saving
	 * or editing the copy leaves the original alone.
	 */
	public BackgroundParameterOld createCopy() {
		BackgroundParameterOld copy;
		try {
			copy = (BackgroundParameterOld) super.clone();
		} catch (CloneNotSupportedException e) {
			// The checked clone exception is rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
		
		// Clearing the id keeps the copy from carrying the original's primary key.
		copy.setId(0);
		
		// Without a new set the clone would share the original's Set instance, and adding a record
		// to one would change the other. The new set holds the same record objects.
		copy.setCodesetRecords(new HashSet<CodesetRecordOld>());
		copy.getCodesetRecords().addAll(getCodesetRecords());
		
		return copy;
	}
	
	/**
	 * Double dispatch: the visitor's visit overload for BackgroundParameterOld is chosen at
	 * compile time from the type of this.
	 */
	public void accept(ExperimentVisitor visitor) {
		visitor.visit(this);
	}
}
