/*
 * Wraps an experiment design service for the experiment wizard, exposing the experiment, codeset,
 * lanes, factors and normalization, background and ratio parameters that the wizard pages read and
 * edit. Most methods forward straight to the service, and the rest add defaults on top of it.
 * Normalization and background parameters are looked up per set. When one is missing, it is built
 * with defaults from the codeset's control records and stored back through the service, so pages
 * can ask for it without creating it first. Changing the codeset clears both parameter lists, and
 * saveData hands everything to the service's save.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.ui.Application;

import java.util.ArrayList;
import java.util.List;

public class ExperimentDesignModel {

	// framework
	private final Application application;
	private final ExperimentWizard wizard;
	/**
	 * Holds all experiment state: every getter and setter here reads or writes through it, and the
	 * model keeps no data fields of its own besides the application and wizard.
	 */
	private final ExperimentDesignService edService;
	
	public ExperimentDesignModel(ExperimentWizard wizard, Application application, Experiment experiment) {
		this(wizard, application, experiment, false);	
	}

	/**
	 * When copy is true, the service copies the experiment right after it is created, before any
	 * page reads from it; the three-argument constructor passes false.
	 */
	public ExperimentDesignModel(ExperimentWizard wizard, Application application, Experiment experiment, boolean copy) {
		this.wizard = wizard;
		this.application = application;
		edService = application.getServiceFactory().createExperimentDesignService(experiment);
		if (copy) { 
			edService.copyExperiment();
		}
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
	
	public Codeset getCodeset() {
		return edService.getCodeset();
	}

	/**
	 * Both parameter lists are emptied because their records come from the old codeset; the
	 * per-set getters below then rebuild defaults from the new codeset when asked.
	 */
	public void setCodeset(Codeset codeset) {
		edService.setCodeset(codeset);
		edService.setNormalizationParameters(new ArrayList<NormalizationParameter>());
		edService.setBackgroundParameters(new ArrayList<BackgroundParameter>());
	}
	
	public java.util.List<Lane> getLanes() {
		return edService.getExperimentLanes();
	}

	public void setLanes(List<Lane> lanes) {
		edService.setExperimentLanes(lanes);
	}
	
	/**
	 * With no stored factors and showDefaultIfEmpty set, returns the service's default factors
	 * without storing them, so the experiment keeps an empty factor list until setFactors is
	 * called.
	 */
	public List<Factor> getFactors(boolean showDefaultIfEmpty) {
		List<Factor> factors = edService.getFactors();
		if (factors.size() == 0 && showDefaultIfEmpty) {
			factors = edService.getDefaultFactors();
		}
		return factors;
	}
	
	public void setFactors(java.util.List<Factor> factors, java.util.List<Object[]> factorValues) {
		edService.setFactorsAndValues(factors, factorValues);
	}
	
	public List<Object[]> getFactorValues() {
		return edService.getFactorValues();
	}

	public void setNormalizationParameters(java.util.List<NormalizationParameter> parameters) {
		edService.setNormalizationParameters(parameters);
	}
	
	public List<NormalizationParameter> getNormalizationParameters() {
		return edService.getNormalizationParameters();
	}
	
	/**
	 * Returns the stored parameter that matches both type and set number; only when none matches
	 * does it build a default for the current codeset and append it.
	 */
	public NormalizationParameter getNormalizationParameter(NormalizationType type, int setIndex) {
		List<NormalizationParameter> normalizationParameters = getNormalizationParameters();
		for (NormalizationParameter parameter : normalizationParameters) {
			if (parameter.getNormalizationType() == type && parameter.getSetNumber() == setIndex) {
				return parameter;
			}
		}

		// Example of the defaults: a GX codeset with POSITIVE and set 0 gets the set's positive
		// controls, the range 0.3 to 3.0 and a geometric mean; miRNA with POSITIVE gets the same
		// records and range but is disabled, and takes its geometric mean from the block after the
		// branches.
		NormalizationParameter parameter = new NormalizationParameter();
		parameter.setNormalizationType(type);
		parameter.setSetNumber(setIndex);

		// Defaults depend on the codeset type; a type other than POSITIVE or CONTENT gets only its
		// type and set number, plus a geometric mean for miRNA or for miRGE set 1.
		CodesetType codesetType = getCodeset().getCodesetType();

		// =============================
		// positive
		// =============================
		if (type == NormalizationType.POSITIVE) {
			parameter.getCodesetRecords().clear();
			parameter.getCodesetRecords().addAll(getPositiveControls(setIndex));
			parameter.setNormRangeMin(0.3);
			parameter.setNormRangeMax(3.0);
			// && binds tighter than ||, so miRGE qualifies here only for set 0; miRGE set 1 gets
			// its geometric mean from the shared block below instead.
			if (codesetType == CodesetType.GX ||
				codesetType == CodesetType.Other ||
				codesetType == CodesetType.miRGE && setIndex == 0) {
				parameter.setMeanType(MeanType.GeometricMean);
			}
			if (codesetType == CodesetType.CNV ||
				codesetType == CodesetType.miRNA) {
				parameter.setEnabled(false);
			}
		}
		// =============================
		// content
		// =============================
		else if (type == NormalizationType.CONTENT) {
			// CONTENT starts from the service's default selected controls with the wider range 0.1
			// to 10.0; the housekeeping option is set only for miRNA and Other, and other codeset
			// types keep the entity's default.
			parameter.getCodesetRecords().clear();
			parameter.getCodesetRecords().addAll(getDefaultSelectedControls(setIndex));
			parameter.setNormRangeMin(0.1);
			parameter.setNormRangeMax(10.0);
			if (codesetType == CodesetType.miRNA) {
				parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Top100);
			}
			else if (codesetType == CodesetType.Other) {
				parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Housekeeping);
			}
			if (codesetType == CodesetType.miRGE && setIndex == 1) {
				parameter.setEnabled(false);
			}
			if (codesetType == CodesetType.GX) {
				parameter.setMeanType(MeanType.GeometricMean);
			}
		}
		// =============================
		
		if (codesetType == CodesetType.miRNA || 
			codesetType == CodesetType.miRGE && setIndex == 1) {
			parameter.setMeanType(MeanType.GeometricMean);
		}
		
		// The new entry is appended to a copy, and the copy is handed to the service, so the list
		// the service returned is not modified in place here.
		java.util.List<NormalizationParameter> parameters = 
				new ArrayList<NormalizationParameter>(normalizationParameters);
		parameters.add(parameter);
		setNormalizationParameters(parameters);
		return parameter;
	}
	
	/**
	 * Uses the same lookup-or-create rule as for normalization, keyed only on set number; a new
	 * parameter starts with every negative control of the set selected.
	 */
	public BackgroundParameter getBackgroundParameter(int setIndex) {
		List<BackgroundParameter> backgroundParameters = getBackgroundParameters();
		for (BackgroundParameter parameter : backgroundParameters) {
			if (setIndex == parameter.getSetNumber()) {
				return parameter;
			}
		}
		
		BackgroundParameter parameter = new BackgroundParameter();
		parameter.setSetNumber(setIndex);
		parameter.getCodesetRecords().addAll(getNegativeControls(setIndex));

		List<BackgroundParameter> parameters = new ArrayList<BackgroundParameter>(backgroundParameters);
		parameters.add(parameter);
		setBackgroundParameters(parameters);
		return parameter;
	}

	public List<BackgroundParameter> getBackgroundParameters() {
		return edService.getBackgroundParameters();
	}

	public void setBackgroundParameters(List<BackgroundParameter> parameter) {
		edService.setBackgroundParameters(parameter);
	}
	
	public int getNumberOfSets() {
		return edService.getNumberOfSets();
	}
	
	public List<CodesetRecord> getDefaultSelectedControls(Integer setIndex) {
		return edService.getDefaultSelectedControls(setIndex);
	}
	
	public List<CodesetRecord> getPositiveControls(Integer setIndex) {
		return edService.getPositiveControls(setIndex);
	}
	
	public List<CodesetRecord> getHousekeepingControls(Integer setIndex) {
		return edService.getHousekeepingControls(setIndex);
	}

	public List<CodesetRecord> getTop100Genes(Integer setIndex) {
		return edService.getTop100(setIndex);
	}

	public List<CodesetRecord> getRecordsForNormalization(Integer setIndex) {
		return edService.getRecordsForNormalization(setIndex);
	}

	public List<CodesetRecord> getNegativeControls(int setIndex) {
		return edService.getNegControls(setIndex);
	}

	/**
	 * Creates and stores an empty ratio parameter on first access, so callers never receive null.
	 */
	public RatioParameter getRatioParameter() {
		RatioParameter ratioParameter = edService.getRatioParameter();
		if (ratioParameter == null) {
			ratioParameter = new RatioParameter();
			edService.setRatioParameter(ratioParameter);
		}
		return ratioParameter;
	}
	
	public void setRatioParameter(RatioParameter ratioParameter) {
		edService.setRatioParameter(ratioParameter);
	}
	
	public List<RatioData> getRatioData() {
		return edService.getRatioData();
	}

	public List<RatioData> getEmptyRatios(RatioParameter ratioParameter) {
		return edService.getEmptyRatios(ratioParameter);
	}
	
	/**
	 * Persists through the service and reports progress to the given monitor.
	 */
	public void saveData(ProgressMonitor monitor) {
		edService.save(monitor);
	}

}
