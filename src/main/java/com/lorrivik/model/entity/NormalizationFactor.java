package com.lorrivik.model.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "normalization_factor")
public class NormalizationFactor extends com.lorrivik.model.Entity implements Comparable {        
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	
	/**
	 * Cascades persist, merge and refresh from a factor to its parameter; removing one factor
	 * leaves the parameter that owns the list in place.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	private NormalizationParameter normalizationParameter;
	
	@Column(name = "factor_value")
	private double factorValue;

	public NormalizationFactor() {
	    //hibernate
	}
	
	/**
	 * The parameter link stays null until it is set.
	 */
	public NormalizationFactor(double factorValue) {
	    this.factorValue = factorValue;
	}

	/**
	 * Get ID.
	 * 
	 * @return ID
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Orders factors by value alone, so two different factors with equal values compare as 0.
	 * Double.compare puts -0.0 before 0.0 and NaN after every other value. A null or non-factor
	 * argument throws.
	 */
	@Override
	public int compareTo(Object o) {
	    NormalizationFactor that = (NormalizationFactor) o;
	    return Double.compare(this.getFactorValue(), that.getFactorValue());
	}

	/**
	 * @return the normalizationParameter
	 */
	public NormalizationParameter getNormalizationParameter() {
		return normalizationParameter;
	}

	/**
	 * @return the factorValue
	 */
	public double getFactorValue() {
		return factorValue;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param normalizationParameter the normalizationParameter to set
	 */
	public void setNormalizationParameter(
			NormalizationParameter normalizationParameter) {
		this.normalizationParameter = normalizationParameter;
	}

	/**
	 * @param factorValue the factorValue to set
	 */
	public void setFactorValue(double factorValue) {
		this.factorValue = factorValue;
	}

	
}
