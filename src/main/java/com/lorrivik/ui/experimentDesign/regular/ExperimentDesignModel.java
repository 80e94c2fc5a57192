/*
 * Wraps an ExperimentDesignService and lets the wizard pages reach the experiment's data through
 * it: codesets, lanes and lane samples, factors, background, normalization, calibration and ratio
 * parameters, and normalized and ratio data. Most methods pass straight through to the service.
 * The constructor gets the service from the application's service factory for the given experiment
 * and, when asked, copies the experiment before any getter runs. Only two pieces of state live
 * here rather than in the service: a map of extra lane-sample lists and a lot-to-lot calibration
 * flag. A few methods add logic of their own: setLanes flattens lanes into samples, getFactors can
 * fall back to defaults, and getRatioParameter creates and stores a default on first use.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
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
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExperimentDesignModel {

    private final static Logger LOGGER = Logger.getLogger(ExperimentDesignModel.class);

    /**
     * Extra lane-sample lists, keyed by strings the caller chooses. No method here hands them to
     * the service, so saveData does not include them.
     */
    private final Map<String, List<LaneSample>> additionalLaneSamplesMap = new HashMap<String, List<LaneSample>>();

    protected Application application;

    protected ExperimentWizard wizard;

    protected ExperimentDesignService edService;

    /**
     * Starts false and changes only through its setter. Nothing else in this class reads it.
     */
    protected boolean lotToLotCalibrationAvailable = false;

    /**
     * Uses the given experiment as is, without copying.
     */
    public ExperimentDesignModel(ExperimentWizard wizard, Application application, Experiment originalExperiment) {
        this(wizard, application, originalExperiment, false);
    }

    /**
     * Every getter below reads from the service created here, so replacing it through setEdService
     * changes the whole data source. With copy set, copyExperiment runs before any other call
     * reaches the service.
     */
    public ExperimentDesignModel(ExperimentWizard wizard, Application application, Experiment originalExperiment, boolean copy) {

        this.wizard = wizard;
        this.application = application;
        this.edService = application.getServiceFactory().createExperimentDesignService(originalExperiment);
        if (copy) {
            edService.copyExperiment();
        }
    }

    public Experiment getExperiment() {
        return edService.getExperiment();
    }

    public List<Codeset> getCodesets() {
        return edService.getCodesets();
    }

    /**
     * Returns the first codeset in the service's order. It throws a RuntimeException rather than
     * returning null when the list is empty, so callers need at least one codeset set.
     */
    public Codeset getSingleCodeset() {

        List<Codeset> codesets = getCodesets();

        if (!codesets.isEmpty()) {
            return codesets.get(0);
        }

        throw new RuntimeException("There are no codesets");
    }

    /**
     * Worked out from the current experiment on each call, not cached.
     */
    public List<AnalyteType> getAnalyteTypes() {
        return ExperimentUtil.getAnalyteTypes(getExperiment());
    }

    public void setCodesets(List<Codeset> codesets) {
        edService.setCodesets(codesets);
    }

    public List<Lane> getLanes() {
        return edService.getExperimentLanes();
    }

    /**
     * Lanes are not stored themselves. Their samples are joined in lane order and the flat list
     * replaces the service's samples, so two lanes holding 2 and 3 samples give a 5-element list.
     * Elapsed time is logged at info level.
     */
    public void setLanes(List<Lane> lanes) {
        long start = System.currentTimeMillis();
        List<LaneSample> samples = new ArrayList<LaneSample>();
        for (Lane lane : lanes) {
            samples.addAll(lane.getLaneSamples());
        }
        edService.setExperimentLaneSamples(samples);
        LOGGER.info(TimeMeasuringUtil.measureAndGet("setLanes(List<Lane> lanes)", start));
    }

    public List<LaneSample> getLaneSamples() {
        return edService.getExperimentLaneSamples();
    }

    /**
     * Never returns null. A missing key, or one mapped to null, yields a fresh empty list that is
     * not put in the map, so adding to it is lost unless it is passed to setAdditionalLaneSamples.
     */
    public List<LaneSample> getAdditionalLaneSamples(String key) {
        return additionalLaneSamplesMap.get(key) == null ? new ArrayList<LaneSample>() : additionalLaneSamplesMap.get(key);
    }

    /**
     * Replaces any earlier list for the key and keeps the given list by reference.
     */
    public void setAdditionalLaneSamples(List<LaneSample> laneSamples, String key) {
        additionalLaneSamplesMap.put(key, laneSamples);
    }

    /**
     * Defaults are used only when the stored list is empty and the flag is true. They are returned
     * but not written back to the service.
     */
    public List<Factor> getFactors(boolean showDefaultIfEmpty) {
        List<Factor> factors = edService.getFactors();
        if (factors.size() == 0 && showDefaultIfEmpty) {
            factors = edService.getDefaultFactors();
        }
        return factors;
    }

    /**
     * Factors and their value rows go to the service in a single call so the two stay paired.
     */
    public void setFactors(List<Factor> factors, List<Object[]> factorValues) {
        edService.setFactorsAndValues(factors, factorValues);
    }

    public List<Object[]> getFactorValues() {
        return edService.getFactorValues();
    }

    public List<BackgroundParameter> getBackgroundParameters() {
        return edService.getBackgroundParameters();
    }

    public void setBackgroundParameters(List<BackgroundParameter> backgroundParameters) {
        edService.setBackgroundParameters(backgroundParameters);
    }

    public List<NormalizationParameter> getNormalizationParameters() {
        return edService.getNormalizationParameters();
    }

    /**
     * The application preferences are passed along with the analyte details and type. What they
     * affect is up to the service.
     */
    public NormalizationParameter getNormalizationParameter(AnalyteTypeDetails analyteTypeDetails, NormalizationType type) {
        return edService.getNormalizationParameter(analyteTypeDetails, type, application.getPreferences());
    }

    public void setNormalizationParameters(List<NormalizationParameter> parameters) {
        edService.setNormalizationParameters(parameters);
    }

    /**
     * Empties the list the service returns in place rather than setting a new one. This relies on
     * that list being the service's own mutable storage.
     */
    public void clearNormalizationParameters() {
        edService.getNormalizationParameters().clear();
    }

    public List<CalibrationParameter> getCalibrationParameters() {
        return edService.getCalibrationParameters();
    }

    /**
     * The three overloads look a parameter up by set index, by batch id, or by both. The matching
     * itself is done by the service.
     */
    public CalibrationParameter getCalibrationParameter(AnalyteType analyteType, int setIndex) {
        return edService.getCalibrationParameter(analyteType, setIndex);
    }

    public CalibrationParameter getCalibrationParameter(AnalyteType analyteType, String batchId) {
        return edService.getCalibrationParameter(analyteType, batchId);
    }

    public CalibrationParameter getCalibrationParameter(AnalyteType analyteType, int setIndex, String batchId) {
        return edService.getCalibrationParameter(analyteType, setIndex, batchId);
    }

    public void setCalibrationParameters(List<CalibrationParameter> calibrationParameters) {
        edService.setCalibrationParameters(calibrationParameters);
    }

    /**
     * Created lazily. If the service holds none, a new parameter is made, typed PARTITIONING when
     * the experiment is merged and otherwise left at its class default, then stored. Later calls
     * get that stored object, so the default is settled on the first call.
     */
    public RatioParameter getRatioParameter() {
        RatioParameter ratioParameter = edService.getRatioParameter();
        if (ratioParameter == null) {
            ratioParameter = new RatioParameter();
            if (ExperimentUtil.isMerged(getExperiment())) {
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

    /**
     * Works from the parameter passed in, not the one stored in the service, so the result can
     * differ from the stored settings.
     */
    public List<RatioData> getEmptyRatios(RatioParameter ratioParameter) {
        return edService.getEmptyRatios(ratioParameter);
    }

    /**
     * Saving is entirely the service's job; the monitor is passed through unchanged.
     */
    public void saveData(ProgressMonitor monitor) {
        edService.save(monitor);
    }

    public void saveSelectedGenes(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter) {
        edService.saveSelectedGenes(analyteTypeDetails, parameter, application.getPreferences());
    }

    public List<Condition> getConditions() {
        return edService.getConditions();
    }

    /**
     * True only when the types derived from the current experiment include SNV.
     */
    public boolean containsSNVAnalyteType() {
        return getAnalyteTypes().contains(AnalyteType.SNV);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in
     * getAdditionalLaneSamples.
     */
    public Map<String, List<LaneSample>> getAdditionalLaneSamplesMap() {
        return additionalLaneSamplesMap;
    }

    public Application getApplication() {
        return application;
    }

    public ExperimentWizard getWizard() {
        return wizard;
    }

    public ExperimentDesignService getEdService() {
        return edService;
    }

    public boolean isLotToLotCalibrationAvailable() {
        return lotToLotCalibrationAvailable;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setWizard(ExperimentWizard wizard) {
        this.wizard = wizard;
    }

    public void setEdService(ExperimentDesignService edService) {
        this.edService = edService;
    }

    public void setLotToLotCalibrationAvailable(boolean lotToLotCalibrationAvailable) {
        this.lotToLotCalibrationAvailable = lotToLotCalibrationAvailable;
    }
}
