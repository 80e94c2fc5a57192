/*
 * Holds the wizard state for a merged experiment: the source experiments, the sorted Sample IDs,
 * one lane sample per ID, and the scaling flag. When the copied experiment is a merged one, the
 * constructor restores these from it so the merge page can show earlier choices.
 * setNormalizedDataList also groups rows by their experiment. Codesets and factor values are taken
 * from the source experiments, and the factor values are mapped onto the merged lane samples.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ConditionUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedExperimentDesignModel extends ExperimentDesignModel {

	//inplace of available samples
	private List<LaneSample> laneSamples;

	/**
	 * Rebuilt from scratch on each setNormalizedDataList call.
	 */
	private Map<Experiment, List<NormalizedData>> experimentToNormalizedDataMap;

	//from where we merge
	private List<Experiment> experiments;
	private List<String> sampleNames; //sorted in the ascending order
	/**
	 * Starts true; the merge page sets it by comparing the newly entered IDs with sampleNames.
	 */
	private boolean needToCreateNewEntities = true;
	private boolean doScaling = false;
	/**
	 * True only when the constructor took the scaling flag from a merged experiment being copied.
	 */
	private boolean doScalingWasSetFromCopy = false;

	public MergedExperimentDesignModel(ExperimentWizard wizard,
			Application application, Experiment copiedExperiment, boolean copy) {
		super(wizard, application, copiedExperiment, copy);

		//save Sample Names after copied experiment
		if (ExperimentUtil.isMerged(copiedExperiment)) {
			doScaling = copiedExperiment.isDoScalingEnabled();
			doScalingWasSetFromCopy = true;

			//set experiments to model
			List<Experiment> mergedExperiments = ExperimentUtil.getMergedExperiments(copiedExperiment);
			setExperiments(mergedExperiments);

			List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(copiedExperiment);
			setMergedNormalizedDataList(normalizedDataList);

			// Keeps the lane sample of the first row seen for each distinct name, in data order.
			List<LaneSample> laneSamples = new ArrayList<>();

			sampleNames = new ArrayList<>();
			for (NormalizedData normalizedData : normalizedDataList) {
				String sampleName = normalizedData.getSampleName();
				if (sampleName != null && !sampleNames.contains(sampleName)) {
					laneSamples.add(normalizedData.getLane());
					sampleNames.add(sampleName);
				}
			}

			this.setLaneSamples(laneSamples);
			//we need to sort because in getUniqueSampleNames we get sample names in the ascending order
			Collections.sort(sampleNames);
		}
	}

	public List<Experiment> getExperiments() {
		return experiments;
	}

	public void setExperiments(List<Experiment> experiments) {
		this.experiments = experiments;
	}

	public void setNormalizedDataList(List<NormalizedData> normalizedDataList) {
		super.setNormalizedDataList(normalizedDataList);

		// Groups rows by experiment, creating each list on first use. Example: rows r1(E1),
		// r2(E2), r3(E1) give E1 mapped to r1, r3 and E2 mapped to r2.
		experimentToNormalizedDataMap = new HashMap<>();
		for (NormalizedData normalizedData : normalizedDataList) {
			List<NormalizedData> dataList = experimentToNormalizedDataMap.get(normalizedData.getExperiment());
			if (dataList == null) {
				//lazy initialization
				List<NormalizedData> list = new ArrayList<>();
				list.add(normalizedData);
				experimentToNormalizedDataMap.put(normalizedData.getExperiment(), list);
			}else{
				dataList.add(normalizedData);
			}
		}
	}

	public List<Codeset> getCodesets() {
		// The superclass constructor calls this before experiments is set, so it falls back to the
		// superclass then. Later it joins all source codesets in order, keeping any duplicates.
		if (experiments == null || experiments.isEmpty()) {
			//in case when creating new experiment (not opening existing) we call this method from superclass
			//we need this because model is inited in superclass constructor (only after call to experiments are filled)
			return super.getCodesets();
		}else{
			List<Codeset> codesets = new ArrayList<>();
			for (Experiment experiment : experiments) {
				codesets.addAll(experiment.getCodesets());
			}
			return codesets;
		}
	}

	public List<LaneSample> getLaneSamples() {
		return laneSamples;
	}

	/**
	 * Collects the factors of every source experiment and keeps those whose default flag is false;
	 * experiments must be set first.
	 */
	public List<Factor> getExternalFactors() {
		List<Factor> factors = new ArrayList<>();
		for (Experiment experiment : experiments) {
			factors.addAll(experiment.getFactors());
		}
		return FactorUtil.getFactorsByDefaultFlag(factors, false);
	}

	/**
	 * Builds one array per external factor with one slot per lane sample, prefilled with the
	 * type's default. A lane sample with no merged sources uses its own treatment group; otherwise
	 * each source writes the same slot, so the last source with a level for that factor wins.
	 * Example: sources with levels "low" then "high" give "high".
	 */
	public List<Object[]> getExternalFactorValues() {
		List<Object[]> factorValues = new ArrayList<>();
		for (Factor factor : getExternalFactors()) {
			Object[] values = new Object[laneSamples.size()];

			FactorType factorType = factor.getFactorType();
			FactorUtil.fillDefaultFactorValues(factorType, values);

			for (int j=0; j<laneSamples.size(); j++) {
				LaneSample laneSample = laneSamples.get(j);
				if (laneSample.getMergedLaneSamples().isEmpty()) {
					setLevelValueInPosition(laneSample, factor, values, j);
				}else{
					for (LaneSample mergedLaneSamples : laneSample.getMergedLaneSamples()) {
						setLevelValueInPosition(mergedLaneSamples, factor, values, j);
					}
				}
			}

			factorValues.add(values);
		}

		return factorValues;
	}

	/**
	 * Writes only when the treatment group has a level for this factor, matched by factor id; the
	 * level name is cast to the factor's type.
	 */
	private void setLevelValueInPosition(LaneSample laneSample, Factor factor, Object[] values, int index) {
		Condition treatmentGroup = laneSample.getTreatmentGroup();
		if (treatmentGroup != null){
			List<Level> levels = ConditionUtil.getLevels(treatmentGroup);
			for (Level level : levels) {
				if (level.getFactor().getId() == factor.getId()) {
					values[index] = FactorUtil.getCastedFactorValue(factor.getFactorType(), level.getLevelName());
				}
			}
		}
	}

	public void setLaneSamples(List<LaneSample> laneSamples) {
		this.laneSamples = laneSamples;
		// Pushes each new list to the service, so every call has that side effect as well as
		// setting the field.
		edService.rewriteExperimentLaneSamples(laneSamples);
	}

	public List<String> getSampleNames() {
		return sampleNames;
	}

	public void setSampleNames(List<String> namesOfSelectedRows) {
		this.sampleNames = namesOfSelectedRows;
	}

	public Map<Experiment, List<NormalizedData>> getExperimentToNormalizedDataMap() {
		return experimentToNormalizedDataMap;
	}

	public boolean isNeedToCreateNewEntities() {
		return needToCreateNewEntities;
	}

	public void setNeedToCreateNewEntities(boolean needToCreateNewEntities) {
		this.needToCreateNewEntities = needToCreateNewEntities;
	}

	public boolean isDoScaling() {
		return doScaling;
	}

	public void setDoScaling(boolean doScaling) {
		this.doScaling = doScaling;
	}

	public boolean isDoScalingWasSetFromCopy() {
		return doScalingWasSetFromCopy;
	}
}
