package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.ExperimentVisitor;
import com.lorrivik.model.migration.ExperimentsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Old-schema experiment, mapped for migration. It acts as a provider holding just itself and can
 * be deep-copied through ExperimentCopyVisitor or converted by migrate().
 */
@Entity
@Table(name = "experiment")
public class ExperimentOld extends com.lorrivik.model.Entity implements ExperimentsProvider, Cloneable {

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

    @Column(name = "additional_annotation_flag")
    private boolean additionalAnnotationFlag = false;

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<FactorOld> factors = new ArrayList<FactorOld>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<NormalizationParameterOld> normalizationParameters = new ArrayList<NormalizationParameterOld>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<BackgroundParameterOld> backgroundParameters = new ArrayList<BackgroundParameterOld>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<RatioParameterOld> ratioParameters = new ArrayList<RatioParameterOld>();

    @OneToMany(mappedBy = "experiment", fetch = FetchType.LAZY)
    private List<ConditionOld> conditions = new ArrayList<ConditionOld>();

    @ManyToOne(optional = false)
    private StudyOld study;

    @ManyToOne
    private CodesetOld codeset;

    /**
     * The transient fields below are never persisted and are empty after loading.
     */
    @Transient
    private int numberOfSets;

    @Transient
    private Map<Integer, List<CodesetRecordOld>> positiveMap = new HashMap<Integer, List<CodesetRecordOld>>();
    @Transient
    private Map<Integer, List<CodesetRecordOld>> endogenousMap = new HashMap<Integer, List<CodesetRecordOld>>();
    @Transient
    private Map<Integer, List<CodesetRecordOld>> negativeMap = new HashMap<Integer, List<CodesetRecordOld>>();
    @Transient
    private Map<Integer, List<CodesetRecordOld>> housekeepingMap = new HashMap<Integer, List<CodesetRecordOld>>();
    @Transient
    private Map<Integer, List<CodesetRecordOld>> invariantMap = new HashMap<Integer, List<CodesetRecordOld>>();

    public ExperimentOld() {
    }

