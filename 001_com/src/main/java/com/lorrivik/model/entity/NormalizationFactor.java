/*
 * JPA entity storing one double factor value attached to a NormalizationParameter, which copies
 * its factors by value in createCopy through the one-argument constructor and then links each copy
 * back with setNormalizationParameter. compareTo orders factors by ascending value.
 */
package com.lorrivik.model.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "normalization_factor")
public class NormalizationFactor extends com.lorrivik.model.Entity implements Comparable {

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * Cascading persist, merge and refresh means that persisting a factor also persists its
	 * parameter, while deleting a factor leaves its parameter in place.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	private NormalizationParameter normalizationParameter;

	@Column(name = "factor_value")
	private double factorValue;
	
	public NormalizationFactor() {
	}

	/**
	 * Leaves the parameter null until setNormalizationParameter is called.
	 */
	public NormalizationFactor(double factorValue) {
		this.factorValue = factorValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public double getFactorValue() {
		return factorValue;
	}

	public void setFactorValue(double factorValue) {
		this.factorValue = factorValue;
	}

	public NormalizationParameter getNormalizationParameter() {
		return normalizationParameter;
	}

	public void setNormalizationParameter(
			NormalizationParameter normalizationParameter) {
		this.normalizationParameter = normalizationParameter;
	}

	@Override
	public int compareTo(Object o) {

		// An argument that is not a factor fails here with ClassCastException, while null passes
		// the cast and is handled below.
		NormalizationFactor that = (NormalizationFactor) o;
		// A null argument ranks below this factor. For example, this 2.0 against 1.5 gives 1,
		// against 2.0 gives 0 and against 3.0 gives -1.
		if (that == null || that.getFactorValue() < getFactorValue())
			return 1;
		if (that.getFactorValue() == getFactorValue())
			return 0;

		return -1;

	}

}
