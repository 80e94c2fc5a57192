/*
 * Holds the state behind an analysis dialog: the data cube, its analysis, a scale type and lazily
 * built sample items. Each data request is forwarded to AnalysisService together with the
 * analysis's experiment type and the current scale type. The histogram is one cached result that
 * each calculate call overwrites. Scatter plot requests also replace the item list with the lines
 * they return. Factors are loaded once at construction and not reloaded.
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

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.listiterator.LongListIterator;

public class StatisticDialogModel {

    public static final int DEFAULT_COUNT_OF_BUCKETS = 10;

    private final Application application;
    private DataCube dataCube;
    private AnalysisService analysisService;
    /**
     * Null until getItems or getScatterPlotData fills it; after a scatter plot request it holds
     * that data's lines in sorted order.
     */
    private List<DictionaryItem> items;
    private Analysis analysis;
    /**
     * Read at each service call, so changing it affects only later requests and does not recompute
     * the cached histogram.
     */
    private ScaleType scaleType = ScaleType.LOG2;
    private HistogramPlotData histogramPlotData;

    private final List<Factor> factors;

    public StatisticDialogModel(Application application, DataCube dataCube, Analysis analysis) {
        this.dataCube = dataCube;
        this.application = application;
        this.analysis = analysis;
        this.analysisService = application.getServiceFactory().createAnalysisService();
        this.factors = analysisService.getFactors(analysis.getExperiment());

        // The histogram is computed eagerly with the default bucket count, so
        // getHistogramPlotData is non-null right after construction.
        calculateHistogramPlotData(DEFAULT_COUNT_OF_BUCKETS);
    }

    /**
     * Same as the other constructor, except that the factors are loaded through the given
     * Hibernate session.
     */
    public StatisticDialogModel(Application application, DataCube dataCube, Analysis analysis, Session session) {
        this.dataCube = dataCube;
        this.application = application;
        this.analysis = analysis;
        this.analysisService = application.getServiceFactory().createAnalysisService();
        this.factors = analysisService.getFactors(analysis.getExperiment(), session);
        calculateHistogramPlotData(DEFAULT_COUNT_OF_BUCKETS);
    }

    /**
     * Creates one DictionaryItem per value in the data cube's id column, in column order. The
     * column must be an ArrayLongList, or the cast fails.
     */
    private List<DictionaryItem> prepareItems() {
        List<DictionaryItem> items = new ArrayList<>();
        ArrayLongList ids = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        for (LongListIterator iterator = ids.iterator(); iterator.hasNext(); ) {
            Long id = iterator.next();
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
        if(items == null){
            items = prepareItems();
        }
        return items;
    }

    /**
     * Only whether selectedItems is empty matters. A non-empty list requests data for several
     * lines and an empty one requests a single line; both use the X axis sample id stored on the
     * analysis. The returned lines replace the cached items and are sorted in place, so later
     * getItems calls return that sorted list.
     */
    public ScatterPlotData getScatterPlotData(List<DictionaryItem> selectedItems) {
        final ScatterPlotData scatterPlotData;
        Long xSampleID = analysis.getIdSampleXAxis();
        if (selectedItems.size() != 0) {
            scatterPlotData = analysisService.getScatterPlotDataForSomeLines(dataCube, analysis.getExperimentType(), analysis.getExperiment(), scaleType, xSampleID);
        } else {
            scatterPlotData = analysisService.getScatterPlotDataForOneLine(dataCube, analysis.getExperimentType(), analysis.getExperiment(), scaleType, xSampleID);
        }
        this.items = scatterPlotData.getLinesToShow();
        Collections.sort(this.items);
        return scatterPlotData;
    }

    public AnalysisType getAnalysisType() {
        return analysis.getAnalysisType();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * A null argument is ignored, so the field keeps LOG2 or the last non-null value.
     */
    public void setScaleType(ScaleType scaleType) {
        if(scaleType!=null){
            this.scaleType = scaleType;
        }
    }

    /**
     * False when the experiment type is null or anything other than RATIO.
     */
    public boolean isRatioData() {
        return getExperimentType() != null && getExperimentType() == ExperimentDataKind.RATIO;
    }

    public HistogramPlotData getHistogramPlotData() {
        return histogramPlotData;
    }

    /**
     * Each calculate variant overwrites histogramPlotData. They compute it from a bucket count
     * over all features, from a bucket count over the given feature ids, or from a float step over
     * those ids.
     */
    public void calculateHistogramPlotData(int countOfBuckets){
        histogramPlotData = analysisService.getHistogramPlotData(dataCube, analysis.getExperimentType(), scaleType, countOfBuckets);
    }

    public void calculateHistogramPlotData(int countOfBucket, List<Long> selectedFeatureIds){
        histogramPlotData = analysisService.getHistogramPlotData(dataCube, analysis.getExperimentType(), scaleType, selectedFeatureIds, countOfBucket);
    }

    public void calculateHistogramPlotData(float step, List<Long> selectedFeatureIds){
        histogramPlotData = analysisService.getHistogramPlotData(dataCube, analysis.getExperimentType(), scaleType, selectedFeatureIds, step);
    }

    public ExperimentDataKind getExperimentType() {
        return analysis.getExperimentType();
    }

    public void setIdSampleXAxis(Long id){
        analysis.setIdSampleXAxis(id);
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public List<Factor> getFactors() {
        return factors;
    }

    /**
     * Returns one entry per factor, in factor order, looked up by factor id. A factor missing from
     * the map yields a null entry.
     */
    public List<List<LevelContainer>> getLevelContainers(Map<Long, List<LevelContainer>> levelContainerMap){
        List<List<LevelContainer>> result = new ArrayList<>();
        for (Factor factor : factors) {
            result.add(levelContainerMap.get(factor.getId()));
        }
        return result;
    }

    public List<Codeset> getCodesets() {
        return analysis.getExperiment().getCodesets();
    }
}
