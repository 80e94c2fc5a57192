/*
 * Supplies the design of one legacy experiment for migration: the experiment, its conditions, the
 * normalization, background and ratio settings, and the ratio data. Only one ratio parameter is
 * returned, while normalization and background parameters come as lists.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.migration.entity.BackgroundParameterOld;
import com.lorrivik.model.migration.entity.ConditionOld;
import com.lorrivik.model.migration.entity.ExperimentOld;
import com.lorrivik.model.migration.entity.NormalizationParameterOld;
import com.lorrivik.model.migration.entity.RatioDataOld;
import com.lorrivik.model.migration.entity.RatioParameterOld;

import java.util.Collection;
import java.util.List;

/**
 * Provides access to all experiment design related
 * information.
 */
public interface ExperimentDesignDataProvider {

    ExperimentOld  getExperiment();
    Collection<ConditionOld> getConditions();

    List<NormalizationParameterOld> getNormalizationParameters();
    List<BackgroundParameterOld> getBackgroundParameters();
    RatioParameterOld getRatioParameter();

    List<RatioDataOld> getRatioData();
}
