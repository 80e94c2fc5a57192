/*
 * Builds a detached duplicate of an experiment tree by walking the original with the visitor
 * pattern, then serves the copies through the design-data getters. The constructor reloads the
 * experiment from the session and starts the walk. Each visit method creates a copy, links it to
 * the copied experiment held in this.experiment, and records it. Factors, levels and conditions
 * are keyed by their original ids, so a level or condition reached more than once, or referenced
 * from ratio data, resolves to the same copy.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.migration.ExperimentDesignDataProvider;
import com.lorrivik.model.migration.ExperimentVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ExperimentCopyVisitor implements ExperimentVisitor, ExperimentDesignDataProvider {

    private ExperimentOld experiment;
    private List<NormalizationParameterOld> normParameters = new ArrayList<NormalizationParameterOld>();
    private List<BackgroundParameterOld> bgParameters = new ArrayList<BackgroundParameterOld>();
    private RatioParameterOld ratioParameter;
    private List<RatioDataOld> ratioData = new ArrayList<RatioDataOld>();

    private Map<Long, FactorOld> factorsMap = new HashMap<Long, FactorOld>();
    private Map<Long, LevelOld> levelsMap = new HashMap<Long, LevelOld>();
    private Map<Long, ConditionOld> conditionsMap = new HashMap<Long, ConditionOld>();

    public ExperimentCopyVisitor(ExperimentOld experiment, Session session) {
        // Refreshing first makes the walk read the stored state rather than in-memory values;
        // everything is copied during construction, so the getters are ready once it returns.
        session.refresh(experiment);
        experiment.accept(this);
    }

    public void visit(ExperimentOld experiment) {
        this.experiment = experiment.createCopy();
    }

    public void visit(FactorOld factor) {
        FactorOld copy = factor.createCopy();
        // Other visit methods also link copies to this.experiment, so they rely on
        // visit(ExperimentOld) having run first.
        copy.setExperiment(experiment);
        experiment.getFactors().add(copy);
        factorsMap.put(factor.getId(), copy);
    }

    public void visit(LevelOld level) {
        LevelOld copy = levelsMap.get(level.getId());
        if (copy == null) {
            copy = level.createCopy();
            // The factor's copy must already be in factorsMap; FactorOld.accept visits the factor
            // before its levels, which keeps this order.
            FactorOld factor = factorsMap.get(level.getFactor().getId());
            factor.getLevels().add(copy);
            copy.setFactor(factor);
            levelsMap.put(level.getId(), copy);
        }
    }

    public void visit(ConditionOld condition) {
        ConditionOld copy = conditionsMap.get(condition.getId());
        if (copy == null) {
            copy = condition.createCopy();
            copy.setExperiment(experiment);
            List<LevelOld> levels = condition.getLevels();
            for (LevelOld oldLevel : levels) {
                // getLevel copies the level on demand, so a condition visited before its level
                // still points to the copied level.
                LevelOld level = getLevel(oldLevel);
                copy.getLevels().add(level);
            }
            conditionsMap.put(condition.getId(), copy);
        }
    }

    public void visit(NormalizationParameterOld parameter) {
        NormalizationParameterOld copy = parameter.createCopy();
        copy.setExperiment(experiment);
        normParameters.add(copy);
    }

    public void visit(BackgroundParameterOld parameter) {
        BackgroundParameterOld copy = parameter.createCopy();
        copy.setExperiment(experiment);
        bgParameters.add(copy);
    }

    public void visit(RatioParameterOld parameter) {
        // Only the first ratio parameter is copied; later ones are ignored, and ratio data copied
        // afterwards all share that one copy.
        if (ratioParameter == null) {
            RatioParameterOld copy = parameter.createCopy();
            copy.setExperiment(experiment);
            ratioParameter = copy;
        }
    }

    public void visit(RatioDataOld data) {
        RatioDataOld copy = data.createCopy();
        ConditionOld condition = getCondition(data.getCondition());
        ConditionOld baselineCondition = getCondition(data.getBaselineCondition());
        copy.setCondition(condition);
        copy.setBaselineCondition(baselineCondition);
        // Uses the ratio parameter copied so far, which is null if none was visited before this
        // data.
        copy.setRatioParameter(ratioParameter);
        ratioData.add(copy);
    }

    /**
     * Visiting does nothing for a condition that is already copied, so this returns the existing
     * copy, or makes it first.
     */
    private ConditionOld getCondition(ConditionOld condition) {
        condition.accept(this);
        return conditionsMap.get(condition.getId());
    }

    private LevelOld getLevel(LevelOld level) {
        level.accept(this);
        return levelsMap.get(level.getId());
    }

    public ExperimentOld getExperiment() {
        return experiment;
    }

    public Collection<ConditionOld> getConditions() {
        return conditionsMap.values();
    }

    public List<NormalizationParameterOld> getNormalizationParameters() {
        return normParameters;
    }

    public List<BackgroundParameterOld> getBackgroundParameters() {
        return bgParameters;
    }

    public RatioParameterOld getRatioParameter() {
        return ratioParameter;
    }

    public List<RatioDataOld> getRatioData() {
        return ratioData;
    }
}
