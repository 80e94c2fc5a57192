/*
 * Holds the editing state for designing one experiment: its codesets, lanes and lane samples,
 * factors and their values, and its background, normalization, calibration and ratio parameters,
 * along with normalized and ratio data. The getters marked @Override come from
 * ExperimentDesignDataProvider, so this object can be passed to code that only reads those
 * settings. save and build both report their progress through a ProgressMonitor.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.ProgressMonitor;

import java.util.List;
import java.util.prefs.Preferences;

public interface ExperimentDesignService extends ExperimentDesignDataProvider {

    @Override
    Experiment getExperiment();

    /**
     * Takes no arguments and returns nothing, so it works only on the experiment this service
     * already holds.
     */
    void copyExperiment();

    List<Codeset> getCodesets();

    void setCodesets(List<Codeset> codesets);

    List<Lane> getExperimentLanes();

    List<LaneSample> getExperimentLaneSamples();

    /**
     * Has the same signature as setExperimentLaneSamples; any difference between the two lies in
     * the implementation.
     */
    void rewriteExperimentLaneSamples(List<LaneSample> laneSamples);

    void setExperimentLaneSamples(List<LaneSample> laneSamples);

    List<Factor> getFactors();

    List<Factor> getDefaultFactors();

    /**
     * Factors and their values are passed in one call, with the values as a list of untyped Object
     * arrays.
     */
    void setFactorsAndValues(List<Factor> factors, List<Object[]> factorValues);

    void setBackgroundParameters(List<BackgroundParameter> backgroundParameters);

    @Override
    List<BackgroundParameter> getBackgroundParameters();

    void setNormalizationParameters(List<NormalizationParameter> normalizationParameters);

    @Override
    List<NormalizationParameter> getNormalizationParameters();

    void setCalibrationParameters(List<CalibrationParameter> calibrationParameters);

    @Override
    List<CalibrationParameter> getCalibrationParameters();

    @Override
    List<Condition> getConditions();

    /**
     * Returns the values in the same List of Object[] form that setFactorsAndValues accepts.
     */
    List<Object[]> getFactorValues();

    void save(ProgressMonitor progressMonitor);

    void build(ProgressMonitor progressMonitor);

    List<CodesetRecord> getDefaultSelectedControls(AnalyteTypeDetails analyteTypeDetails);

    List<CodesetRecord> getCodesetRecordsForContentNormalization(AnalyteTypeDetails analyteTypeDetails);

    void setRatioParameter(RatioParameter ratioParameter);

    @Override
    RatioParameter getRatioParameter();

    /**
     * The normalized data list and the merged normalized data list are held apart, each with its
     * own getter and setter.
     */
    List<NormalizedData> getNormalizedDataList();

    void setNormalizedDataList(List<NormalizedData> normalizedDataList);

    List<NormalizedData> getMergedNormalizedDataList();

    void setMergedNormalizedDataList(List<NormalizedData> mergedNormalizedDataList);

    @Override
    List<RatioData> getRatioData();

    /**
     * Builds ratio entries from the RatioParameter it is given, while getRatioData takes no
     * parameter and returns the data already held.
     */
    List<RatioData> getEmptyRatios(RatioParameter ratioParameter);

    /**
     * Receives a java.util.prefs.Preferences node along with the analyte details and the
     * normalization parameter.
     */
    void saveSelectedGenes(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter normalizationParameter,Preferences preferences);

    /**
     * Takes the same kind of Preferences node as saveSelectedGenes, along with the analyte details
     * and a NormalizationType.
     */
    NormalizationParameter getNormalizationParameter(AnalyteTypeDetails analyteTypeDetails, NormalizationType normalizationType,Preferences preferences);

    /**
     * Finds a calibration parameter for an analyte type by index here, by name in the next
     * overload, and by both in the third.
     */
    CalibrationParameter getCalibrationParameter(AnalyteType analyteType, int index);

    CalibrationParameter getCalibrationParameter(AnalyteType analyteType, String name);

    CalibrationParameter getCalibrationParameter(AnalyteType analyteType, int index, String name);
}
