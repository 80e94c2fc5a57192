/*
 * Declares the editing state for a single experiment's design: its codeset, lanes, factors with
 * their values, and background, normalization and ratio parameters. It also offers control and
 * record lists per codeset set. Several getters are declared again from
 * ExperimentDesignDataProvider, so they can be used through that narrower type.
 * save(ProgressMonitor) writes the changes.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.ProgressMonitor;

import java.util.List;

/**
 * Service for Experiment Design controller.
 */
public interface ExperimentDesignService extends ExperimentDesignDataProvider {
    /**
     * Declared again from ExperimentDesignDataProvider with the same signature.
     */
    @Override
    Experiment getExperiment();

    /**
     * Make the current experiment as its copy.
     */
    void copyExperiment();

    /**
     * Refresh the current experiment instance.
     */
    void refreshExperiment();

    Codeset getCodeset();

    void setCodeset(Codeset codeset);

    /**
     * Return experiment lanes.
     */
    List<Lane> getExperimentLanes();

    void setExperimentLanes(List<Lane> lanes);

    /**
     * Return list of factors.
     */
    List<Factor> getFactors();

    List<Factor> getDefaultFactors();

    /**
     * Factors and their values are replaced in one call. getFactorValues returns the values in the
     * same Object[] list form.
     */
    void setFactorsAndValues(List<Factor> factors, List<Object[]> values);

    /**
     * Add Background parameters
     */
    void setBackgroundParameters(List<BackgroundParameter> backgroundParameters);

    /**
     * Return list of background parameters
     */
    @Override
    List<BackgroundParameter> getBackgroundParameters();

    /**
     * Add normalization parameter
     */
    void setNormalizationParameters(List<NormalizationParameter> normalizationParameters);

    /**
     * Return list of normalization parameters.
     */
    @Override
    List<NormalizationParameter> getNormalizationParameters();

    /**
     * Return conditions
     */
    List<Condition> getConditions();

    /**
     * Return factor values
     */
    List<Object[]> getFactorValues();

    /**
     * Save all changes.
     */
    void save(ProgressMonitor progressMonitor);

    /**
     * The control getters below each take a setIndex, and this count gives how many sets there
     * are.
     */
    int getNumberOfSets();

    /**
     * @return list of default selected controls
     */
    List<CodesetRecord> getDefaultSelectedControls(int setIndex);

    List<CodesetRecord> getPositiveControls(int setIndex);

    List<CodesetRecord> getHousekeepingControls(int setIndex);

    List<CodesetRecord> getInvariantControls(int setIndex);

    List<CodesetRecord> getNegControls(int setIndex);

    List<CodesetRecord> getEndogenous(int setIndex);

    List<CodesetRecord> getTop100(int setIndex);

    /**
     * Unlike the neighbouring getters, this one takes no setIndex.
     */
    List<CodesetRecord> getAllRecords();

    List<CodesetRecord> getRecordsForNormalization(int setIndex);

    /**
     * Stores the ratio parameter that getRatioParameter later returns through the provider
     * interface.
     */
    void setRatioParameter(RatioParameter ratioparameter);   

    @Override
    RatioParameter getRatioParameter();

    @Override
    List<RatioData> getRatioData();

    /**
     * Takes an explicit ratio parameter rather than using the one stored by setRatioParameter.
     */
    List<RatioData> getEmptyRatios(RatioParameter ratioParameter);

   
}
