/*
 * Persists an experiment as a JPA entity and derives facts about it from its codeset list and its
 * merged experiments. Scalar settings map to columns, and the child entities (factors, parameters,
 * conditions, analyses) are lazy one-to-many lists whose foreign key sits on the child's
 * experiment field, while codesets, normalized data and merged experiments load eagerly. The five
 * transient maps of codeset records are never stored and start empty in each new instance. Column
 * selections are kept as JSON text and converted with Gson on every access. createCopy and accept
 * work together for copying: accept walks the experiment and its children in a fixed order, so a
 * visitor can rebuild them on top of the copy.
 */
package com.lorrivik.model.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.ExperimentsProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "experiment")
@NamedQueries({
        // Matches the name case-insensitively by upper-casing both sides, and the left join fetch
        // loads codesets in the same query, so an experiment with no codesets is still returned.
        @NamedQuery(name = "findExperimentByName", query="from Experiment s left join fetch s.codeset c where upper(s.experimentName) = upper(:name)"),
        @NamedQuery(name = "findAllExperiments", query="from Experiment s left join fetch s.codeset"),
        @NamedQuery(name = "findExperimentByCodeset", query="from Experiment s left join fetch s.codeset c where c = :codeset")
})
public class Experiment extends com.lorrivik.model.Entity implements ExperimentsProvider, Cloneable{

    @Id
    @GeneratedValue
    private long id;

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

    @Column(name = "build")
    private boolean build;

    // Boxed so that a null column value can be read; isDoScalingEnabled maps null to false for
    // callers that need a primitive.
    @Column(name = "do_scaling_enabled")
    private Boolean doScalingEnabled = false;

    @Column(name = "additional_annotation_flag")
    private boolean additionalAnnotationFlag = false;

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<Factor> factors = new ArrayList<Factor>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<BackgroundParameter> backgroundParameters = new ArrayList<BackgroundParameter>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<SubcodeNormalizationParameter> subcodeParameters = new ArrayList<SubcodeNormalizationParameter>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<NormalizationParameter> normalizationParameters = new ArrayList<NormalizationParameter>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<RatioParameter> ratioParameters = new ArrayList<RatioParameter>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<Analysis> analyzes = new ArrayList<Analysis>();

    // Eager many-to-many through experiment_codesets. Several methods below read only element 0,
    // and having more than one codeset marks the experiment as cross-RLF.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
            @JoinTable(name = "experiment_codesets",
                    joinColumns = {@JoinColumn(name = "experiment_id", referencedColumnName = "id", nullable = false)},
                    inverseJoinColumns = {@JoinColumn(name = "codeset_id", referencedColumnName = "id", nullable = false)}
            )
    private List<Codeset> codeset = new ArrayList<Codeset>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<Condition> conditions = new ArrayList<Condition>();

    @ManyToOne(optional = false)
    private Study study;

    @Column(name = "number_of_sets")
    private int numberOfSets;

    @OneToMany(mappedBy = "experiment")
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<NormalizedData> normalizedDataList = new ArrayList<NormalizedData>();

    // Source experiments this one was built from; a non-empty list makes isMerged true and feeds
    // getMergedCodesets and getCodesetTypes.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<Experiment> mergedExperiments = new ArrayList<Experiment>();

    // Holds a JSON array of ColumnName, written by setRawColumns and parsed by getRawColumns; the
    // serialized list must fit in 8000 characters.
    @Column(name = "raw_columns_to_show", length = 8000)
    private String rawColumnsToShow;

    @Column(name = "normalized_columns_to_show", length = 8000)
    private String normalizedColumnsToShow;

    // Not persisted; these maps hold whatever a caller sets, and after createCopy the copy refers
    // to the same map objects.
    @Transient
    private Map<Integer, List<CodesetRecord>> positiveMap = new HashMap<Integer, List<CodesetRecord>>();

    @Transient
    private Map<Integer, List<CodesetRecord>> endogenousMap = new HashMap<Integer, List<CodesetRecord>>();

    @Transient
    private Map<Integer, List<CodesetRecord>> negativeMap = new HashMap<Integer, List<CodesetRecord>>();

    @Transient
    private Map<Integer, List<CodesetRecord>> housekeepingMap = new HashMap<Integer, List<CodesetRecord>>();

    @Transient
    private Map<Integer, List<CodesetRecord>> invariantMap = new HashMap<Integer, List<CodesetRecord>>();

