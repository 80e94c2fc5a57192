/*
 * Maps an experiment row through JPA and gathers what belongs to it: parameter lists, conditions,
 * data tables, pipeline runs, lanes and its codesets. Every collection except codesets loads
 * lazily, so the named queries fetch-join codesets, and the derived flags read the codesets field
 * directly. Normalized-column choices are kept as a JSON string and converted through Gson on each
 * get or set. createCopy builds an unsaved duplicate from a shallow clone, and accept walks a
 * visitor over the experiment and its children in a fixed order.
 */
package com.lorrivik.model.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.ExperimentsProvider;
import com.lorrivik.model.entity.pipeline.PipelineRun;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "experiment")
@NamedQueries({
        // The name lookup uppercases both sides, so "Trial" finds a row stored as "TRIAL"; the
        // codeset fetch joins return experiments with codesets already loaded.
        @NamedQuery(name = "findExperimentByName",
                query = "from Experiment s left join fetch s.codesets c where upper(s.name) = upper(:name)"),
        @NamedQuery(name = "findAllExperiments",
                query = "from Experiment s left join fetch s.codesets"),
        @NamedQuery(name = "findExperimentByCodeset",
                query = "from Experiment s left join fetch s.codesets c where c = :codesets")
})
public class Experiment extends com.lorrivik.model.Entity implements ExperimentsProvider, Cloneable {

    // createCopy resets this to 0 so the copy gets a freshly generated key when saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    // Unique and required, so a copy from createCopy, which keeps the original name, must be
    // renamed before it is saved.
    @Column(name = "experiment_name", unique = true, nullable = false, length = 4000)
    private String name;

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
    private boolean doScalingEnabled = false;

    @Column(name = "additional_annotation_flag", nullable = false)
    private boolean additionalAnnotationFlag = false;

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<Factor> factors = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<BackgroundParameter> backgroundParameters = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<NormalizationParameter> normalizationParameters = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<CalibrationParameter> calibrationParameters = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<RatioParameter> ratioParameters = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<Analysis> analyzes = new ArrayList<>();

    // The only eagerly loaded collection, so the codeset flags and getSetCount can read it without
    // an open session.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "experiment_codesets",
            joinColumns = @JoinColumn(name = "experiment_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "codeset_id", referencedColumnName = "id", nullable = false))
    private List<Codeset> codesets = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<Condition> conditions = new ArrayList<>();

    @ManyToOne(optional = false)
    private Study study;

    @Column(name = "number_of_sets")
    private int numberOfSets;

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<NormalizedData> normalizedDataList = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<CombinedData> combinedDataList = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<RatioData> ratioDataList = new ArrayList<>();

    @ManyToMany(fetch = FetchType.LAZY)
    private List<Experiment> mergedExperiments = new ArrayList<>();

    // JSON text of a List<ColumnName>, written and read only through setNormalizedColumns and
    // getNormalizedColumns.
    @Column(name = "normalized_columns_to_show", length = 8000)
    private String normalizedColumnsToShow;

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<PipelineRun> pipelineRuns = new ArrayList<>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<ExperimentDependentInfo> experimentDependentInfo = new ArrayList<>();

    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "experiment_lanes",
            joinColumns = @JoinColumn(name = "experiment_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false))
    private List<Lane> lanes = new ArrayList<>();

    // Stamps the creation date through cutDate, the same path the setter takes, so both routes
    // store dates alike.
    public Experiment(String name, Study study) {
        this.name = name;
        this.study = study;
        this.createDate = cutDate(new Date());
    }


    // Replaces the Lombok setter so every assigned date passes through cutDate, including the one
    // set in createCopy.
    public void setCreateDate(Date createDate) {
        this.createDate = cutDate(createDate);
    }

    // Uses only the first codeset and throws an unchecked exception when there is none, rather
    // than returning null.
    public Codeset getSingleCodeset() {
        List<Codeset> codesets = getCodesets();
        if (codesets.isEmpty()) {
            throw new RuntimeException("There are no codesets");
        }

        return codesets.get(0);
    }

    // Meets ExperimentsProvider with an immutable one-element list, so code written for groups of
    // experiments also takes a single one.
    @Override
    public List<Experiment> getExperiments() {
        return Collections.singletonList(this);
    }

    // Decodes into a new list on each call; Gson returns null when nothing was stored, and edits
    // to the list are kept only if passed back to setNormalizedColumns.
    public List<ColumnName> getNormalizedColumns() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ColumnName>>() {}.getType();
        return gson.fromJson(normalizedColumnsToShow, type);
    }

    public void setNormalizedColumns(List<ColumnName> normalizedColumns) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ColumnName>>() {}.getType();
        normalizedColumnsToShow = gson.toJson(normalizedColumns, type);
    }

    // Keeps lane samples of all conditions whose codeset sample has the given set index, e.g.
    // index 2 keeps only set 2; distinct drops a sample reached through two conditions, by its
    // equals. Conditions load lazily, so this needs an open session.
    public List<LaneSample> getLaneSamples(int index) {
        return conditions.stream()
                .flatMap(c -> c.getLanes().stream())
                .filter(ls -> ls.getCodesetSample().getSetIndex() == index)
                .distinct()
                .collect(Collectors.toList());
    }

    // These flags look only at the first codeset and are false when there is none.
    public boolean isRlfLoadedCodeSet() {
        return codesets.size() > 0 && codesets.get(0).isRlfLoaded();
    }

    public boolean isMultiplexed() {
        return codesets.size() > 0 && codesets.get(0).isMultiplexedFlag();
    }

    public boolean isMultiplexed32() {
        return codesets.size() > 0 && codesets.get(0).isMultiplexed32Flag();
    }

    public boolean isCrossRLF() {
        return codesets.size() > 1;
    }

    // Several codesets count one set each, e.g. three codesets give 3; a single codeset reports
    // its own set count; none gives 0.
    public int getSetCount() {
        if (codesets.size() > 1) {
            return codesets.size();
        } else if (codesets.size() > 0) {
            return codesets.get(0).getSetCount();
        }
        return 0;
    }

    // Object.clone copies fields shallowly: id, date, factors and codesets are replaced (codesets
    // with a new list over the same Codeset objects), but all other collections stay the
    // original's list instances, so changing one changes the other.
    public Experiment createCopy() {
        Experiment experiment;
        try {
            experiment = (Experiment) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        experiment.setId(0);
        experiment.setCreateDate(new Date());
        experiment.setFactors(new ArrayList<>());
        experiment.setCodesets(new ArrayList<>(getCodesets()));
        experiment.setStudy(getStudy());

        return experiment;
    }

    // Visits the experiment, then factors (each recursing into levels), background, normalization,
    // calibration and ratio parameters, then conditions; analyses, data lists, pipeline runs and
    // lanes are not visited. Needs an open session for the lazy lists.
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);

        for (Factor factor : getFactors()) {
            factor.accept(visitor);
        }

        for (BackgroundParameter parameter : backgroundParameters) {
            parameter.accept(visitor);
        }

        for (NormalizationParameter parameter : getNormalizationParameters()) {
            parameter.accept(visitor);
        }

        for (CalibrationParameter parameter : calibrationParameters) {
            parameter.accept(visitor);
        }

        for (RatioParameter parameter : getRatioParameters()) {
            parameter.accept(visitor);
        }

        for (Condition parameter : getConditions()) {
            parameter.accept(visitor);
        }
    }

    // Shows the name alone; null when no name is set.
    @Override
    public String toString() {
        return getName();
    }
}