    public ExperimentOld(String experimentName, StudyOld study) {
        this.experimentName = experimentName;
        this.study = study;
        // The creation date passes through cutDate, as setCreateDate does, so both paths store
        // dates in the same form.
        this.createDate = cutDate(new Date());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExperimentName() {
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

    public List<FactorOld> getFactors() {
        return factors;
    }

    public void setFactors(List<FactorOld> factors) {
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
        this.createDate = cutDate(createDate);
    }

    public StudyOld getStudy() {
        return study;
    }

    public void setStudy(StudyOld study) {
        this.study = study;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public CodesetOld getCodeset() {
        return codeset;
    }

    public void setCodeset(CodesetOld codeset) {
        this.codeset = codeset;
    }

    public int getNumberOfSets() {
        return numberOfSets;
    }

    public void setNumberOfSets(int numberOfSets) {
        this.numberOfSets = numberOfSets;
    }

    public Map<Integer, List<CodesetRecordOld>> getPositiveMap() {
        return positiveMap;
    }

    public void setPositiveMap(Map<Integer, List<CodesetRecordOld>> positiveMap) {
        this.positiveMap = positiveMap;
    }

    public Map<Integer, List<CodesetRecordOld>> getEndogenousMap() {
        return endogenousMap;
    }

    public void setEndogenousMap(Map<Integer, List<CodesetRecordOld>> endogenousMap) {
        this.endogenousMap = endogenousMap;
    }

    public Map<Integer, List<CodesetRecordOld>> getNegativeMap() {
        return negativeMap;
    }

    public void setNegativeMap(Map<Integer, List<CodesetRecordOld>> negativeMap) {
        this.negativeMap = negativeMap;
    }

    public Map<Integer, List<CodesetRecordOld>> getHousekeepingMap() {
        return housekeepingMap;
    }

    public void setHousekeepingMap(Map<Integer, List<CodesetRecordOld>> housekeepingMap) {
        this.housekeepingMap = housekeepingMap;
    }

    public Map<Integer, List<CodesetRecordOld>> getInvariantMap() {
        return invariantMap;
    }

    public void setInvariantMap(Map<Integer, List<CodesetRecordOld>> invariantMap) {
        this.invariantMap = invariantMap;
    }

    public List<NormalizationParameterOld> getNormalizationParameters() {
        return normalizationParameters;
    }

    public void setNormalizationParameters(List<NormalizationParameterOld> normalizationParameters) {
        this.normalizationParameters = normalizationParameters;
    }

    public List<BackgroundParameterOld> getBackgroundParameters() {
        return backgroundParameters;
    }

    public void setBackgroundParameters(List<BackgroundParameterOld> backgroundParameters) {
        this.backgroundParameters = backgroundParameters;
    }

    public List<RatioParameterOld> getRatioParameters() {
        return ratioParameters;
    }

    public void setRatioParameters(List<RatioParameterOld> ratioParameters) {
        this.ratioParameters = ratioParameters;
    }

    public List<ConditionOld> getConditions() {
        return conditions;
    }

    public void setConditions(List<ConditionOld> conditions) {
        this.conditions = conditions;
    }

    public boolean isAdditionalAnnotationFlag() {
        return additionalAnnotationFlag;
    }

    public void setAdditionalAnnotationFlag(boolean additionalAnnotationFlag) {
        this.additionalAnnotationFlag = additionalAnnotationFlag;
    }

    @Override
    public String toString() {
        return getExperimentName();
    }

    public List<ExperimentOld> getExperiments() {
        return Collections.singletonList(this);
    }

    /**
     * The clone is shallow: the lists for conditions and parameters still point to this
     * experiment's lists until they are replaced. Only factors get a new list here.
     */
    public ExperimentOld createCopy() {
        ExperimentOld experiment;
        try {
            experiment = (ExperimentOld) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        experiment.setId(0);
        // The copy gets the current time, passed through cutDate, rather than the source's date.
        experiment.setCreateDate(new Date());
        experiment.setFactors(new ArrayList<FactorOld>());
        experiment.setCodeset(getCodeset());
        experiment.setStudy(getStudy());
        return experiment;
    }

    /**
     * The order matters: the experiment comes first, then factors with their levels, then
     * parameters. Copy visitors rely on parents being copied before children.
     */
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
        for (FactorOld factor : getFactors()) {
            factor.accept(visitor);
        }
        for (NormalizationParameterOld parameter : getNormalizationParameters()) {
            parameter.accept(visitor);
        }
        for (BackgroundParameterOld parameter : getBackgroundParameters()) {
            parameter.accept(visitor);
        }
        for (RatioParameterOld parameter : getRatioParameters()) {
            parameter.accept(visitor);
        }
    }

    /**
     * lanesMap is keyed by RCC file name and must hold every lane a condition uses; a missing one
     * gives a null lane and an exception at getLaneSamples.
     */
    public Experiment migrate(Map<String, Lane> lanesMap, Map<Integer, CodesetRecord> recordsMap) {
        Experiment experiment = new Experiment();
        experiment.setName(getExperimentName());
        experiment.setProtocol(getProtocol());
        experiment.setOwner(getOwner());
        experiment.setDescription(getDescription());
        experiment.setCreateDate(getCreateDate());
        experiment.setAdditionalAnnotationFlag(isAdditionalAnnotationFlag());

        // Levels are keyed by factor name plus level name, joined with no separator, so "ab"+"c"
        // and "a"+"bc" collide and the later one wins.
        Map<String, Level> levelMap = new HashMap<String, Level>();
        List<FactorOld> factorOlds = getFactors();
        for (FactorOld factorOld : factorOlds) {
            Factor factor = factorOld.migrate();
            List<Level> levels = factor.getLevels();
            for (Level level : levels) {
                levelMap.put(factor.getFactorName() + level.getLevelName(), level);
            }
            factor.setExperiment(experiment);
            experiment.getFactors().add(factor);
        }

        List<ConditionOld> conditionOlds = getConditions();
        HashMap<Long, Condition> conditionMap = new HashMap<Long, Condition>();
        Set<Lane> laneSet = new HashSet<Lane>();
        // Lane uniqueness is checked across the non-baseline conditions only; a baseline condition
        // may share lanes with them, whatever the list order.
        for (ConditionOld conditionOld : conditionOlds) {
            List<LaneOld> lanes = conditionOld.getLanes();
            Set<LaneSample> laneSamples = new HashSet<LaneSample>();
            for (LaneOld laneOld : lanes) {
                Lane lane = lanesMap.get(laneOld.getRccFileName());
                //baseline conditions may reuse lanes already taken
                if (!conditionOld.getBaselineFlag()) {
                    if (laneSet.contains(lane)) {
                        throw new RuntimeException("Can not migrate experiment. Condition " + conditionOld.getConditionName() + " contains duplicate lane " + lane.getRccFileName());
                    }
                    laneSet.add(lane);
                }
                laneSamples.addAll(lane.getLaneSamples());
            }
            //not migrating empty conditions
            if (laneSamples.size() > 0) {
                // Only conditions with at least one lane sample go into conditionMap; ratio data
                // that points at skipped conditions is dropped below.
                Condition condition = conditionOld.migrate();
                conditionMap.put(conditionOld.getId(), condition);

                List<LevelOld> levels = conditionOld.getLevels();
                for (LevelOld levelOld : levels) {
                    // A level whose key is missing from levelMap adds null to the condition.
                    condition.getLevels().add(levelMap.get(levelOld.getFactor().getFactorName() + levelOld.getLevelName()));
                }
                condition.getLanes().addAll(laneSamples);
                condition.setExperiment(experiment);
                experiment.getConditions().add(condition);
            }
        }

        List<NormalizationParameterOld> normalizationParameterOlds = getNormalizationParameters();
        for (NormalizationParameterOld normalizationParameterOld : normalizationParameterOlds) {
            experiment.getNormalizationParameters().add(normalizationParameterOld.migrate(experiment, recordsMap));
        }

        List<RatioParameterOld> ratioParameterOlds = getRatioParameters();
        for (RatioParameterOld ratioParameterOld : ratioParameterOlds) {
            RatioParameter parameter = ratioParameterOld.migrate(experiment, lanesMap, levelMap);
            List<RatioDataOld> ratioDataList = ratioParameterOld.getRatioDataList();
            for (RatioDataOld ratioDataOld : ratioDataList) {
                RatioData ratioData = ratioDataOld.migrate(parameter, conditionMap);
                // Ratio data is kept only when both its condition and its baseline condition were
                // migrated.
                if ((ratioData.getCondition() != null) && (ratioData.getBaselineCondition() != null)) {
                    parameter.getRatioDataList().add(ratioData);
                }
            }
            experiment.getRatioParameters().add(parameter);
        }

        return experiment;
    }
}
