/*
 * Read access to an experiment and the design parts around it: conditions, parameter lists, one
 * ratio parameter and ratio data. ExperimentCopyVisitor implements it to hand out the copies it
 * builds.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;

import java.util.Collection;
import java.util.List;

public interface ExperimentDesignDataProvider {

	public Experiment getExperiment() ;

	/**
	 * Declared as a plain Collection, so callers must not rely on indexed access.
	 */
	public Collection<Condition> getConditions();

	public List<NormalizationParameter> getNormalizationParameters();

	public List<CalibrationParameter> getCalibrationParameters();

	public List<BackgroundParameter> getBackgroundParameters();

	RatioParameter getRatioParameter();

	List<RatioData> getRatioData();
}
