/*
 * Builds an unsaved copy of an experiment's design by walking the source with accept and copying
 * each element it visits. The constructor needs a Hibernate session: it refreshes the source, runs
 * the traversal, and then installs the copied normalization, background, subcode and ratio
 * parameters on the new experiment. Maps keyed by source ids link the copies together, so each
 * level is attached to the copy of its factor, and conditions and ratio data point at copied
 * levels and conditions. Each source level or condition is copied at most once. Copied conditions
 * and ratio data are not placed on the experiment here; callers read them through the
 * ExperimentDesignDataProvider getters.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.ExperimentVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.Session;

public class ExperimentCopyVisitor implements ExperimentVisitor, ExperimentDesignDataProvider {

    private Experiment experiment;

    private List<NormalizationParameter> normParameters = new ArrayList<NormalizationParameter>();

    private List<BackgroundParameter> bgParameters = new ArrayList<BackgroundParameter>();

    private RatioParameter ratioParameter;

    private List<RatioData> ratioData = new ArrayList<RatioData>();

    private List<SubcodeNormalizationParameter> subcodeNormalizationParameter = new ArrayList<SubcodeNormalizationParameter>();

    /**
     * All three maps are keyed by the source entity's id, since the copies all have id 0 until
     * saved. conditionsMap is a TreeMap, so getConditions returns the copies in ascending
     * source-id order.
     */
    private Map<Long, Factor> factorsMap = new HashMap<Long, Factor>();
    private Map<Long, Level> levelsMap = new HashMap<Long, Level>();
    private Map<Long, Condition> conditionsMap = new TreeMap<Long, Condition>();

    public ExperimentCopyVisitor(Experiment experiment, Session session) {
        // Reloads the source from the database first, so the traversal sees the stored rows rather
        // than in-memory changes.
        session.refresh(experiment);
        experiment.accept(this);
        this.experiment.setBackgroundParameters(bgParameters);
        this.experiment.setNormalizationParameters(normParameters);
        this.experiment.setSubcodeParameters(subcodeNormalizationParameter);
        // The copy holds exactly one ratio parameter: the first one visited, or a single null
        // element if the source had none.
        this.experiment.setRatioParameters(new ArrayList<RatioParameter>());
        this.experiment.getRatioParameters().add(ratioParameter);
    }

    @Override
    public void visit(Experiment experiment) {
        // Must run before any other visit, which Experiment.accept guarantees, because every later
        // copy is attached to this.experiment.
        this.experiment = experiment.createCopy();
    }

    @Override
    public void visit(Factor factor) {
        Factor copy = factor.createCopy();
        copy.setExperiment(experiment);
        experiment.getFactors().add(copy);
        factorsMap.put(factor.getId(), copy);
    }

    @Override
    public void visit(Level level) {
        // A level can be reached both from its factor and through getLevel, so the map turns a
        // second visit into a no-op. The level's factor must already be in factorsMap.
        Level copy = levelsMap.get(level.getId());
        if(copy == null) {
            copy = level.createCopy();
            Factor factor = factorsMap.get(level.getFactor().getId());
            factor.getLevels().add(copy);
            copy.setFactor(factor);
            levelsMap.put(level.getId(), copy);
        }
    }

    @Override
    public void visit(Condition condition) {
        Condition copy = conditionsMap.get(condition.getId());
        if(copy == null) {
            copy = condition.createCopy();

            // Levels are resolved through getLevel, which copies them on demand, so the condition
            // copy refers to the same level copies that the factors hold.
            final List<Level> levels = condition.getLevels();
            for (Level oldLevel : levels) {
                Level level = getLevel(oldLevel);
                copy.getLevels().add(level);
            }
            conditionsMap.put(condition.getId(), copy);
        }
    }

    @Override
    public void visit(NormalizationParameter parameter) {
        final NormalizationParameter copy = parameter.createCopy();
        copy.setExperiment(experiment);
        normParameters.add(copy);
    }

    @Override
    public void visit(BackgroundParameter parameter) {
        final BackgroundParameter copy = parameter.createCopy();
        copy.setExperiment(experiment);
        bgParameters.add(copy);
    }

    @Override
    public void visit(SubcodeNormalizationParameter parameter) {
        final SubcodeNormalizationParameter copy = parameter.createCopy();
        copy.setExperiment(experiment);
        subcodeNormalizationParameter.add(copy);
    }

    @Override
    public void visit(RatioParameter parameter) {
        // Only the first ratio parameter visited is copied; any later ones are ignored.
        if(ratioParameter == null) {
            final RatioParameter copy = parameter.createCopy();
            copy.setExperiment(experiment);
            ratioParameter = copy;
        }
    }

    @Override
    public void visit(RatioData data) {
        final RatioData copy = data.createCopy();

        // Both conditions are copied on demand through getCondition, so a condition first reached
        // here is not copied again when visited later. The copy links to whatever ratioParameter
        // copy exists at this moment.
        Condition condition = getCondition(data.getCondition());
        Condition baselineCondition = getCondition(data.getBaselineCondition());
        copy.setCondition(condition);
        copy.setBaselineCondition(baselineCondition);
        copy.setRatioParameter(ratioParameter);
        ratioData.add(copy);
    }

    private Condition getCondition(Condition condition) {
        // Goes through condition.accept so that this visitor copies the condition when needed,
        // then returns the copy stored under the source id.
        condition.accept(this);
        return conditionsMap.get(condition.getId());
    }

    private Level getLevel(Level level) {
        level.accept(this);
        return levelsMap.get(level.getId());
    }

    @Override
    public Experiment getExperiment() {
        return experiment;
    }

    @Override
    public Collection<Condition> getConditions() {
        return conditionsMap.values();
    }

    @Override
    public List<NormalizationParameter> getNormalizationParameters() {
        return normParameters;
    }

    @Override
    public List<BackgroundParameter> getBackgroundParameters() {
        return bgParameters;
    }

    @Override
    public RatioParameter getRatioParameter() {
        return ratioParameter;
    }

    @Override
    public List<RatioData> getRatioData() {
        return ratioData;
    }

    @Override
    public List<SubcodeNormalizationParameter> getSubsetParameters() {
        return subcodeNormalizationParameter;
    }
}
