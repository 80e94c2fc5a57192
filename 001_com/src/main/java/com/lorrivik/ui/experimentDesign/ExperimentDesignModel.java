/*
 * Wraps one ExperimentDesignService, created for a given experiment, and exposes it to the
 * experiment wizard pages. Almost every getter and setter forwards straight to that service, so
 * codesets, lane samples, factors, normalization, background and ratio parameters and the data
 * lists live in the service, not here. A few methods add logic of their own: collecting distinct
 * codeset types, flattening lanes into samples, falling back to default factors and creating a
 * ratio parameter on first read. reloadExperiment swaps in a new service, and every accessor reads
 * the current one at call time.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.RatioType;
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
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.experiment.ExpressedGenesContainer;
import com.lorrivik.ui.Application;

import java.util.ArrayList;
import java.util.List;

public class ExperimentDesignModel {

    protected Application application;
    protected ExperimentWizard wizard;
    /**
     * Replaced by reloadExperiment, so it is read afresh on every call rather than cached by the
     * accessors.
     */
    protected ExperimentDesignService edService;

    public ExperimentDesignModel(ExperimentWizard wizard, Application application, Experiment experiment) {
        this(wizard, application, experiment, false);
    }

    /**
     * The service is created for the passed experiment; when copy is true, copyExperiment runs
     * right after creation, before any page can read from the model.
     */
    public ExperimentDesignModel(ExperimentWizard wizard, Application application, Experiment experiment, boolean copy) {
        this.wizard = wizard;
        this.application = application;
        edService = application.getServiceFactory().createExperimentDesignService(experiment);
        if (copy) {
            edService.copyExperiment();
        }
    }

    /**
     * Builds a fresh Experiment that carries only the name, study, owner, protocol and description
     * of the current one, and creates a new service for it. Only the codesets are carried over, so
     * lanes, factors, parameters and data held by the old service are left behind with it.
     */
    public void reloadExperiment() {
        // Captured before edService is replaced below, because getExperiment reads whichever
        // service is current.
        Experiment old = getExperiment();
        Experiment newOne = new Experiment(old.getExperimentName(), old.getStudy());
        newOne.setOwner(old.getOwner());
        newOne.setProtocol(old.getProtocol());
        newOne.setDescription(old.getDescription());
        edService = application.getServiceFactory().createExperimentDesignService(newOne);
        edService.setCodeset(old.getCodeset());
    }

    public Application getApplication() {
        return application;
    }

    public ExperimentWizard getWizard() {
        return wizard;
    }

    public Experiment getExperiment() {
        return edService.getExperiment();
    }

    public List<Codeset> getCodeset() {
        return edService.getCodeset();
    }

    /**
     * Returns the distinct codeset types in order of first appearance; for example, codesets typed
     * A, B, A give [A, B]. An empty codeset list gives an empty list.
     */
    public List<CodesetType> getCodesetTypes() {
        List<Codeset> codesets = getCodeset();
        List<CodesetType> codesetTypes = new ArrayList<CodesetType>();
        for (Codeset codeset : codesets) {
            if (!codesetTypes.contains(codeset.getCodesetType())) {
                codesetTypes.add(codeset.getCodesetType());
            }
        }
        return codesetTypes;
    }

    public void setCodeset(List<Codeset> codeset) {
        edService.setCodeset(codeset);
    }

    public List<Lane> getLanes() {
        return edService.getExperimentLanes();
    }

    /**
     * Only the lane samples reach the service, flattened in lane order; for example, lanes holding
     * [s1, s2] and [s3] store [s1, s2, s3]. An empty lane list stores an empty sample list.
     */
    public void setLanes(List<Lane> lanes) {
        List<LaneSample> samples = new ArrayList<LaneSample>();
        for (Lane lane : lanes) {
            samples.addAll(lane.getLaneSamples());
        }
        edService.setExperimentLaneSamples(samples);
    }

    public List<LaneSample> getLaneSamples() {
        return edService.getExperimentLaneSamples();
    }

    /**
     * The defaults are used only when the stored list is empty and the flag is true; a non-empty
     * stored list is returned whatever the flag. The defaults are returned, not stored.
     */
    public List<Factor> getFactors(boolean showDefaultIfEmpty) {
        List<Factor> factors = edService.getFactors();
        if (factors.size() == 0 && showDefaultIfEmpty) {
            factors = edService.getDefaultFactors();
        }
        return factors;
    }

    /**
     * Factors and their value rows are handed over together in one call, so the service receives
     * both at once.
     */
    public void setFactors(List<Factor> factors, List<Object[]> factorValues) {
        edService.setFactorsAndValues(factors, factorValues);
    }

    public List<Object[]> getFactorValues() {
        return edService.getFactorValues();
    }

    public void setNormalizationParameters(List<NormalizationParameter> parameters) {
        edService.setNormalizationParameters(parameters);
    }

    /**
     * Application preferences are passed along with the type and set index, so the service can
     * take them into account when building the parameter.
     */
    public NormalizationParameter getNormalizationParameter(NormalizationType type, int setIndex) {
        return edService.getNormalizationParameters(type, setIndex, application.getPreferences());
    }

    public List<BackgroundParameter> getBackgroundParameters() {
        return edService.getBackgroundParameters();
    }

    public void setBackgroundParameters(List<BackgroundParameter> backgroundParameters) {
        edService.setBackgroundParameters(backgroundParameters);
    }

    public int getNumberOfSets() {
        return edService.getNumberOfSets();
    }

    public List<CodesetRecord> getPositiveControls(Integer index) {
        return edService.getPositiveControls(index);
    }

    public List<CodesetRecord> getHousekeepingControls(Integer index) {
        return edService.getHousekeepingControls(index);
    }

    public List<CodesetRecord> getTop100Genes(Integer index) {
        return edService.getTop100(index);
    }

    public List<CodesetRecord> getRecordsForNormalization(Integer index) {
        return edService.getRecordsForNormalization(index);
    }

    public List<CodesetRecord> getLigationRecords(Integer index) {
        return edService.getLigation(index);
    }

    public List<CodesetRecord> getNegativeControls(int index) {
        return edService.getNegControls(index);
    }

    public List<CodesetRecord> getProteinNegativeControls(int index) {
        return edService.getProteinNegControls(index);
    }

    public List<CodesetRecord> getProteinCellNormControls(int index) {
        return edService.getProteinCellNormControls(index);
    }

    /**
     * Lazily creates the parameter on first read and stores it in the service, so later calls
     * return that same object. A merged experiment starts with PARTITIONING; otherwise the type is
     * whatever a new RatioParameter holds.
     */
    public RatioParameter getRatioParameter() {
        RatioParameter ratioParameter = edService.getRatioParameter();
        if (ratioParameter == null) {
            ratioParameter = new RatioParameter();
            if (getExperiment().isMerged()) {
                ratioParameter.setRatioType(RatioType.PARTITIONING);
            }
            edService.setRatioParameter(ratioParameter);
        }
        return ratioParameter;
    }

    public void setRatioParameter(RatioParameter ratioParameter) {
        edService.setRatioParameter(ratioParameter);
    }

    public List<NormalizedData> getNormalizedDataList() {
        return edService.getNormalizedDataList();
    }

    public void setNormalizedDataList(List<NormalizedData> normalizedDataList) {
        edService.setNormalizedDataList(normalizedDataList);
    }

    public List<NormalizedData> getMergedNormalizedDataList() {
        return edService.getMergedNormalizedDataList();
    }

    public void setMergedNormalizedDataList(List<NormalizedData> mergedNormalizedDataList) {
        edService.setMergedNormalizedDataList(mergedNormalizedDataList);
    }

    public List<RatioData> getRatioData() {
        return edService.getRatioData();
    }

    public List<RatioData> getEmptyRatios(RatioParameter ratioParameter) {
        return edService.getEmptyRatios(ratioParameter);
    }

    /**
     * The monitor is passed through unchanged to the service's save.
     */
    public void saveData(ProgressMonitor monitor) {
        edService.save(monitor);
    }

    /**
     * Uses the application preferences, like getNormalizationParameter.
     */
    public void saveSelectedGenes() {
        edService.saveSelectedGenes(application.getPreferences());
    }

    public int getBaseSubcode() {

        return edService.getBaseSubcode();
    }

    public void setBaseSubcode(int baseSubcode) {

        edService.setBaseSubcode(baseSubcode);
    }

    public List<LaneSample> getSubcodeSamples(int subcodeIndex) {

        return edService.getSubcodeSamples(subcodeIndex);
    }

    public List<LaneSample> getReferenceSamples(int subcodeIndex) {
        return edService.getReferenceSamples(subcodeIndex);
    }

    public void setReferenceSamples(int subcodeIndex, List<LaneSample> samples) {
        edService.setReferenceSamples(subcodeIndex, samples);
    }

    public Boolean isEnableSubcodeParameter() {
        return edService.isEnableSubcodeParameter();
    }

    public void setEnableSubcodeParameter(Boolean enableSubcodeParameter) {
        edService.setEnableSubcodeParameter(enableSubcodeParameter);
    }

    public List<Condition> getConditions() {
        return edService.getConditions();
    }

    public ExpressedGenesContainer getExpressedGenesContainer(float threshold) {
        return edService.getExpressedGenesContainer(threshold);
    }
}
