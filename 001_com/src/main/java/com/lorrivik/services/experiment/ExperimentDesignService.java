/*
 * Declares the state and operations of one experiment design. It holds a current experiment, since
 * getExperiment takes no argument, together with its codesets, lanes, lane samples, factors and
 * factor values, conditions, parameters, and normalized and ratio data. It also offers save and
 * build steps that report through a ProgressMonitor, and lookups of codeset records by subcode. It
 * extends ExperimentDesignDataProvider and redeclares five of that interface's getters.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.BackgroundParameter;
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

    void copyExperiment();

    void refreshExperiment();

    List<Codeset> getCodeset();

    void setCodeset(List<Codeset> codeset);

    List<Lane> getExperimentLanes();

    List<LaneSample> getExperimentLaneSamples();

    void rewriteExperimentLaneSamples(List<LaneSample> laneSamples);

    void setExperimentLaneSamples(List<LaneSample> laneSamples);

    List<Factor> getFactors();

    List<Factor> getDefaultFactors();

    /**
     * Factors and their values are passed together, with the values as rows of Object arrays,
     * matching what getFactorValues returns.
     */
    void setFactorsAndValues(List<Factor> factors, List<Object[]> factorValues);

    void setBackgroundParameters(List<BackgroundParameter> backgroundParameter);

    @Override
    List<BackgroundParameter> getBackgroundParameters();

    void setNormalizationParameters(List<NormalizationParameter> normalizationParameter);

    @Override
    List<NormalizationParameter> getNormalizationParameters();

    List<Condition> getConditions();

    List<Object[]> getFactorValues();

    void save(ProgressMonitor subMonitor);

    void build(ProgressMonitor subMonitor);

    int getNumberOfSets();

    List<CodesetRecord> getDefaultSelectedControls(int subcode);

    /**
     * Unlike the other control lookups, this one is keyed by a codeset id rather than a subcode.
     */
    List<CodesetRecord> getPositiveControls(long codesetID);

    List<CodesetRecord> getHousekeepingControls(int subcode);

    List<CodesetRecord> getInvariantControls(int subcode);

    List<CodesetRecord> getNegControls(int subcode);

    List<CodesetRecord> getEndogenous(int subcode);

    List<CodesetRecord> getSpikeIn(int subcode);

    List<CodesetRecord> getLigation(int subcode);

    List<CodesetRecord> getAllProtein(int subcode);

    List<CodesetRecord> getProtein(int subcode);

    List<CodesetRecord> getProteinNegControls(int subcode);

    List<CodesetRecord> getProteinCellNormControls(int subcode);

    List<CodesetRecord> getGeneProtein(int subcode);

    List<CodesetRecord> getTop100(int subcode);

    List<CodesetRecord> getAllRecords();

    List<CodesetRecord> getRecordsForNormalization(int subcode);

    void setRatioParameter(RatioParameter ratioParameter);

    @Override
    RatioParameter getRatioParameter();

    List<NormalizedData> getNormalizedDataList();

    void setNormalizedDataList(List<NormalizedData> normalizedDataList);

    List<NormalizedData> getMergedNormalizedDataList();

    void setMergedNormalizedDataList(List<NormalizedData> normalizedDataList);

    @Override
    List<RatioData> getRatioData();

    /**
     * Takes the ratio parameter explicitly instead of reading the one held by setRatioParameter.
     */
    List<RatioData> getEmptyRatios(RatioParameter ratioParameterDataHolder);

    void saveSelectedGenes(Preferences node);

    /**
     * Overloads getNormalizationParameters: given a type, an id and a Preferences node, it returns
     * one parameter instead of the whole list.
     */
    NormalizationParameter getNormalizationParameters(NormalizationType normalizationType, long id, Preferences node);

    int getBaseSubcode();

    void setBaseSubcode(int selectedSubcode);

    List<LaneSample> getSubcodeSamples(int selectedSubcode);

    List<LaneSample> getReferenceSamples(int selectedSubcode);

    /**
     * Reference samples are stored per base subcode, which getReferenceSamples reads back with a
     * subcode argument.
     */
    void setReferenceSamples(int baseSubcode, List<LaneSample> referenceSamples);

    /**
     * The flag is a boxed Boolean, so it can hold null as well as true or false.
     */
    Boolean isEnableSubcodeParameter();

    void setEnableSubcodeParameter(Boolean enableSubcodeParameter);

    /**
     * Takes a float threshold as its only input.
     */
    ExpressedGenesContainer getExpressedGenesContainer(float pThreshold);
}
