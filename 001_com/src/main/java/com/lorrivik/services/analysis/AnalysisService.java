/*
 * Declares analysis operations over experiment data held in DataCube objects. These build a cube
 * for an Experiment, data kind and factor ids, and turn cubes into histogram, numeric and scatter
 * plot data. Others exclude, filter or trim samples and genes, list filtered samples, genes,
 * probes and codeset records, add a filtering sheet, and save an Analysis. Most methods take a
 * DataCube, so a cube from getDataCube can be passed through exclusion or filtering and then into
 * a plot method.
 */
package com.lorrivik.services.analysis;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.scatterplot.ScatterPlotData;

import java.util.List;

public interface AnalysisService {
    DataCube getDataCube(Experiment experiment, ExperimentDataKind dataKind, List<Long> factorIds);

    /**
     * The eight getHistogramPlotData overloads differ in their source, either an Experiment with
     * factorIds or a ready DataCube. They also differ in binning, given as an int bin count, a
     * float bin width, or not at all.
     */
    HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind, List<Long> factorIds,
                                           ScaleType scaleType);

    /**
     * Java picks the overload by static type: an int argument such as 20 binds to numberOfBins,
     * and only a float such as 20f or 0.5f binds to binWidth. This is because int-to-float
     * widening makes the int version the more specific match.
     */
    HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                           List<Long> factorIds, int numberOfBins);

    HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                           List<Long> factorIds, float binWidth);

    HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind, List<Long> factorIds,
                                           int numberOfBins, ScaleType scaleType);

    /**
     * In the DataCube overloads scaleType comes third, before the bins, while the Experiment
     * overloads put it last. Mixing the two argument orders does not compile, because the types
     * differ.
     */
    HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType,
                                           int numberOfBins);

    HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType,
                                           float binWidth);

    HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType,
                                           List<Long> factorIds, int numberOfBins);

    HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType,
                                           List<Long> factorIds, float binWidth);

    /**
     * Each exclude method maps a DataCube to a DataCube, so they can be nested, e.g.
     * excludeSamplesByQCFlag(excludeAllControls(cube)).
     */
    DataCube excludeAllControls(DataCube dataCube);

    DataCube excludeContentNormalizeProbes(DataCube dataCube);

    DataCube excludeSamplesByQCFlag(DataCube dataCube);

    DataCube excludeSamplesIfNotMerged(DataCube dataCube);

    List<Factor> getFactors(Experiment experiment);

    NumericPlotDataContainer getNumericPlotDataForGroup(DataCube dataCube, ExperimentDataKind dataKind,
                                                        List<Long> factorIds, List<Long> factorIdsLevel, ScaleType scaleType);

    NumericPlotDataContainer getNumericPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                List<Long> factorIds, ScaleType scaleType);

    /**
     * Both scatter methods share an identical parameter list, so only the method name selects
     * between them.
     */
    ScatterPlotData getScatterPlotDataForOneLine(DataCube dataCube, ExperimentDataKind dataKind,
                                                 Experiment experiment, ScaleType scaleType, long factorId);

    ScatterPlotData getScatterPlotDataForSomeLines(DataCube dataCube, ExperimentDataKind dataKind,
                                                   Experiment experiment, ScaleType scaleType,
                                                   long factorId);

    /**
     * The three floats share a type, so swapped arguments compile unnoticed; keep the order any,
     * highCountThreshold, lowCountThreshold.
     */
    DataCube getDataCubeFilteredBySamples(DataCube dataCube, ExperimentDataKind dataKind, float any,
                                          float highCountThreshold, float lowCountThreshold);

    DataCube getDataCubeFilteredBySamples(DataCube dataCube, List<Long> sampleIds);

    DataCube getDataCubeFilteredByGenes(DataCube dataCube, ExperimentDataKind dataKind, float any, float percent,
                                        float lowCountThreshold);

    DataCube getDataCubeFilteredByGenes(DataCube dataCube, List<Long> geneIds);

    /**
     * All six thresholds are floats, so the compiler cannot catch arguments in the wrong order.
     * The sample and gene percent/high pairs come first, and both low thresholds come last.
     */
    DataCube getTrimmedDataCube(DataCube dataCube, ExperimentDataKind dataKind,
                                float percentSample, float highCountThresholdSample,
                                float percentGene, float highCountThresholdGene, float lowCountThresholdSample,
                                float lowCountThresholdGene);

    List<Long> getFilteredSamples(DataCube dataCube, ExperimentDataKind dataKind, float any, float percent,
                                  float lowCountThreshold);

    List<Long> getFilteredSamples(DataCube dataCube);

    List<Long> getFilteredGenes(DataCube dataCube, ExperimentDataKind dataKind, float any, float percent,
                                float lowCountThreshold);

    List<Probe> getFilteredProbes(DataCube dataCube);

    List<CodesetRecord> getFilteredCodesetRecords(DataCube dataCube, ExperimentDataKind dataKind);

    DataCube addFilteringSheet(DataCube dataCube, ExperimentDataKind dataKind, String sheetName, float minSamples,
                               float minGenes);

    void save(Analysis analysis);
}
