/*
 * Maps one row of qc_param, the thresholds and density range used in QC analysis, shared by the
 * LaneV3 rows that point to it through their qcParameter field.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Contains parameters used in QC analysis.
 */

@Entity
@Table(name = "qc_param")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class QCParameterV3 extends com.lorrivik.model.Entity {

	@Id
	@GeneratedValue
	private long id;
	/**
	 * Each threshold is a nullable Double, so an unset value stays null rather than 0.
	 */
	@Column(name = "fov_threshold")
	private Double fovThreshold;
	@Column(name = "min_density_range")
	private Double minDensityRange;
	@Column(name = "max_density_range")
	private Double maxDensityRange;
	@Column(name = "detect_fm_threshold")
	private Double detectFmThreshold;
	@Column(name = "fragmentation_threshold")
	private Double fragmentationThreshold;
	@Column(name = "inv_threshold")
	private Double invThreshold;
	@Column(name = "pos_control_threshold")
	private Double posControlThreshold;
	/**
	 * Loaded lazily on first access; with no initializer the list is null on a new instance until
	 * it is set.
	 */
	@OneToMany(mappedBy="qcParameter", fetch = FetchType.LAZY)
	private List<LaneV3> lanes;

}
