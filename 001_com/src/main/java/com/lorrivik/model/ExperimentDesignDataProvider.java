/*
 * Gives read access to an experiment's design: its conditions, normalization, subset and
 * background parameters, ratio parameter and ratio data.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;

import java.util.Collection;
import java.util.List;

public interface ExperimentDesignDataProvider {

    Experiment getExperiment();
    Collection<Condition> getConditions();
    List<NormalizationParameter> getNormalizationParameters();
    List<SubcodeNormalizationParameter> getSubsetParameters();
    List<BackgroundParameter> getBackgroundParameters();
    RatioParameter getRatioParameter();
    List<RatioData> getRatioData();

}
