/*
 * Supplies the full design of one experiment in one place: its conditions, the normalization and
 * background parameter lists, the single ratio parameter and the ratio data rows, along with the
 * experiment itself.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;

import java.util.Collection;
import java.util.List;

public interface ExperimentDesignDataProvider {

    Experiment getExperiment();

    Collection<Condition> getConditions();

    List<NormalizationParameter> getNormalizationParameters();

    List<BackgroundParameter> getBackgroundParameters();

    RatioParameter getRatioParameter();

    List<RatioData> getRatioData();

}
