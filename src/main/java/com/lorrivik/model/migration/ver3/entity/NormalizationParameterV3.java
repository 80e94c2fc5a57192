/*
 * Maps one row of normalization_parameter, the settings of a normalization run on a required
 * ExperimentV3. Chosen CodesetRecordV3 rows are linked through the
 * normalization_parameter_to_records join table, and user-defined NormalizationFactorV3 rows hang
 * off it and follow its persist, merge and remove operations.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Contains parameters applied to current experiment during normalization
 */

@Entity
@Table(name = "normalization_parameter")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class NormalizationParameterV3 extends com.lorrivik.model.Entity {

	/**
	 * Persisted by ordinal through housekeepingGenesOption, so new constants belong at the end.
	 */
	public enum HousekeepingGenesOption {Top100, Housekeeping, All, NA, Top3, Ligation, Protein}

	@Id
	@GeneratedValue
	private long id;
	/**
	 * Field defaults such as Mean here take effect only through the no-args constructor; the
	 * all-args constructor sets every field from its arguments.
	 */
	@Column(name = "mean_type")
	private MeanType meanType = MeanType.Mean;
	@Column(name = "norm_range_min")
	private Double normRangeMin;
	@Column(name = "norm_range_max")
	private Double normRangeMax;
	/**
	 * The column name differs from the field name, so queries against the table use
	 * check_range_flag.
	 */
	@Column(name = "check_range_flag")
	private boolean removeNotInRangeFlag;
	@Column(name = "use_scaling")
	private boolean useScaling;
	@Column(name = "scaling_avg_brightness")
	private Double scalingAvgBrightness = 1E6;
	@Column(name = "normalization_type")
	private NormalizationType normalizationType;
	@Column(name = "set_number")
	private Long setNumber;
	@Column(name = "housekeeping_genes_option")
	private HousekeepingGenesOption housekeepingGenesOption = HousekeepingGenesOption.NA;
	@Column(name = "enabled")
	private boolean enabled = true;
	/**
	 * With optional=false, a parameter without an experiment cannot be persisted.
	 */
	@ManyToOne(optional = false)
	private ExperimentV3 experiment;
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "normalization_parameter_to_records", joinColumns =
		{
			@JoinColumn(name="parameter_id", referencedColumnName="id",nullable=false)},
		inverseJoinColumns =
		{
			@JoinColumn(name="record_id", referencedColumnName="id", nullable=false)})
	private List<CodesetRecordV3> codesetRecords = new ArrayList<>();
	/**
	 * Loaded together with the parameter; being the mappedBy side, the link is saved from
	 * NormalizationFactorV3.normalizationParameter, so each added factor needs that field set to
	 * this parameter.
	 */
	@LazyCollection(LazyCollectionOption.FALSE)
	@OneToMany(mappedBy = "normalizationParameter", cascade = CascadeType.ALL)
	private List<NormalizationFactorV3> userDefinedFactors = new ArrayList<>();

}
