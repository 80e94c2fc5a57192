/*
 * Declares the analysis operations over a DataCube: building cubes for an experiment, histogram,
 * numeric and scatter plot data, filtering samples, genes and probes, trimming, and saving an
 * Analysis. Several operations take a DataCube and return a DataCube, so they can be chained, e.g.
 * excludeSamplesByQCFlag(excludeAllControls(cube)). Lookups that touch the database come in pairs,
 * one of them with an extra Session parameter.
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

import org.hibernate.Session;

public interface AnalysisService {

    /**
     * Takes factor ids as Long database ids; the resulting cube is the input most other methods
     * here expect.
     */
    DataCube getDataCube(Experiment experiment, ExperimentDataKind experimentDataKind, List<Long> factorIds);

    /**
     * The histogram overloads differ only in the type of the last parameter: an int gives a number
     * of bins and a float gives a bin width. Java picks the overload from the argument type, so
     * passing 20 calls this one while passing 20f calls the bin-width one below.
     */
    HistogramPlotData getHistogramPlotData(Experiment experiment,
                                           ExperimentDataKind experimentDataKind,
                                           List<Long> sampleIds,
                                           boolean isJustDetectable,
                                           int numberOfBins);

    HistogramPlotData getHistogramPlotData(Experiment experiment,
                                           ExperimentDataKind experimentDataKind,
                                           List<Long> sampleIds,
                                           boolean isJustDetectable,
                                           float binWidth);

    /**
     * Same as the bin-count overload above, with an explicit ScaleType added.
     */
    HistogramPlotData getHistogramPlotData(Experiment experiment,
                                           ExperimentDataKind experimentDataKind,
                                           List<Long> sampleIds,
                                           boolean isJustDetectable,
                                           int numberOfBins,
                                           ScaleType scaleType);

    /**
     * These overloads start from an existing DataCube instead of an Experiment; the same
     * int-versus-float rule picks bin count or bin width.
     */
    HistogramPlotData getHistogramPlotData(DataCube dataCube,
                                           ExperimentDataKind experimentDataKind,
                                           ScaleType scaleType,
                                           int numberOfBins);

    HistogramPlotData getHistogramPlotData(DataCube dataCube,
                                           ExperimentDataKind experimentDataKind,
                                           ScaleType scaleType,
                                           float binWidth);

    /**
     * These two also take a list of sample ids, placed before the bin argument.
     */
    HistogramPlotData getHistogramPlotData(DataCube dataCube,
                                           ExperimentDataKind experimentDataKind,
                                           ScaleType scaleType,
                                           List<Long> sampleIds,
                                           int numberOfBins);

    HistogramPlotData getHistogramPlotData(DataCube dataCube,
                                           ExperimentDataKind experimentDataKind,
                                           ScaleType scaleType,
                                           List<Long> sampleIds,
                                           float binWidth);

    /**
     * Each exclude method takes one cube and returns a cube.
     */
    DataCube excludeAllControls(DataCube dataCube);

    DataCube excludeContentNormalizeProbes(DataCube dataCube);

    DataCube excludeSamplesByQCFlag(DataCube dataCube);

    DataCube excludeSamplesIfNotMerged(DataCube dataCube);

    /**
     * The Session overload lets a caller pass a session it already holds, such as one from
     * SessionProvider.openSession().
     */
    List<Factor> getFactors(Experiment experiment);

    List<Factor> getFactors(Experiment experiment, Session session);

    /**
     * Returns a NumericPlotDataContainer; this variant adds a list of sample ids ahead of the
     * probe exclusions.
     */
    NumericPlotDataContainer getNumericPlotDataForGroup(DataCube dataCube,
                                                        ExperimentDataKind dataKind,
                                                        List<Long> sampleIds,
                                                        List<Long> excludeProbes,
                                                        ScaleType scaleType);

    NumericPlotDataContainer getNumericPlotData(DataCube dataCube,
                                                ExperimentDataKind dataKind,
                                                List<Long> excludeProbeIds,
                                                ScaleType scaleType);

    /**
     * Both scatter methods end in a long, a factor id here and a limit in the next one, so the
     * compiler will not catch a call to the wrong method.
     */
    ScatterPlotData getScatterPlotDataForOneLine(DataCube dataCube,
                                                 ExperimentDataKind dataKind,
                                                 Experiment experiment,
                                                 ScaleType scaleType,
                                                 long factorId);

    ScatterPlotData getScatterPlotDataForSomeLines(DataCube dataCube,
                                                   ExperimentDataKind dataKind,
                                                   Experiment experiment,
                                                   ScaleType scaleType,
                                                   long limit);

    /**
     * The samples and genes variants have identical parameters and differ only in which axis they
     * filter; the getFiltered methods below take the same arguments and return id lists instead of
     * a cube.
     */
    DataCube getDataCubeFilteredBySamples(DataCube dataCube,
                                          ExperimentDataKind dataKind,
                                          float lowerThan,
                                          float greaterThan,
                                          float value,
                                          boolean isPercent);

    DataCube getDataCubeFilteredByGenes(DataCube dataCube,
                                        ExperimentDataKind dataKind,
                                        float lowerThan,
                                        float greaterThan,
                                        float value,
                                        boolean isPercent);

    /**
     * Takes three lower/upper pairs, for gene count, sample count and CV, in that order, followed
     * by one flag.
     */
    DataCube getTrimmedDataCube(DataCube dataCube, ExperimentDataKind dataKind,
                                float lowerGeneCountLimit, float upperGeneCountLimit,
                                float lowerSampleCountLimit, float upperSampleCountLimit,
                                float lowerCVLimit, float upperCVLimit, boolean isSubtractBackground);

    List<Long> getFilteredSamples(DataCube dataCube,
                                  ExperimentDataKind dataKind,
                                  float lowerThan,
                                  float greaterThan,
                                  float value,
                                  boolean isPercent);

    /**
     * Takes only the cube, with none of the threshold arguments of the overload above.
     */
    List<Long> getFilteredSamples(DataCube dataCube);

    List<Long> getFilteredGenes(DataCube dataCube,
                                ExperimentDataKind dataKind,
                                float lowerThan,
                                float greaterThan,
                                float value,
                                boolean isPercent);

    /**
     * Has a Session overload, like getFactors.
     */
    List<Probe> getFilteredProbes(DataCube dataCube);

    List<Probe> getFilteredProbes(DataCube dataCube, Session session);

    List<CodesetRecord> getFilteredCodesetRecords(DataCube dataCube, ExperimentDataKind dataKind);

    /**
     * Adds a named sheet built from the min and max values and the isPercent flag.
     */
    DataCube addFilteringSheet(DataCube dataCube,
                               ExperimentDataKind dataKind,
                               String sheetName,
                               float min,
                               float max,
                               boolean isPercent);

    void save(Analysis object);
}
