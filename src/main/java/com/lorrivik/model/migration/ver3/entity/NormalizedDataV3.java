/*
 * Maps one row of normalized_data: a normalization result tied to a lane and an experiment, with
 * paths to probe- and gene-level output files, QC flags and an exclusion flag. Its factor values
 * are read through NormalizationFactorValueV3.normalizedData, while tempFactorValues holds values
 * in memory only; other NormalizedDataV3 rows can be merged into it through a self-referencing
 * many-to-many link.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.QCFlag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Stores data about performed normalization.
 */

@Entity
@Table(name = "normalized_data")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class NormalizedDataV3 extends com.lorrivik.model.Entity {

	@Id
	@GeneratedValue
	private long id;
	@Column(name = "normalized_data_name", length = 4000)
	private String normalizedDataName;
	@Column(name = "probe_normal_file_path", length = 4000)
	private String probeNormalFilePath;
	@Column(name = "gene_normal_file_path", length = 4000)
	private String geneNormalFilePath;
	/**
	 * Stored as the ordinal, so the three QC flag columns depend on QCFlag's constant order; each
	 * starts as NO.
	 */
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "norm_qc_flag")
	private QCFlag normQCFlag = QCFlag.NO;
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "gx_norm_qc_flag")
	private QCFlag gxNormQCFlag = QCFlag.NO;
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "protein_norm_qc_flag")
	private QCFlag proteinNormQCFlag = QCFlag.NO;
	@Column(name = "excluded_from_experiment")
	private boolean excluded = false;
	/**
	 * Inverse side: adding to this set alone writes nothing, since the foreign key is set through
	 * each value's normalizedData. Loaded eagerly with the row.
	 */
	@OneToMany(mappedBy = "normalizedData", fetch = FetchType.EAGER)
	private Set<NormalizationFactorValueV3> factorValues = new HashSet<>();
	@Transient
	private List<NormalizationFactorValueV3> tempFactorValues = new ArrayList<>();
	@ManyToOne
	private LaneSampleV3 lane;
	@ManyToOne
	private ExperimentV3 experiment;
	@ManyToMany
	@LazyCollection(LazyCollectionOption.FALSE)
	private List<NormalizedDataV3> mergedNormalizedData = new ArrayList<>();
	@Column(name = "sample_name")
	private String sampleName;

}
