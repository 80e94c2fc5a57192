package com.lorrivik.model.entity;

import com.lorrivik.model.NormalizationType;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Entity for storing normalization factors values coming from advanced normalization procedure
 */
@Entity
@Table(name = "normalization_factor_value")
public class NormalizationFactorValue extends com.lorrivik.model.Entity {

	/* Primary key of the normalization factor value */
	@Id
	@GeneratedValue
	private long id;

	/* Normalization type */
	@Column(name = "normalization_type")
	private NormalizationType type;

	/* Set number of Housekeeping genes, positive controls etc. */
	@Column(name = "set_number")
	private long setNumber;

	/* Value of normalization factor for regular type of normalization */
	@Column(name = "factor_value")
	private float value;

	/* Value of normalization factor for advanced type of normalization */
	@Column(name = "advanced_factor_value")
	private Float advancedValue;

	/* Normalized data which possesses the current normalization factor */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private NormalizedData normalizedData;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getId() {
		// A primitive long, so it reads as zero until a key is generated.
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets normalization type
	 * @return normalization type
	 */
	public NormalizationType getType() {
		return type;
	}

	/**
	 * Sets normalization type
	 * @param type
	 *            normalization type to be set
	 */
	public void setType(NormalizationType type) {
		this.type = type;
	}

	/**
	 * Gets set number
	 * @return set number
	 */
	public long getSetNumber() {
		return setNumber;
	}

	/**
	 * Sets set number
	 * @param setNumber
	 *            set number
	 */
	public void setSetNumber(long setNumber) {
		this.setNumber = setNumber;
	}

	/**
	 * Gets value of normalization factor for regular type of normalization
	 * @return value of normalization factor for regular type of normalization
	 */
	public float getValue() {
		return value;
	}

	/**
	 * Sets value of normalization factor for regular type of normalization
	 * @param value
	 *            value to be set
	 */
	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * Gets value of normalization factor for advanced type of normalization
	 * @return value of normalization factor for advanced type of normalization
	 */
	public float getAdvancedValue() {
		// A null column value, meaning no advanced factor was stored, is reported as 0, so callers
		// cannot tell an absent value from a real 0.
		return advancedValue == null ? 0f : advancedValue;
	}

	/**
	 * Sets value of normalization factor for advanced type of normalization
	 * @param advancedValue
	 *            advanced value to be set
	 */
	public void setAdvancedValue(float advancedValue) {
		// The setter autoboxes its argument, so once it is called the field is never null again;
		// only a value loaded as null from the column stays null.
		this.advancedValue = advancedValue;
	}

	/**
	 * Gets normalized data which possesses the current normalization factor
	 * @return normalized data which possesses the current normalization factor
	 */
	public NormalizedData getNormalizedData() {
		return normalizedData;
	}

	/**
	 * Sets normalized data which possesses the current normalization factor
	 * @param normalizedData
	 *            normalized data to be set
	 */
	public void setNormalizedData(NormalizedData normalizedData) {
		// Only this side holds the foreign key; the factor set in NormalizedData is mapped by this
		// field and is not updated here.
		this.normalizedData = normalizedData;
	}
}
