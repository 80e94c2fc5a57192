/*
 * Builds a deep copy of an experiment by walking it with this visitor and copying each entity it
 * meets. Each copy is linked to the copied experiment or to copied parents. Maps keyed by original
 * ids let later visits reuse an earlier copy, so a level or condition reached several times is
 * copied only once. The constructor runs the whole walk, and the copy and its parts are then read
 * through the data-provider getters.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;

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
	/**
	 * Only the first ratio parameter visited is copied, and that copy is linked to the ratio data
	 * copies made after it.
	 */
	private RatioParameter ratioParameter;

	private List<RatioData> ratioData = new ArrayList<RatioData>();
    private List<CalibrationParameter> calibrationParameter = new ArrayList<>();
    private Map<Long, Factor> factorsMap = new HashMap<Long, Factor>();
	private Map<Long, Level> levelsMap = new HashMap<Long, Level>();
	/**
	 * A TreeMap, so getConditions returns the copied conditions in ascending order of the original
	 * ids.
	 */
	private Map<Long, Condition> conditionsMap = new TreeMap<Long, Condition>();

	public ExperimentCopyVisitor(Experiment experiment, Session session) {
		// Reloads the original from the database before copying, so the copy reflects the stored
		// state.
		session.refresh(experiment);
		experiment.accept(this);
		// Parameter lists are attached only after the walk, once every parameter has been visited.
		// Ratio data is not attached here and stays available through getRatioData.
		this.experiment.setBackgroundParameters(bgParameters);
		this.experiment.setNormalizationParameters(normParameters);
        this.experiment.setCalibrationParameters(calibrationParameter);
        this.experiment.setRatioParameters(new ArrayList<>());
		this.experiment.getRatioParameters().add(ratioParameter);
	}


	@Override public void visit(Experiment experiment) {
		// Replaces the field with the copy. The other visits attach their copies to this field, so
		// this visit must run before them.
		this.experiment = experiment.createCopy();
	}

	@Override public void visit(Factor factor) {
		Factor copy = factor.createCopy();
		copy.setExperiment(experiment);
		experiment.getFactors().add(copy);
		factorsMap.put(factor.getId(), copy);
	}

	@Override public void visit(Level level) {
		// Memoized by original id, so a level shared by several conditions yields a single copy.
		Level copy = levelsMap.get(level.getId());
		if (copy == null) {
			copy = level.createCopy();
			// The level's factor must already have been visited, because its copy is looked up
			// among the copied factors by the original factor id.
			Factor factor = factorsMap.get(level.getFactor().getId());
			factor.getLevels().add(copy);
			copy.setFactor(factor);
			levelsMap.put(level.getId(), copy);
		}
	}

	@Override public void visit(Condition condition) {
		Condition copy = conditionsMap.get(condition.getId());
		if (copy == null) {
			copy = condition.createCopy();

			final List<Level> levels = condition.getLevels();
			// Each level goes through getLevel, so a level not yet visited is copied here on
			// demand and reused afterwards.
			for (final Level oldLevel : levels) {
				final Level level = getLevel(oldLevel);
				copy.getLevels().add(level);
			}

			conditionsMap.put(condition.getId(), copy);
		}
	}

    @Override
    public void visit(NormalizationParameter parameter) {
        NormalizationParameter copy = parameter.createCopy();
        copy.setExperiment(experiment);
        normParameters.add(copy);
    }

    @Override
    public void visit(BackgroundParameter parameter) {
        BackgroundParameter copy = parameter.createCopy();
        copy.setExperiment(experiment);
        bgParameters.add(copy);
    }

    @Override
    public void visit(CalibrationParameter parameter) {
        final CalibrationParameter copy = parameter.createCopy();
        copy.setExperiment(experiment);
        calibrationParameter.add(copy);
    }

    @Override
    public void visit(RatioParameter parameter) {
        // Later ratio parameters are ignored.
        if (ratioParameter == null) {
            RatioParameter copy = parameter.createCopy();
            copy.setExperiment(experiment);
            ratioParameter = copy;
        }
    }

    @Override
    public void visit(RatioData data) {
        RatioData copy = data.createCopy();
        Condition condition = getCondition(data.getCondition());
        Condition baselineCondition = getCondition(data.getBaselineCondition());
        copy.setCondition(condition);
        copy.setBaselineCondition(baselineCondition);
        // Uses whichever ratio parameter copy exists at this point in the walk.
        copy.setRatioParameter(ratioParameter);
        ratioData.add(copy);
    }

    /**
     * Visits the condition, which does nothing if it is already copied, and returns its copy, so
     * callers get a copy whatever the walk order.
     */
    private Condition getCondition(Condition condition) {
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
	public List<CalibrationParameter> getCalibrationParameters() {
		return calibrationParameter;
	}
}
