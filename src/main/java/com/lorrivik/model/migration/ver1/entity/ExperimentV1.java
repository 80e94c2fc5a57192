/*
 * Maps an experiment row and ties it to a required study, an optional codeset, and the factors,
 * normalization, background and ratio parameters and conditions that point back to it. Those five
 * lists are inverse sides, each mappedBy an experiment field on the child entity and fetched
 * lazily, so a child joins an experiment only when its own experiment field is set. Beside the
 * persisted columns it holds in-memory state that is never stored: a set count and five maps from
 * Integer keys to lists of codeset records. The accessors hand out the live lists and maps without
 * copying or checking them.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "experiment")
public class ExperimentV1 extends com.lorrivik.model.Entity {

    /**
     * The database assigns this key on insert (IDENTITY), so it stays 0 on a new instance until it
     * is persisted.
     */
    private @Id @GeneratedValue(strategy = GenerationType.IDENTITY) long id;

    /**
     * Declared not null and unique, so where the schema carries these constraints no two
     * experiment rows can share a name and a null name is rejected.
     */
    private @Column(name = "experiment_name", nullable = false, unique = true, length = 4000) String experimentName;
    private @Column(name = "experiment_protocol", length = 4000) String protocol;
    private @Column(name = "experiment_owner", length = 4000) String owner;
    private @Column(name = "experiment_description", length = 4000) String description;
    private @Column(name = "create_date") Date createDate;

    /**
     * A primitive boolean, so it is never null and reads as false in a fresh instance.
     */
    private @Column(name = "additional_annotation_flag") boolean additionalAnnotationFlag = false;

    /**
     * Each of these lists is filled from child rows whose experiment column names this experiment;
     * lazy fetch runs that query on first access, which needs an open persistence context. All
     * five start empty, so their getters return null only if a setter or the all-arguments
     * constructor puts null in.
     */
    private @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY) List<FactorV1> factors = new ArrayList<>();
    private @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY) List<NormalizationParameterV1> normalizationParameters = new ArrayList<>();
    private @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY) List<BackgroundParameterV1> backgroundParameters = new ArrayList<>();
    private @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY) List<RatioParameterV1> ratioParameters = new ArrayList<>();
    private @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY) List<ConditionV1> conditions = new ArrayList<>();

    /**
     * optional = false declares the study reference mandatory, so an experiment must be given a
     * study before it is saved.
     */
    @ManyToOne(optional = false)
    private StudyV1 study;

    /**
     * Unlike study, the codeset link is optional and may stay null.
     */
    @ManyToOne
    private CodesetV1 codeset;

    /**
     * Transient and not stored, so it is 0 until a caller sets it and goes back to 0 whenever the
     * entity is loaded again.
     */
    private @Transient int numberOfSets;
    /**
     * These five maps group codeset records under Integer keys chosen by the code that fills them;
     * being transient, they start empty on every load and are never saved, so code that relies on
     * them must fill them after fetching the experiment.
     */
    private @Transient Map<Integer, List<CodesetRecordV1>> positiveMap = new HashMap<>();
    private @Transient Map<Integer, List<CodesetRecordV1>> endogenousMap = new HashMap<>();
    private @Transient Map<Integer, List<CodesetRecordV1>> negativeMap = new HashMap<>();
    private @Transient Map<Integer, List<CodesetRecordV1>> housekeepingMap = new HashMap<>();
    private @Transient Map<Integer, List<CodesetRecordV1>> invariantMap = new HashMap<>();

    @Override
    public long getId() {
        return id;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public boolean isAdditionalAnnotationFlag() {
        return additionalAnnotationFlag;
    }

    /**
     * Returns the live list; adding a factor here does not set that factor's experiment, which is
     * the field JPA writes.
     */
    public List<FactorV1> getFactors() {
        return factors;
    }

    public List<NormalizationParameterV1> getNormalizationParameters() {
        return normalizationParameters;
    }

    public List<BackgroundParameterV1> getBackgroundParameters() {
        return backgroundParameters;
    }

    public List<RatioParameterV1> getRatioParameters() {
        return ratioParameters;
    }

    public List<ConditionV1> getConditions() {
        return conditions;
    }

    public StudyV1 getStudy() {
        return study;
    }

    public CodesetV1 getCodeset() {
        return codeset;
    }

    public int getNumberOfSets() {
        return numberOfSets;
    }

    /**
     * Returns the map itself, so callers that put entries into it change this experiment's
     * in-memory state directly.
     */
    public Map<Integer, List<CodesetRecordV1>> getPositiveMap() {
        return positiveMap;
    }

    public Map<Integer, List<CodesetRecordV1>> getEndogenousMap() {
        return endogenousMap;
    }

    public Map<Integer, List<CodesetRecordV1>> getNegativeMap() {
        return negativeMap;
    }

    public Map<Integer, List<CodesetRecordV1>> getHousekeepingMap() {
        return housekeepingMap;
    }

    public Map<Integer, List<CodesetRecordV1>> getInvariantMap() {
        return invariantMap;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setAdditionalAnnotationFlag(boolean additionalAnnotationFlag) {
        this.additionalAnnotationFlag = additionalAnnotationFlag;
    }

    public void setFactors(List<FactorV1> factors) {
        this.factors = factors;
    }

    public void setNormalizationParameters(List<NormalizationParameterV1> normalizationParameters) {
        this.normalizationParameters = normalizationParameters;
    }

    public void setBackgroundParameters(List<BackgroundParameterV1> backgroundParameters) {
        this.backgroundParameters = backgroundParameters;
    }

    public void setRatioParameters(List<RatioParameterV1> ratioParameters) {
        this.ratioParameters = ratioParameters;
    }

    public void setConditions(List<ConditionV1> conditions) {
        this.conditions = conditions;
    }

    public void setStudy(StudyV1 study) {
        this.study = study;
    }

    public void setCodeset(CodesetV1 codeset) {
        this.codeset = codeset;
    }

    public void setNumberOfSets(int numberOfSets) {
        this.numberOfSets = numberOfSets;
    }

    public void setPositiveMap(Map<Integer, List<CodesetRecordV1>> positiveMap) {
        this.positiveMap = positiveMap;
    }

    public void setEndogenousMap(Map<Integer, List<CodesetRecordV1>> endogenousMap) {
        this.endogenousMap = endogenousMap;
    }

    public void setNegativeMap(Map<Integer, List<CodesetRecordV1>> negativeMap) {
        this.negativeMap = negativeMap;
    }

    public void setHousekeepingMap(Map<Integer, List<CodesetRecordV1>> housekeepingMap) {
        this.housekeepingMap = housekeepingMap;
    }

    public void setInvariantMap(Map<Integer, List<CodesetRecordV1>> invariantMap) {
        this.invariantMap = invariantMap;
    }

    public ExperimentV1() {
    }

    /**
     * Sets all twenty fields, including the transient ones; passing null for any list or map
     * replaces its empty default, so later getters return null.
     */
    @ConstructorProperties({"id", "experimentName", "protocol", "owner", "description", "createDate", "additionalAnnotationFlag", "factors", "normalizationParameters", "backgroundParameters", "ratioParameters", "conditions", "study", "codeset", "numberOfSets", "positiveMap", "endogenousMap", "negativeMap", "housekeepingMap", "invariantMap"})
    public ExperimentV1(long id, String experimentName, String protocol, String owner, String description, Date createDate, boolean additionalAnnotationFlag, List<FactorV1> factors, List<NormalizationParameterV1> normalizationParameters, List<BackgroundParameterV1> backgroundParameters, List<RatioParameterV1> ratioParameters, List<ConditionV1> conditions, StudyV1 study, CodesetV1 codeset, int numberOfSets, Map<Integer, List<CodesetRecordV1>> positiveMap, Map<Integer, List<CodesetRecordV1>> endogenousMap, Map<Integer, List<CodesetRecordV1>> negativeMap, Map<Integer, List<CodesetRecordV1>> housekeepingMap, Map<Integer, List<CodesetRecordV1>> invariantMap) {
        this.id = id;
        this.experimentName = experimentName;
        this.protocol = protocol;
        this.owner = owner;
        this.description = description;
        this.createDate = createDate;
        this.additionalAnnotationFlag = additionalAnnotationFlag;
        this.factors = factors;
        this.normalizationParameters = normalizationParameters;
        this.backgroundParameters = backgroundParameters;
        this.ratioParameters = ratioParameters;
        this.conditions = conditions;
        this.study = study;
        this.codeset = codeset;
        this.numberOfSets = numberOfSets;
        this.positiveMap = positiveMap;
        this.endogenousMap = endogenousMap;
        this.negativeMap = negativeMap;
        this.housekeepingMap = housekeepingMap;
        this.invariantMap = invariantMap;
    }
}
