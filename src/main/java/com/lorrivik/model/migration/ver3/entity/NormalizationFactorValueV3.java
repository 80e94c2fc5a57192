/*
 * Maps one row of normalization_factor_value: a factor value for one normalization type and set
 * number, attached to a NormalizedDataV3 whose factorValues set is the inverse of this link.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.NormalizationType;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Store normalization factor values (like housekeeping normalization factor,
 * positive control normalization and custom) connected with experiment (normalized data)
 */

@Entity
@Table(name = "normalization_factor_value")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class NormalizationFactorValueV3 extends com.lorrivik.model.Entity {

	@Id
	@GeneratedValue
	private long id;
	@Column(name = "normalization_type")
	private NormalizationType type;
	@Column(name = "set_number")
	private long setNumber;
	/**
	 * A primitive float, so a new instance holds 0 here, while advancedValue may stay null.
	 */
	@Column(name = "factor_value")
	private float value;
	@Column(name = "advanced_factor_value")
	private Float advancedValue;
	/**
	 * This side owns the foreign key, and persisting or merging a factor value carries the
	 * operation on to its NormalizedDataV3.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE })
	private NormalizedDataV3 normalizedData;

}
