/*
 * Maps the experiment table, the parent that the child entities point back to through their
 * experiment field. Each experiment belongs to one StudyV3 and owns factors, parameter lists,
 * analyses, conditions and normalized data through mappedBy collections. Because those child rows
 * hold the foreign key, adding to these lists alone persists nothing. Transient maps hold codeset
 * records in memory only.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "experiment")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExperimentV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;
    /**
     * Experiment names must be unique and non-null at the database level, so saving a second
     * experiment with the same name fails on the unique constraint.
     */
    @Column(name = "experiment_name", unique = true, nullable = false, length = 4000)
    private String experimentName;
    @Column(name = "experiment_protocol", length = 4000)
    private String protocol;
    @Column(name = "experiment_owner", length = 4000)
    private String owner;
    @Column(name = "experiment_description", length = 4000)
    private String description;
    @Column(name = "create_date")
    private Date createDate;
    @Column(name = "reference_normalization_threshold")
    private float referenceNormalizationThreshold;
    @Column(name = "build", nullable = false)
    private boolean build;
    @Column(name = "do_scaling_enabled", nullable = false)
    private boolean doScalingEnabled;
    @Column(name = "additional_annotation_flag", nullable = false)
    private boolean additionalAnnotationFlag;
    /**
     * LAZY fetch means these lists load only when first accessed inside an open session; in
     * Hibernate, touching them on a detached entity raises LazyInitializationException.
     */
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<FactorV3> factors = new ArrayList<>();
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<BackgroundParameterV3> backgroundParameterV3s = new ArrayList<>();
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<SubcodeNormalizationParameterV3> subcodeParameters = new ArrayList<>();
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<NormalizationParameterV3> normalizationParameters = new ArrayList<>();
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<RatioParameterV3> ratioParameters = new ArrayList<>();
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<AnalysisV3> analyzes= new ArrayList<>();
    /**
     * LazyCollection FALSE makes Hibernate load codesets eagerly with every experiment, unlike the
     * lazily fetched lists above; the experiment_codesets join table holds the pairs.
     */
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "experiment_codesets",
            joinColumns = @JoinColumn(name = "experiment_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "codeset_id", referencedColumnName = "id", nullable = false)
    )
    private List<CodesetV3> codeset= new ArrayList<>();
    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<ConditionV3> conditions= new ArrayList<>();
    /**
     * With optional = false, an experiment cannot be saved without a study.
     */
    @ManyToOne (optional = false)
    private StudyV3 study;
    @Column(name = "number_of_sets")
    private int numberOfSets;
    @OneToMany(mappedBy = "experiment")
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<NormalizedDataV3> normalizedDataList= new ArrayList<>();
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<ExperimentV3> mergedExperiments= new ArrayList<>();
    @Column(name = "raw_columns_to_show", length = 8000)
    private String rawColumnsToShow;
    @Column(name = "normalized_columns_to_show", length = 8000)
    private String normalizedColumnsToShow;
    /**
     * These transient maps are keyed by integer and hold lists of codeset records; they start
     * empty on every load and are never persisted.
     */
    @Transient
    private Map<Integer, List<CodesetRecordV3>> positiveMap = new HashMap<>();
    @Transient
    private Map<Integer, List<CodesetRecordV3>> endogenousMap = new HashMap<>();
    @Transient
    private Map<Integer, List<CodesetRecordV3>> negativeMap = new HashMap<>();
    @Transient
    private Map<Integer, List<CodesetRecordV3>> housekeepingMap = new HashMap<>();
    @Transient
    private Map<Integer, List<CodesetRecordV3>> invariantMap = new HashMap<>();
}
