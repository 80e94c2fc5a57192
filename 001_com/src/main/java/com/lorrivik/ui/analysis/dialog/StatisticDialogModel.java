/*
 * Holds the state behind the statistic plot dialogs: a data cube, the analysis, the current scale
 * type and the last computed histogram. Every query forwards these to an AnalysisService obtained
 * from the application's service factory. The constructor loads the experiment's factors and
 * computes a 10-bucket histogram, so histogram data is present right after construction. Changing
 * the scale type does not recompute anything; callers must call a calculateHistogramPlotData
 * overload again. The item list is built lazily from the cube's id column but is replaced by
 * getScatterPlotData.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.ScatterPlotData;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.LevelContainer;
import com.lorrivik.services.analysis.NumericPlotDataContainer;
import com.lorrivik.ui.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.impl.ArrayLongList;

public class StatisticDialogModel {
	/**
	 * Bucket count used by the constructor for the first histogram.
	 */
	public static final int DEFAULT_COUNT_OF_BUCKETS = 10;
	private final Application application;
	private DataCube dataCube;
	private AnalysisService analysisService;
	private List<DictionaryItem> items;
	private Analysis analysis;
	private ScaleType scaleType = ScaleType.LOG2;
	private HistogramPlotData histogramPlotData;
	private final List<Factor> factors;

	public StatisticDialogModel(Application application, DataCube dataCube, Analysis analysis) {
		this.dataCube = dataCube;
		this.application = application;
		this.analysis = analysis;
		analysisService = application.getServiceFactory().createAnalysisService();
		factors = analysisService.getFactors(analysis.getExperiment());
		// Must run after analysisService is assigned, since the calculation goes through it with
		// the default LOG2 scale.
		calculateHistogramPlotData(DEFAULT_COUNT_OF_BUCKETS);
	}

	private List<DictionaryItem> prepareItems() {
		List<DictionaryItem> items = new ArrayList<DictionaryItem>();
		// The cast requires the id column to be an ArrayLongList; the result has one
		// DictionaryItem per id, in column order.
		ArrayLongList ids = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

		for (Long id : ids) {
			items.add(new DictionaryItem(id));
		}
		return items;
	}

	public DataCube getDataCube() {
		return dataCube;
	}

	public List<CodesetRecord> getFilteredCodesetRecords() {
		return analysisService.getFilteredCodesetRecords(dataCube, analysis.getExperimentType());
	}

	public List<Probe> getFilteredProbes() {
		return analysisService.getFilteredProbes(dataCube);
	}

	public Application getApplication() {
		return application;
	}

	public NumericPlotDataContainer getNumericData(List<Long> featuresId) {
		return analysisService.getNumericPlotData(dataCube, analysis.getExperimentType(), featuresId, scaleType);
	}

	public NumericPlotDataContainer getNumericDataForGroup(List<Long> featuresId, List<Long> selectedFactors) {
		return analysisService.getNumericPlotDataForGroup(dataCube, analysis.getExperimentType(), featuresId, selectedFactors, scaleType);
	}

	public List<DictionaryItem> getItems() {
		// Built once on first request; after that, the cached list is returned, including a list
		// set by getScatterPlotData.
		if (items == null) {
			items = prepareItems();
		}
		return items;
	}

	public ScatterPlotData getScatterPlotData(List<DictionaryItem> selectedItems) {
		Long xSampleID = analysis.getIdSampleXAxis();
		ScatterPlotData scatterPlotData;

		// Only the size of selectedItems is used: a non-empty selection asks for several lines, an
		// empty one for a single line, and the items themselves are not passed on.
		if (selectedItems.size() != 0) {
			scatterPlotData = analysisService.getScatterPlotDataForSomeLines(dataCube, analysis.getExperimentType(), analysis.getExperiment(), scaleType, xSampleID);
		} else {
			scatterPlotData = analysisService.getScatterPlotDataForOneLine(dataCube, analysis.getExperimentType(), analysis.getExperiment(), scaleType, xSampleID);
		}
		// Replaces the cached items with the lines the plot shows, sorted, so later getItems calls
		// return these lines rather than the id-column list.
		items = scatterPlotData.getLinesToShow();
		Collections.sort(items);

		return scatterPlotData;
	}

	public AnalysisType getAnalysisType() {
		return analysis.getAnalysisType();
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		// A null argument is ignored and the previous scale is kept.
		if (scaleType != null)
			this.scaleType = scaleType;
	}

	/**
	 * Returns the histogram from the most recent calculation, which reflects the scale type in
	 * force at that time.
	 */
	public HistogramPlotData getClusterFilteringData() {
		return histogramPlotData;
	}

	public void calculateHistogramPlotData(int countOfBuckets) {
		histogramPlotData = analysisService.getHistogramPlotData(dataCube, analysis.getExperimentType(), scaleType, countOfBuckets);
	}

	/**
	 * Overload resolution picks the version by argument type: passing 10 with a list calls this
	 * bucket-count form, while passing 10f selects the step-size form below.
	 */
	public void calculateHistogramPlotData(int countOfBucket, List<Long> selectedFeatureIds) {
		histogramPlotData = analysisService.getHistogramPlotData(dataCube, analysis.getExperimentType(), scaleType, selectedFeatureIds, countOfBucket);
	}

	public void calculateHistogramPlotData(float step, List<Long> selectedFeatureIds) {
		histogramPlotData = analysisService.getHistogramPlotData(dataCube, analysis.getExperimentType(), scaleType, selectedFeatureIds, step);
	}

	public ExperimentDataKind getExperimentType() {
		return analysis.getExperimentType();
	}

	public void setIdSampleXAxis(Long id) {
		analysis.setIdSampleXAxis(id);
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public List<Factor> getFactors() {
		return factors;
	}

	/**
	 * Produces one entry per factor, in the order of factors; a factor whose id is missing from
	 * the map contributes a null element.
	 */
	public List<List<LevelContainer>> getLevelContainers(Map<Long, List<LevelContainer>> levelContainerMap) {
		List<List<LevelContainer>> result = new ArrayList<List<LevelContainer>>();

		for (Factor factor : factors) {
			result.add(levelContainerMap.get(factor.getId()));
		}

		return result;
	}

    public List<Codeset> getCodesets() {
        return analysis.getExperiment().getCodeset();
    }
}