    public Experiment() {
    }

    // Stamps the creation date through cutDate; the no-arg constructor leaves createDate null.
    public Experiment(String name, Study study) {
        this.experimentName = name;
        this.study = study;
        this.createDate = cutDate(new Date());
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public List<Factor> getFactors() {
        return factors;
    }

    public void setFactors(List<Factor> factors) {
        this.factors = factors;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        // Also routed through cutDate, so the new Date set in createCopy gets the same treatment
        // as the one set in the constructor.
        this.createDate = cutDate(createDate);
    }

    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<Codeset> getCodeset() {
        return codeset;
    }

    //Return unique codesets of the merged experiments
    public List<Codeset> getMergedCodesets() {
        List<Codeset> codesets = new ArrayList<Codeset>();
        for (Experiment mergedExperiment : mergedExperiments) {
            for (Codeset codeset : mergedExperiment.getCodeset()) {
                // contains relies on Codeset.equals, so the first occurrence wins and the order
                // follows the merged experiments, then their codesets: merged A{c1,c2} and
                // B{c2,c3} give [c1,c2,c3]. This experiment's own codesets are not included.
                if(!codesets.contains(codeset)) {
                    codesets.add(codeset);
                }
            }
        }
        return codesets;
    }

    public void setCodeset(List<Codeset> codeset) {
        this.codeset = codeset;
    }

    public int getNumberOfSets() {
        return numberOfSets;
    }

    public void setNumberOfSets(int numberOfSets) {
        this.numberOfSets = numberOfSets;
    }

    public List<NormalizedData> getNormalizedDataList() {
        return normalizedDataList;
    }

    public void setNormalizedDataList(List<NormalizedData> normalizedDataList) {
        this.normalizedDataList = normalizedDataList;
    }

    public Map<Integer, List<CodesetRecord>> getPositiveMap() {
        return positiveMap;
    }

    public void setPositiveMap(Map<Integer, List<CodesetRecord>> positiveMap) {
        this.positiveMap = positiveMap;
    }

    public Map<Integer, List<CodesetRecord>> getEndogenousMap() {
        return endogenousMap;
    }

    public void setEndogenousMap(Map<Integer, List<CodesetRecord>> endogenousMap) {
        this.endogenousMap = endogenousMap;
    }

    public Map<Integer, List<CodesetRecord>> getNegativeMap() {
        return negativeMap;
    }

    public void setNegativeMap(Map<Integer, List<CodesetRecord>> negativeMap) {
        this.negativeMap = negativeMap;
    }

    public Map<Integer, List<CodesetRecord>> getHousekeepingMap() {
        return housekeepingMap;
    }

    public void setHousekeepingMap(Map<Integer, List<CodesetRecord>> housekeepingMap) {
        this.housekeepingMap = housekeepingMap;
    }

    public Map<Integer, List<CodesetRecord>> getInvariantMap() {
        return invariantMap;
    }

    public void setInvariantMap(Map<Integer, List<CodesetRecord>> invariantMap) {
        this.invariantMap = invariantMap;
    }

    public List<NormalizationParameter> getNormalizationParameters() {
        return normalizationParameters;
    }

    public void setNormalizationParameters(List<NormalizationParameter> normalizationParameters) {
        this.normalizationParameters = normalizationParameters;
    }


    public List<SubcodeNormalizationParameter> getSubcodeParameters() {
        return subcodeParameters;
    }

    public void setSubcodeParameters(List<SubcodeNormalizationParameter> subcodeParameters) {
        this.subcodeParameters = subcodeParameters;
    }

    public List<BackgroundParameter> getBackgroundParameters() {
        return backgroundParameters;
    }

    public void setBackgroundParameters(List<BackgroundParameter> backgroundParameters) {
        this.backgroundParameters = backgroundParameters;
    }

    public List<RatioParameter> getRatioParameters() {
        return ratioParameters;
    }

    public void setRatioParameters(List<RatioParameter> ratioParameters) {
        this.ratioParameters = ratioParameters;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public boolean isAdditionalAnnotationFlag() {
        return additionalAnnotationFlag;
    }

    public void setAdditionalAnnotationFlag(boolean additionalAnnotationFlag) {
        this.additionalAnnotationFlag = additionalAnnotationFlag;
    }

    public List<Analysis> getAnalyzes() {
        return analyzes;
    }

    public void setAnalyzes(List<Analysis> analyzes) {
        this.analyzes = analyzes;
    }

    public float getReferenceNormalizationThreshold() {
        return referenceNormalizationThreshold;
    }

    public void setReferenceNormalizationThreshold(float referenceNormalizationThreshold) {
        this.referenceNormalizationThreshold = referenceNormalizationThreshold;
    }

    public boolean isBuild() {
        return build;
    }

    public void setBuild(boolean build) {
        this.build = build;
    }

    public boolean isDoScalingEnabled() {
        return doScalingEnabled == null ? false : doScalingEnabled;
    }

    // Overloads the Boolean setter below: a primitive argument selects this one and can never
    // store null, while the Boolean overload can.
    public void setDoScalingEnabled(boolean doCalculationsEnabled) {
        this.doScalingEnabled = doCalculationsEnabled;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public List<Experiment> getExperiments() {
        // Satisfies ExperimentsProvider for a single experiment; the returned list is immutable,
        // so callers cannot add to it.
        return Collections.singletonList(this);
    }

    public List<Experiment> getMergedExperiments() {
        return mergedExperiments;
    }

    public void setMergedExperiments(List<Experiment> mergedExperiments) {
        this.mergedExperiments = mergedExperiments;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public Boolean getDoScalingEnabled() {
        return doScalingEnabled;
    }

    public void setDoScalingEnabled(Boolean doScalingEnabled) {
        this.doScalingEnabled = doScalingEnabled;
    }

    public String getRawColumnsToShow() {
        return rawColumnsToShow;
    }

    public void setRawColumnsToShow(String rawColumnsToShow) {
        this.rawColumnsToShow = rawColumnsToShow;
    }

    public String getNormalizedColumnsToShow() {
        return normalizedColumnsToShow;
    }

    public void setNormalizedColumnsToShow(String normalizedColumnsToShow) {
        this.normalizedColumnsToShow = normalizedColumnsToShow;
    }

    public List<ColumnName> getRawColumns(){
        Gson gson = new Gson();
        Type type = new TypeToken<List<ColumnName>>(){}.getType();
        // Gson returns null for a null string, so a never-set column yields null rather than an
        // empty list; the TypeToken keeps the List element type that erasure would otherwise drop.
        return gson.fromJson(rawColumnsToShow, type);
    }

    public void setRawColumns(List<ColumnName> rawColumns){
        Gson gson = new Gson();
        Type type = new TypeToken<List<ColumnName>>(){}.getType();
        // Uses the same type token, so getRawColumns reads the value back as List<ColumnName>;
        // passing null stores the JSON text null, which reads back as null.
        this.rawColumnsToShow = gson.toJson(rawColumns, type);
    }

    public List<ColumnName> getNormalizedColumns(){
        Gson gson = new Gson();
        Type type = new TypeToken<List<ColumnName>>(){}.getType();
        return gson.fromJson(normalizedColumnsToShow, type);
    }

    public void setNormalizedColumns(List<ColumnName> normalizedColumns){
        Gson gson = new Gson();
        Type type = new TypeToken<List<ColumnName>>(){}.getType();
        this.normalizedColumnsToShow = gson.toJson(normalizedColumns, type);
    }

    public List<ColumnName> getAllColumns(){
        List<ColumnName> columnNames = new ArrayList<ColumnName>();
        // Each call to getRawColumns or getNormalizedColumns parses the JSON again. Raw columns
        // come first, then normalized ones not already present by ColumnName.equals, and null
        // entries are skipped: raw [A,B] with normalized [B,C] gives [A,B,C].
        if(getRawColumns() != null){
            for (ColumnName columnName : getRawColumns()) {
                if(columnName != null && !columnNames.contains(columnName)){
                    columnNames.add(columnName);
                }
            }
        }
        if(getNormalizedColumns() != null) {
            for (ColumnName columnName : getNormalizedColumns()) {
                if(columnName != null && !columnNames.contains(columnName)){
                    columnNames.add(columnName);
                }
            }
        }
        return columnNames;
    }

    public Experiment createCopy() {
        Experiment experiment = null;
        try {
            // Only the fields reset below get fresh values. Every other field, including
            // conditions, analyzes, normalizedDataList, mergedExperiments and the transient maps,
            // keeps what clone() put there, so ExperimentCopyVisitor installs new parameter lists
            // afterwards.
            experiment = (Experiment) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // With id 0, isSaved is false, so the copy is treated as a new row and receives a
        // generated id.
        experiment.setId(0);
        experiment.setCreateDate(new Date());
        // Factors start empty because the copy visitor adds the copied factors one by one. The
        // codeset list is a new list holding the same Codeset objects, so editing one experiment's
        // list leaves the other's alone. The study is shared.
        experiment.setFactors(new ArrayList<Factor>());
        experiment.setCodeset(new ArrayList<Codeset>(getCodeset()));
        experiment.setStudy(getStudy());

        return experiment;
    }

    public void accept(ExperimentVisitor visitor) {
        // ExperimentCopyVisitor depends on this order. The experiment is visited first so its copy
        // exists, and factors with their levels come before ratio parameters and conditions, whose
        // copies look up already copied factors and levels.
        visitor.visit(this);
        final List<Factor> factors = getFactors();
        for (Factor factor : factors) {
            factor.accept(visitor);
        }
        List<NormalizationParameter> parameters = getNormalizationParameters();
        for (NormalizationParameter parameter : parameters) {
            parameter.accept(visitor);
        }
        for (SubcodeNormalizationParameter parameter : subcodeParameters) {
            parameter.accept(visitor);
        }
        for (BackgroundParameter parameter : backgroundParameters) {
            parameter.accept(visitor);
        }
        List<RatioParameter> ratioParameters = getRatioParameters();
        for (RatioParameter parameter : ratioParameters) {
            parameter.accept(visitor);
        }
        final List<Condition> conditions = getConditions();
        for (Condition parameter : conditions) {
            parameter.accept(visitor);
        }
    }

    public List<LaneSample> getLanes(int index) {
        List<LaneSample> lanes = new ArrayList<LaneSample>();
        for (Condition condition : conditions) {
            final List<LaneSample> samples = condition.getLanes();
            for (LaneSample sample : samples) {
                // Keeps lanes across all conditions whose codeset sample has the given set index.
                // Repeats are dropped by LaneSample.equals, so a lane shared by two conditions
                // appears once, in the order it was first seen.
                if(sample.getCodesetSample().getSetIndex() == index && !lanes.contains(sample)) {
                    lanes.add(sample);
                }
            }
        }
        return lanes;
    }

    public CodesetType getCodesetType() {
        // The first codeset decides the type. An experiment with no codesets of its own but with
        // merged experiments reports GX; otherwise the result is null.
        if(codeset.size() > 0) {
            return codeset.get(0).getCodesetType();
        }

        if (isMerged()) {
            return CodesetType.GX;
        }

        return null;
    }

    public List<CodesetType> getCodesetTypes() {
        List<CodesetType> codesetTypes = new ArrayList<CodesetType>();
        // Holds one entry per merged experiment in list order, keeping duplicates, and null for
        // any merged experiment that has neither codesets nor merged experiments.
        for (Experiment mergedExperiment : mergedExperiments) {
            codesetTypes.add(mergedExperiment.getCodesetType());
        }
        return codesetTypes;
    }

    public boolean isRlfLoadedCodeSet() {
        // Like isMultiplexed and isMultiplexed32, this checks only element 0, and an empty codeset
        // list gives false.
        return codeset.size() > 0 && codeset.get(0).isRlfLoaded();
    }

    public boolean isMultiplexed(){
        if(codeset.size() > 0) {
            return codeset.get(0).isMultiplexedFlag();
        }
        return false;
    }

    public boolean isMultiplexed32() {
        if(codeset.size() > 0) {
            return codeset.get(0).isMultiplexed32Flag();
        }
        return false;
    }

    public boolean isCrossRLF(){
        // Two or more codesets count as cross-RLF; in that case getSetCount returns the number of
        // codesets.
        return codeset.size() > 1;
    }

    public boolean isMerged(){
        return mergedExperiments != null && mergedExperiments.size() > 0;
    }

    public boolean isSaved() {
        // Ids come from @GeneratedValue on persist, so 0 means not yet stored; createCopy resets
        // the id to 0.
        return this.id > 0;
    }

    public int getSetCount() {
        // With several codesets each one counts as a single set, so three codesets give 3 whatever
        // their own counts. A single codeset supplies its own set count, and no codesets give 0.
        if(codeset.size() > 1) {
            return codeset.size();
        }else if(codeset.size() > 0){
            return codeset.get(0).getSetCount();
        }
        return 0;
    }
}
