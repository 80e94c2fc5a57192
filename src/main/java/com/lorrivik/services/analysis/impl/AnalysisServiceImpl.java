package com.lorrivik.services.analysis.impl;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Gender;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.model.scatterplot.PlotPoint;
import com.lorrivik.model.scatterplot.RealPosition;
import com.lorrivik.model.scatterplot.ScatterPlotData;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.LevelContainer;
import com.lorrivik.services.analysis.NumericPlotDataContainer;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.ProbeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.primitives.list.impl.ArrayLongList;

public class AnalysisServiceImpl extends AbstractService implements AnalysisService {
    private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

    public AnalysisServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public DataCube getDataCube(Experiment experiment, ExperimentDataKind dataKind, List<Long> sampleIDs) {
        String pathToDataCube = DataCubeService.getPathToDataCube(experiment, dataKind);
        File target = FileUtil.getActualFile(pathToDataCube);

        // read data cube
        DataCube dataCube = DataCubeService.readDataCube(target, experiment, dataKind);

        // An empty list means all samples are kept; no filtering is applied.
        if (sampleIDs.size() != 0) {
            dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, sampleIDs);
        }

        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);

        //combined data excludes snv analytes, ratio data excludes fusion and snv analytes
        boolean combinedData = dataKind == ExperimentDataKind.COMBINED;
        boolean ratioData = dataKind == ExperimentDataKind.RATIO;

        // COMBINED data never includes SNV analytes. The cube is filtered only when the experiment
        // actually has SNV analytes.
        if (combinedData && AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.SNV)) {
            dataCube = DataCubeService.getDataCubeExceptAnalyteTypes(dataCube, AnalyteType.SNV);
        }

        // RATIO data drops both FUSION and SNV analytes whenever the experiment has either one.
        if (ratioData && AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.FUSION, AnalyteType.SNV)) {
            dataCube = DataCubeService.getDataCubeExceptAnalyteTypes(dataCube, AnalyteType.FUSION, AnalyteType.SNV);
        }

        return dataCube;
    }

    /**
     * @param experiment  experiment that will be used to retrieve data cube
     * @param dataKind    kind of experiment data
     * @param selectedIDs sample IDs that will be used to filter data cube, if you want to use all samples then pass empty List
     * @param countOfBuckets   count of buckets in chart
     * @return HistogramPlotData for passed parameters, or null if data cube is empty
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind, List<Long> selectedIDs, boolean pValuesMatrix, int countOfBuckets) {
        return getHistogramPlotData(experiment, dataKind, selectedIDs, pValuesMatrix, countOfBuckets, ScaleType.LOG2);
    }

    /**
     * @param experiment  experiment that will be used to retrieve data cube
     * @param dataKind    kind of experiment data
     * @param selectedIDs sample IDs that will be used to filter data cube, if you want to use all samples then pass empty List
     * @param step        step for chart
     * @return HistogramPlotData for passed parameters, or null if data cube is empty
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind, List<Long> selectedIDs, boolean pValuesMatrix, float step) {
        return getHistogramPlotData(experiment, dataKind, selectedIDs, pValuesMatrix, step, ScaleType.LOG2);
    }

    /**
     * @param experiment  experiment that will be used to retrieve data cube
     * @param dataKind    kind of experiment data
     * @param sampleIds   sample IDs that will be used to filter data cube, if you want to use all samples then pass empty List
     * @param countOfBuckets   count of buckets in chart
     * @param scaleType   scale type for chart
     * @return HistogramPlotData for passed parameters, or null if data cube is empty
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind, List<Long> sampleIds, boolean pValuesMatrix, int countOfBuckets, ScaleType scaleType) {
        DataCube dataCube = getDataCube(experiment, dataKind, sampleIds);

        // An empty cube, for example one left after sample filtering removed everything, yields
        // null rather than an empty histogram.
        if (dataCube.isEmpty()) {
            return null;
        }

        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, scaleType, pValuesMatrix);

        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);

        // Bucket width is derived from the value range. For example, with min 2.0, max 10.0 and 4
        // buckets the step is 2.0, and the thresholds are 2, 4, 6, 8 and 10.
        float chartStep = (maxValue - minValue) / countOfBuckets;
        // A constant matrix would give a zero step and zero-width buckets. The range is therefore
        // widened to [value - 0.5, value + 0.5], for example 3.0 becomes [2.5, 3.5], and that unit
        // width is split evenly across the buckets.
        if (maxValue == minValue) {
            minValue = (float) (minValue - 0.5);
            maxValue = (float) (maxValue + 0.5);
            chartStep = 1F / countOfBuckets;
        }

        // There is one more threshold than buckets, because bucket i spans thresholds i and i + 1.
        Float[] logThresholds = new Float[countOfBuckets + 1];
        Float[] linearThresholds = new Float[countOfBuckets + 1];

        float buffer = minValue;

        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            // Thresholds live in log2 space. The linear label is 2^threshold cut to four digits
            // after the comma, so a threshold of 3.0 is labelled 8.0. The labels use base 2 even
            // when scaleType is not LOG2.
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            // Thresholds are built by repeated float addition, so the last threshold can drift
            // slightly from maxValue.
            buffer += chartStep;
        }

        int[] frequencies = new int[countOfBuckets];

        for (int i = 0; i < logThresholds.length - 1; i++) {
            // Only the last bucket (index length - 2) gets the maximum value added. Every other
            // bucket stays half-open, so no value is counted in two neighbouring buckets.
            boolean includeMaxValue = i == logThresholds.length - 2;
            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i], logThresholds[i + 1], includeMaxValue);
        }

        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue, countOfBuckets, chartStep);
    }

    /**
     * @param experiment  experiment that will be used to retrieve data cube
     * @param dataKind    kind of experiment data
     * @param sampleIds   sample IDs that will be used to filter data cube, if you want to use all samples then pass empty List
     * @param step        step for chart
     * @param scaleType   scale type for chart
     * @return HistogramPlotData for passed parameters, or null if data cube is empty
     */
    private HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind, List<Long> sampleIds, boolean pValuesMatrix, float step, ScaleType scaleType) {
        DataCube dataCube = getDataCube(experiment, dataKind, sampleIds);

        // An empty cube yields null, as documented.
        if (dataCube.isEmpty()) {
            return null;
        }

        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, scaleType, pValuesMatrix);

        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);

        // The bucket count is the range divided by step, rounded up. For example, a range of 7.0
        // with step 2.0 gives 4 buckets, covering thresholds up to min + 8.0, so the maximum is
        // inside. A step larger than the range gives 1 bucket.
        int countOfBuckets = (int) Math.ceil((maxValue - minValue) / step);
        // With a constant matrix the range becomes a unit interval around the value, and the
        // bucket count becomes 1 / step truncated. For example, a step of 0.3 gives 3 buckets.
        if (maxValue == minValue) {
            minValue = (float) (minValue - 0.5);
            maxValue = (float) (maxValue + 0.5);
            countOfBuckets = (int) (1F / step);
        }

        Float[] logThresholds = new Float[countOfBuckets + 1];
        Float[] linearThresholds = new Float[countOfBuckets + 1];

        float buffer = minValue;

        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            buffer += step;
        }

        int[] frequencies = new int[countOfBuckets];

        for (int i = 0; i < logThresholds.length - 1; i++) {
            boolean includeMaxValue = i == logThresholds.length - 2;
            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i], logThresholds[i + 1], includeMaxValue);
        }

        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue, countOfBuckets, step);
    }

    /**
     * @param dataCube          data cube that will be used to form histogram plot data
     * @param dataKind    kind of experiment data
     * @param scaleType         scale type for chart
     * @param countOfBuckets         count of buckets in chart
     * @return HistogramPlotData for passed parameters without filtering
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType, int countOfBuckets) {
        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, scaleType, false);

        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);

        // Bucket width is (max - min) / countOfBuckets. For example, a range from -1.0 to 3.0 over
        // 8 buckets gives a width of 0.5.
        float chartStep = (maxValue - minValue) / countOfBuckets;
        // When every value is equal, the range is widened to a unit interval so that the step is
        // not zero.
        if (maxValue == minValue) {
            minValue = (float) (minValue - 0.5);
            maxValue = (float) (maxValue + 0.5);
            chartStep = 1F / countOfBuckets;
        }

        Float[] logThresholds = new Float[countOfBuckets + 1];
        Float[] linearThresholds = new Float[countOfBuckets + 1];

        float buffer = minValue;

        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            buffer += chartStep;
        }

        int[] frequencies = new int[countOfBuckets];

        for (int i = 0; i < logThresholds.length - 1; i++) {
            boolean includeMaxValue = i == logThresholds.length - 2;
            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i], logThresholds[i + 1], includeMaxValue);
        }

        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue, countOfBuckets, chartStep);
    }

    /**
     * @param dataCube          data cube that will be used to form histogram plot data
     * @param dataKind    kind of experiment data
     * @param scaleType         scale type for chart
     * @param step              step for chart
     * @return HistogramPlotData for passed parameters without filtering
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType, float step) {
        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, scaleType, false);

        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);

        // The bucket count is the range divided by step, rounded up. For example, a range of 5.5
        // with step 2.0 gives 3 buckets, so the buckets reach maxValue.
        int countOfBuckets = (int) Math.ceil((maxValue - minValue) / step);
        // For a constant matrix the range is widened by 0.5 on each side, and the bucket count
        // becomes 1 / step truncated.
        if (maxValue == minValue) {
            minValue = (float) (minValue - 0.5);
            maxValue = (float) (maxValue + 0.5);
            countOfBuckets = (int) (1F / step);
        }

        Float[] logThresholds = new Float[countOfBuckets + 1];
        Float[] linearThresholds = new Float[countOfBuckets + 1];

        float buffer = minValue;

        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            buffer += step;
        }

        int[] frequencies = new int[countOfBuckets];

        for (int i = 0; i < logThresholds.length - 1; i++) {
            boolean includeMaxValue = i == logThresholds.length - 2;
            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i], logThresholds[i + 1], includeMaxValue);
        }

        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue, countOfBuckets, step);
    }

    /**
     * @param dataCube          data cube that will be used to form histogram plot data
     * @param dataKind    kind of experiment data
     * @param scaleType         scale type for chart
     * @param selectedFeatureIds row IDs that will be used to filter data cube. If you want to get histogram plot data for all features, pass empty List
     * @param countOfBuckets         count of buckets in chart
     * @return HistogramPlotData for passed parameters
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType, List<Long> selectedFeatureIds, int countOfBuckets) {
        DataCube dataCubeToUse = filterDataCubeByFeatureIds(dataCube, selectedFeatureIds);

        return getHistogramPlotData(dataCubeToUse, dataKind, scaleType, countOfBuckets);
    }

    /**
     * @param dataCube          data cube that will be used to form histogram plot data
     * @param dataKind    kind of experiment data
     * @param scaleType         scale type for chart
     * @param selectedFeatureIds row IDs that will be used to filter data cube. If you want to get histogram plot data for all features, pass empty List
     * @param step              step for chart
     * @return HistogramPlotData for passed parameters
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType, List<Long> selectedFeatureIds, float step) {
        DataCube dataCubeToUse = filterDataCubeByFeatureIds(dataCube, selectedFeatureIds);

        return getHistogramPlotData(dataCubeToUse, dataKind, scaleType, step);
    }

    private DataCube filterDataCubeByFeatureIds(DataCube dataCube, List<Long> selectedFeatureIds) {
        DataCube dataCubeToReturn = dataCube;

        // An empty id list, or a list of the same size as the row count, returns the cube
        // unchanged. Equal size is taken to mean all rows are selected; the ids themselves are not
        // compared.
        if (selectedFeatureIds.size() != dataCube.getRowCount() && selectedFeatureIds.size() > 0) {
            dataCubeToReturn = DataCubeService.getDataCubeFilteredByFeatures(dataCube, selectedFeatureIds);
        }

        return dataCubeToReturn;
    }

    @Override
    public List<Factor> getFactors(Experiment experiment, Session session) {
        return ExperimentUtil.getFactors(experiment, session);
    }

    @Override
    public List<Factor> getFactors(Experiment experiment) {
        return ExperimentUtil.getFactors(experiment);
    }

    private void addUniqueID(List<Long> list, long id) {
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    /**
     * Builds grouped numeric plot data. For each feature, samples are grouped by their combination
     * of levels over factorIDs, values are collected per group, and groups are ordered by a level
     * matrix. The factor headers (factorsMap) are computed only from the first feature and are
     * reused for all of them.
     */
    private NumericPlotDataContainer getNumericPlotDataContainer(DataCube dataCube, List<Long> factorIDs, ExperimentDataKind
            dataKind, List<Long> featureIDs, ScaleType scaleType) {
        Map<String, Map<String, List<Float>>> genesMap = new HashMap<>();
        Map<Long, List<LevelContainer>> factorsMap = null;
        for (Long featureID : featureIDs) {
            DataCube dataCubeClone = null;
            try {
                // The clone keeps per-feature filtering from altering the shared cube. If clone
                // fails, the exception is only printed and the null clone is passed on to the
                // feature filter.
                dataCubeClone = dataCube.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ArrayLongList geneIDs = new ArrayLongList();

            geneIDs.add(featureID);
            dataCubeClone = DataCubeService.getDataCubeFilteredByFeatures(dataCubeClone, geneIDs);

            List<ColumnAnnotation> columnAnnotations = dataCubeClone.getColumnsInfo().getEntities();
            float[][] defaultMatrix = getScaledMatrix(dataCubeClone, dataKind, scaleType, false);


            // A session is opened per feature to resolve each column's condition by id; it is
            // closed at the end of the iteration.
            Session session = ServiceFactory.getInstance().openSession();
            Query query = session.getNamedQuery("findConditionById");
            //levels for each sample(column)
            HashMap<Long, HashMap<Long, Level>> columnLevelsMap = new HashMap<>();
            for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                query.setParameter("id", columnAnnotation.getConditionId());

                // uniqueResult returns null when no condition matches, and the levels loop below
                // then throws. Every column is therefore expected to reference an existing
                // condition.
                Condition condition = (Condition) query.uniqueResult();

                HashMap<Long, Level> levelMap = new HashMap<>();

                for (Level level : condition.getLevels()) {
                    // Only levels of the selected factors are kept, so the map per column has at
                    // most one level per selected factor id.
                    if (factorIDs.contains(level.getFactor().getId())) {
                        levelMap.put(level.getFactor().getId(), level);
                    }
                }

                // The key is the sample primary id. Later lookups assume every column has an entry
                // here.
                columnLevelsMap.put(columnAnnotation.getPrimaryId(), levelMap);
            }


            // The key is the level map itself, so samples whose selected levels are equal (by map
            // equality) share one group. The keys must not be mutated after insertion, or HashMap
            // lookups break.
            HashMap<HashMap<Long, Level>, ArrayLongList> resultMap = new HashMap<>();
            HashMap<String, List<Float>> values = new HashMap<>();
            //find the same level samples

            for (int i = 0; i < columnAnnotations.size(); i++) {
                ColumnAnnotation base = columnAnnotations.get(i);
                for (int j = i + 1; j < columnAnnotations.size(); j++) {
                    int equalsCount = 0;
                    ColumnAnnotation def = columnAnnotations.get(j);
                    // Two samples match only if they agree on every selected factor. baseLevel is
                    // dereferenced, so each sample must have a level for every factor id in
                    // factorIDs.
                    for (long id : factorIDs) {
                        Level baseLevel = columnLevelsMap.get(base.getPrimaryId()).get(id);
                        Level defLevel = columnLevelsMap.get(def.getPrimaryId()).get(id);
                        if (baseLevel.equals(defLevel)) {
                            equalsCount++;
                        }
                    }
                    if (equalsCount == factorIDs.size()) {
                        if (resultMap.get(columnLevelsMap.get(base.getPrimaryId())) == null) {
                            ArrayLongList longList = new ArrayLongList();
                            addUniqueID(longList, def.getPrimaryId());
                            addUniqueID(longList, base.getPrimaryId());
                            resultMap.put(columnLevelsMap.get(base.getPrimaryId()), longList);
                        } else {
                            ArrayLongList longList = resultMap.get(columnLevelsMap.get(base.getPrimaryId()));
                            addUniqueID(longList, def.getPrimaryId());
                            addUniqueID(longList, base.getPrimaryId());
                            resultMap.put(columnLevelsMap.get(base.getPrimaryId()), longList);
                        }
                    }
                }
                // A sample with no match still gets a singleton group, so every sample belongs to
                // exactly one group.
                if (resultMap.get(columnLevelsMap.get(base.getPrimaryId())) == null) {
                    ArrayLongList longList = new ArrayLongList();
                    addUniqueID(longList, base.getPrimaryId());
                    resultMap.put(columnLevelsMap.get(base.getPrimaryId()), longList);
                }
            }


            // Rows are factors and columns are groups, and each cell holds that group's level for
            // that factor. The column order follows HashMap iteration order of resultMap.
            Level[][] levelMatrix = new Level[factorIDs.size()][resultMap.size()];
            int j = 0;
            for (HashMap<Long, Level> key : resultMap.keySet()) {
                ArrayLongList ids = resultMap.get(key);
                List<Float> valueList = new ArrayList<>();

                int index = 0;
                // The column position in columnAnnotations equals the column index in
                // defaultMatrix. Row 0 is the single feature row left after filtering.
                for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                    if (ids.contains(columnAnnotation.getPrimaryId())) {
                        valueList.add(defaultMatrix[0][index]);
                    }
                    index++;
                }
                LevelSet levelSet = new LevelSet();
                for (Long longKey : key.keySet()) {
                    levelSet.add(key.get(longKey));
                }
                // The group is keyed by the LevelSet string, whose levels are sorted by factor
                // name, so the same combination always gives the same key regardless of insertion
                // order.
                values.put(levelSet.toString(), valueList);

                for (int i = 0; i < factorIDs.size(); i++) {
                    levelMatrix[i][j] = key.get(factorIDs.get(i));
                }
                j++;
            }


            //find the longest series
            int maxCount = 0;
            int lineNumber = 0;
            // Picks the factor whose levels repeat in the longest run after sorting by level name.
            // That factor is moved to the first row, so the outer header groups by it.
            for (int i = 0; i < levelMatrix.length; i++) {
                Level[] levelMatrixLine = levelMatrix[i].clone();
                sortLevels(levelMatrixLine);

                int count = 0;
                for (int k = 0; k < levelMatrixLine.length - 1; k++) {
                    if (levelMatrixLine[k].equals(levelMatrixLine[k + 1])) {
                        count++;
                    } else {
                        if (count > maxCount) {
                            maxCount = count;
                            lineNumber = i;
                            // The counter resets only when a new maximum is recorded; otherwise it
                            // keeps accumulating across runs.
                            count = 0;
                        }
                    }
                }
            }

            // Row lineNumber goes first and the other factors keep their relative order. The
            // result is then transposed to one row per group and one column per factor.
            Level[][] rearrangedLevelMatrix = new Level[levelMatrix.length][levelMatrix[0].length];
            rearrangedLevelMatrix[0] = levelMatrix[lineNumber];
            int index = 1;
            for (int i = 0; i < levelMatrix.length; i++) {
                if (i != lineNumber) {
                    rearrangedLevelMatrix[index] = levelMatrix[i];
                    index++;
                }
            }
            rearrangedLevelMatrix = MatrixUtil.transposeMatrix(rearrangedLevelMatrix);
            // Groups are sorted by level name on the first factor, then, within runs of equal
            // levels, on the following factors.
            sortMatrix(rearrangedLevelMatrix, 0, 0, rearrangedLevelMatrix.length);

            // Headers are built once, from the first feature. All features share the same samples
            // and factors, so their grouping is taken to match.
            if (factorsMap == null) {
                int size = 1;
                factorsMap = new LinkedHashMap<>();
                for (int i = 0; i < rearrangedLevelMatrix[0].length; i++) {
                    List<LevelContainer> levelContainerList = new ArrayList<>();
                    // With a single group, each factor gets one container of size 1.
                    if (rearrangedLevelMatrix.length == 1) {
                        levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[0][i].getLevelName(), size));
                    } else {
                        for (int k = 0; k < rearrangedLevelMatrix.length - 1; k++) {

                            // Consecutive equal levels in a factor column merge into one container
                            // whose size counts the groups it spans. For example, levels A, A, B
                            // give containers A(2) and B(1).
                            if (rearrangedLevelMatrix[k][i].equals(rearrangedLevelMatrix[k + 1][i])) {
                                size++;
                                // The loop stops before the last row, so when the last pair is
                                // reached the final run is flushed explicitly.
                                if (k == rearrangedLevelMatrix.length - 2) {
                                    k++;
                                    levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[k][i].getLevelName(), size));
                                    size = 1;
                                }
                            } else {
                                levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[k][i].getLevelName(), size));
                                size = 1;
                                if (k == rearrangedLevelMatrix.length - 2) {
                                    k++;
                                    levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[k][i].getLevelName(), size));
                                }
                            }
                        }
                    }
                    factorsMap.put(rearrangedLevelMatrix[0][i].getFactor().getId(), levelContainerList);
                }
            }

            // The LinkedHashMap keeps the sorted group order. Keys are rebuilt with the same
            // LevelSet formatting so that they match the keys stored in values.
            HashMap<String, List<Float>> sortedValuesMap = new LinkedHashMap<>();
            for (Level[] rowArray : rearrangedLevelMatrix) {
                LevelSet levelSet = new LevelSet();
                levelSet.addAll(rowArray);
                sortedValuesMap.put(levelSet.toString(), values.get(levelSet.toString()));
            }

            DataContainer rowsInfo = dataCube.getRowsInfo();
            Integer indexForId = rowsInfo.getIndexForId(featureID);
            RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(indexForId);
            // Features with the same gene name get distinct keys, so no series is overwritten in
            // genesMap.
            String name = getUniqueStringIdentifier(genesMap.keySet(), rowAnnotation);

            genesMap.put(name, sortedValuesMap);
            session.close();

        }

        return new NumericPlotDataContainer(factorsMap, genesMap);
    }

    private void sortLevels(Level[] levelMatrixLine) {
        Arrays.sort(levelMatrixLine, new Comparator<Level>() {
            @Override
            public int compare(Level o1, Level o2) {
                return o1.getLevelName().compareTo(o2.getLevelName());
            }
        });
    }

    /**
     * Sorts the rows of matrix in place by level name. Rows are first ordered by columnNumber over
     * [startRowNumber, finishRowNumber). The first run of equal values is then narrowed to and
     * sorted by the next column. After the last column the pass restarts at column 0 with the rows
     * after the current range, until the range reaches the last row.
     */
    private Level[][] sortMatrix(Level[][] matrix, int columnNumber, int startRowNumber, int finishRowNumber) {
        while (true) {
            for (int i = startRowNumber; i < finishRowNumber; i++) {
                for (int j = i + 1; j < finishRowNumber; j++) {
                    if (matrix[i][columnNumber].getLevelName().compareTo(matrix[j][columnNumber].getLevelName()) > 0) {
                        Level[] buffer = matrix[i];
                        matrix[i] = matrix[j];
                        matrix[j] = buffer;
                    }
                }
            }
            int size = 0;
            for (int i = startRowNumber; i < finishRowNumber - 1; i++) {
                if (matrix[i][columnNumber].equals(matrix[i + 1][columnNumber])) {
                    size++;
                    // A run that reaches the end of the range, possibly the whole range, moves on
                    // to the next column.
                    if (i == finishRowNumber - 2) {
                        startRowNumber = i - size + 1;
                        finishRowNumber = i + 2;
                        break;
                    }
                } else {
                    // The first run of equal values found limits the next column's sort to that
                    // run.
                    if (size > 0) {
                        startRowNumber = i - size;
                        finishRowNumber = i + 1;
                        break;
                    }
                }
            }
            if (columnNumber == matrix[0].length - 1) {
                if (finishRowNumber == matrix.length) {
                    return matrix;
                } else {
                    columnNumber = 0;
                    startRowNumber = finishRowNumber;
                    finishRowNumber = matrix.length;
                }
            } else {
                columnNumber++;
            }
        }
    }

    /**
     * @param dataCube   data cube that will be used to form numeric plot data
     * @param featureIDs feature ids that will be used to filter data cube
     * @return NumericPlotDataContainer for passed parameters
     */
    @Override
    public NumericPlotDataContainer getNumericPlotData(DataCube dataCube, ExperimentDataKind dataKind, List<Long> featureIDs, ScaleType scaleType) {
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        return getNumericPlotData(dataCube, dataKind, sampleIDs, featureIDs, scaleType);
    }

    /**
     * @param dataCube          data cube that will be used to form numeric plot data
     * @param featureIDs        feature ids for which numeric plot data values are formed
     * @param idSelectedFactors selected factors for group                
     * @return NumericPlotDataContainer for passed parameters
     */
    @Override
    public NumericPlotDataContainer getNumericPlotDataForGroup(DataCube dataCube, ExperimentDataKind dataKind, List<Long> featureIDs, List<Long> idSelectedFactors, ScaleType scaleType) {
    	return getNumericPlotDataContainer(dataCube, idSelectedFactors, dataKind, featureIDs, scaleType);
    }
    
    private NumericPlotDataContainer getNumericPlotData(DataCube dataCube, ExperimentDataKind dataKind, List<Long> sampleIDs, List<Long> featureIDs, ScaleType scaleType) {
        // The same rule applies here: an empty list, or a list whose size equals the row count,
        // skips the feature filter.
        if (featureIDs.size() != dataCube.getRowCount() && featureIDs.size() > 0) {
            dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, featureIDs);
        }

        // The same rule applies to samples: an empty list, or a list whose size equals the column
        // count, skips the sample filter.
        if (sampleIDs.size() != dataCube.getColumnCount() && sampleIDs.size() > 0) {
            dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, sampleIDs);
        }

        float[][] defaultData = getScaledMatrix(dataCube, dataKind, scaleType, false);

        Map<String, Map<String, List<Float>>> resultMap = new HashMap<>();

        TreeMap<String, List<Float>> initialData = new TreeMap<>();

        DataContainer rowsInfo = dataCube.getRowsInfo();

        // Rows are read by position 0..featureIDs.size() - 1, so this relies on the filtered cube
        // holding exactly those features in row order. If the size-equality shortcut above skipped
        // filtering, the rows are in cube order instead.
        for (int i = 0; i < featureIDs.size(); i++) {
            RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(i);

            List<Float> filteredData = new ArrayList<>();

            for (int j = 0; j < defaultData[i].length; j++) {
                filteredData.add(defaultData[i][j]);
            }

            // The TreeMap sorts series by their unique gene identifier. Duplicate gene names are
            // disambiguated with getUniqueStringIdentifier, using the keys already present.
            initialData.put(getUniqueStringIdentifier(initialData.keySet(), rowAnnotation), filteredData);
        }

        // The outer map key is the gene name of the first requested feature only. An empty
        // featureIDs list makes get(0) throw.
        Integer indexForId = rowsInfo.getIndexForId(featureIDs.get(0));
        String geneName = ((RowAnnotation) rowsInfo.getEntity(indexForId)).getGeneName();

        resultMap.put(geneName, initialData);

        // The factor map is null because this view has no grouping by factor levels.
        return new NumericPlotDataContainer(null, resultMap);
    }

    /**
     * Returns unique identifier based on gene name. If such identifier already exists, class name is added to it,
     * and if that one exists too, a repeats count is added
     *
     * @param keys set of existing identifiers
     * @param rowAnnotation row annotation
     * @return unique identifier
     */
    private String getUniqueStringIdentifier(Set<String> keys, RowAnnotation rowAnnotation) {
        String identifier = rowAnnotation.getGeneName();

        if (keys.contains(identifier)) {
            identifier += " /" + rowAnnotation.getClassName();

            if (keys.contains(identifier)) {
                int repeatsCount = 2;

                while (keys.contains(identifier + "_" + repeatsCount)) {
                    repeatsCount++;
                }

                identifier += "_" + repeatsCount;
            }
        }

        return identifier;
    }

    /**
     * Returns the dataKind matrix (or the p-values matrix), scaled as requested. The clone copies
     * only the outer row array; the float rows are still shared with the cube, so this relies on
     * the MatrixUtil conversions returning new data rather than writing into those rows. LINEAR
     * has no case and returns the data unscaled.
     */
    private float[][] getScaledMatrix(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType, boolean pValuesMatrix) {
        Matrix matrix = DataCubeService.getActualMatrix(dataCube, dataKind, pValuesMatrix);
        float[][] defaultData = ((MatrixFloat) matrix).getPrimitiveMatrix();
        defaultData = defaultData.clone();

        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        switch (scaleType) {
            case LOG2:
                defaultData = MatrixUtil.convertMatrixToLog2(defaultData);
                break;
            case LOG10:
                defaultData = MatrixUtil.convertMatrixToLog10(defaultData);
                break;
            case COPY_NUMBER:
                Session session = openSession();

                Query query = session.getNamedQuery("findRatioDataByIds");
                // Genders are looked up from ratio data for the cube's samples. The list order
                // from the query is what is passed on to the copy-number conversion.
                query.setParameterList("ids", sampleIDs);

                List<RatioData> ratioData = query.list();

                Gender[] genders = new Gender[ratioData.size()];

                for (int i = 0; i < ratioData.size(); i++) {
                    RatioData data = ratioData.get(i);
                    genders[i] = ExperimentUtil.getDenominatorGender(data, session);
                }

                List<CodesetRecord> codesetRecords = getFilteredCodesetRecords(dataCube, dataKind);
                List<Probe> probes = getFilteredProbes(dataCube);
                session.close();

                defaultData = MatrixUtil.convertMatrixToCopyNumber(defaultData, genders, codesetRecords, probes);
                break;
        }

        return defaultData;
    }

    private String getAxisName(Long axisID, DataCube dataCube) {
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // Comparing a Long with a long unboxes axisID, so a null id throws. If no column
            // matches, an empty name is returned.
            if (columnAnnotation.getPrimaryId() == axisID) {
                return columnAnnotation.getName();
            }
        }

        return "";
    }

    private ScatterPlotData getScatterPlotData(DataCube dataCube, ExperimentDataKind dataKind, ScaleType scaleType, long xSampleID, long ySampleID) {
        float[][] defaultData = getScaledMatrix(dataCube, dataKind, scaleType, false);

        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        String xAxisName = getAxisName(xSampleID, dataCube);
        String yAxisName = getAxisName(ySampleID, dataCube);
        List<PlotPoint> points = new ArrayList<>();
        List<Float> xValues = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();

        int rowCount = dataCube.getRowCount();

        // The x and y columns are found by sample id. If xSampleID equals ySampleID, both lists
        // get the same column.
        for (int i = 0; i < sampleIDs.size(); i++) {
            if (sampleIDs.get(i) == xSampleID) {
                for (int j = 0; j < rowCount; j++) {
                    xValues.add(defaultData[j][i]);
                }
            }

            if (sampleIDs.get(i) == ySampleID) {
                for (int j = 0; j < rowCount; j++) {
                    yValues.add(defaultData[j][i]);
                }
            }
        }

        // Points are built by row index, so xValues and yValues must each have rowCount entries; a
        // sample id missing from the cube makes get(i) throw.
        fillPlotPoints(dataCube, points, xValues, yValues);
        Map<LineLabelType, String> labelsMap = getLabelsMap(ySampleID, dataCube);

        return getScatterPlotData(xAxisName, yAxisName, ySampleID, points, xValues, yValues, labelsMap);
    }

    /**
     * Retrieves scatter plot data for the dataCube. Values for X axis are retrieved from the P-Values sheet that matches
     * the selected ScaleType (LOG2, LOG10 or LINEAR); for COPY_NUMBER the p-values matrix converted to copy number is used.
     * Values for Y axis are retrieved from the scaled data matrix.
     * <p>
     * Scatter plot data will be formed for the sample with xSampleID.
     *
     * @param dataKind    kind of experiment data
     * @param scaleType   scale type for chart
     * @param experiment  experiment, not used
     * @param xSampleID   id of sample that will be used for plot
     * @param dataCube    data cube which will be used to take data for plot
     * @return ScatterPlotData for passed parameters without filtering
     */
    @Override
    public ScatterPlotData getScatterPlotDataForOneLine(DataCube dataCube, ExperimentDataKind dataKind, Experiment experiment, ScaleType scaleType, long xSampleID) {
        // The X axis uses the p-values sheet that matches the scale, while COPY_NUMBER converts
        // the p-values matrix itself. Any scale type not listed leaves pValuesData null.
        float[][] pValuesData = null;
        switch (scaleType) {
            case LOG2:
                Matrix<Float> pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_LOG2_SHEET.getName());
                pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix();
                pValuesData = pValuesData.clone();
                break;
            case LOG10:
                pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_LOG10_SHEET.getName());
                pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix();
                pValuesData = pValuesData.clone();
                break;
            case LINEAR:
                pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_SHEET.getName());
                pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix();
                pValuesData = pValuesData.clone();
                break;
            case COPY_NUMBER:
                pValuesData = getScaledMatrix(dataCube, dataKind, scaleType, true);
                break;
        }

        float[][] ratioData = getScaledMatrix(dataCube, dataKind, scaleType, false);
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        String xAxisName = getAxisName(xSampleID, dataCube);
        // Both axes are named after the same sample, because X and Y come from two sheets of one
        // sample.
        String yAxisName = getAxisName(xSampleID, dataCube);
        List<PlotPoint> points = new ArrayList<>();
        List<Float> xValues = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();

        int rowCount = dataCube.getRowCount();

        for (int i = 0; i < sampleIDs.size(); i++) {
            if (sampleIDs.get(i) == xSampleID) {
                for (int j = 0; j < rowCount; j++) {
                    xValues.add(pValuesData[j][i]);
                    yValues.add(ratioData[j][i]);
                }
            }
        }

        fillPlotPoints(dataCube, points, xValues, yValues);
        Map<LineLabelType, String> labelsMap = getLabelsMap(xSampleID, dataCube);

        return getScatterPlotData(xAxisName, yAxisName, xSampleID, points, xValues, yValues, labelsMap);
    }

    /**
     * A point is added only when both coordinates pass NumberUtil.isValuable. The point label
     * appends the protein name when one is present.
     */
    private void fillPlotPoints(DataCube dataCube, List<PlotPoint> points, List<Float> xValues, List<Float> yValues) {
        RowAnnotation rowAnnotation;
        String rowName;
        long rowID;
        Float xValue;
        Float yValue;
        PlotPoint plotPoint;

        for (int i = 0; i < dataCube.getRowCount(); i++) {
            rowAnnotation = (RowAnnotation) dataCube.getRowsInfo().getEntity(i);
            rowName = rowAnnotation.getProteinName() != null ? rowAnnotation.getName() + "; " + rowAnnotation.getProteinName() : rowAnnotation.getName();
            rowID = rowAnnotation.getPrimaryId();
            xValue = xValues.get(i);
            yValue = yValues.get(i);

            if (NumberUtil.isValuable(xValue) && NumberUtil.isValuable(yValue)) {
                plotPoint = new PlotPoint(rowName, rowID, new RealPosition(xValue), new RealPosition(yValue));
                points.add(plotPoint);
            }
        }
    }

    private Map<LineLabelType, String> getLabelsMap(Long lineID, DataCube dataCube) {
        Map<LineLabelType, String> labelsMap = new HashMap<>();
        String lineLabel;

        for (LineLabelType lineLabelType : LineLabelType.values()) {
            lineLabel = getLineLabel(lineID, dataCube, lineLabelType);
            labelsMap.put(lineLabelType, lineLabel);
        }

        return labelsMap;

    }

    private String getLineLabel(Long lineID, DataCube dataCube, LineLabelType lineLabelType) {
        ArrayLongList ids = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        // indexOf returns -1 for an unknown id, and getEntity would then be called with -1. The
        // line id must be one of the cube's column ids.
        int lineIndex = ids.indexOf(lineID);

        ColumnAnnotation entity = (ColumnAnnotation) dataCube.getColumnsInfo().getEntity(lineIndex);

        switch (lineLabelType) {
            case DESCRIPTION:
                return entity.getDescription();
            case TREATMENT_GROUP:
                return entity.getTreatmentGroup();
            case LANE_SAMPLE_NAME:
                return entity.getLaneSampleName();
            default:
                return entity.getName();
        }
    }

    private ScatterPlotData getScatterPlotData(String xAxisName, String yAxisName, Long yAxisId, List<PlotPoint> points, List<Float> xValues, List<Float> yValues, Map<LineLabelType, String> labelsMap) {
        HashMap<DictionaryItem, List<PlotPoint>> pointsMap = new HashMap<>();
        pointsMap.put(new DictionaryItem(yAxisId, labelsMap), points);

        // The lists are copied so that removing NaN and infinities does not alter the caller's
        // lists. The axis bounds use only finite values, and an empty list gives bounds of 0.
        xValues = new ArrayList<>(xValues);
        yValues = new ArrayList<>(yValues);

        // removeAll uses Float.equals, which treats NaN as equal to NaN, so NaN values are removed
        // too.
        ArrayList<Float> insignificantValues = Lists.newArrayList(Float.NaN, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY);
        xValues.removeAll(insignificantValues);
        yValues.removeAll(insignificantValues);

        float maxXValue = xValues.isEmpty() ? 0 : Collections.max(xValues);
        float minXValue = xValues.isEmpty() ? 0 : Collections.min(xValues);
        float maxYValue = yValues.isEmpty() ? 0 : Collections.max(yValues);
        float minYValue = yValues.isEmpty() ? 0 : Collections.min(yValues);

        return new ScatterPlotData(xAxisName, yAxisName, maxXValue, minXValue, maxYValue, minYValue, pointsMap);
    }

    /**
     * Retrieves scatter plot data for the dataCube. Scatter plot data is formed for all samples: values for X axis are
     * taken from the sample with xSampleID and values for each line are taken from the line's sample, both from the
     * scaled data matrix.
     *
     * @param dataKind    kind of experiment data
     * @param scaleType   scale type for chart
     * @param experiment  experiment, not used
     * @param xSampleID   sample id that will be used for X axis
     * @param dataCube    data cube which will be used to take data for plot
     * @return ScatterPlotData for passed parameters without filtering
     */
    @Override
    public ScatterPlotData getScatterPlotDataForSomeLines(DataCube dataCube, ExperimentDataKind dataKind, Experiment experiment, ScaleType scaleType, long xSampleID) {
        List<ScatterPlotData> scatterPlotDataList = new ArrayList<>();
        ArrayLongList ySampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        // One sub-plot is built per cube sample as the Y line, each against the same xSampleID
        // column.
        for (long ySampleID : ySampleIDs) {
            scatterPlotDataList.add(getScatterPlotData(dataCube, dataKind, scaleType, xSampleID, ySampleID));
        }

        // make label names unique with repeats count
        updateLineLabelsWithRepeatsCount(scatterPlotDataList);

        float maxXValue = 0;
        float minXValue = 0;
        // The Y bounds start at the opposite extremes, so the first line always replaces them.
        // Every line shares the same X values, so the X bounds and axis names are taken from the
        // first line only.
        float maxYValue = -Float.MAX_VALUE;
        float minYValue = Float.MAX_VALUE;

        String xAxisName = "";
        String yAxisName = "";

        boolean isFirstLine = true;
        DictionaryItem xAxisItem = null;

        HashMap<DictionaryItem, List<PlotPoint>> pointsMap = new HashMap<>();

        for (ScatterPlotData scatterPlotData : scatterPlotDataList) {
            if (xAxisItem == null) {
                for (DictionaryItem dictionaryItem : scatterPlotData.getLinesToShow()) {
                    if (dictionaryItem.getId() == xSampleID) {
                        xAxisItem = dictionaryItem;
                    }
                }
            }

            if (scatterPlotData.getMaxYValue() > maxYValue) {
                maxYValue = scatterPlotData.getMaxYValue();
            }

            if (scatterPlotData.getMinYValue() < minYValue) {
                minYValue = scatterPlotData.getMinYValue();
            }

            if (isFirstLine) {
                maxXValue = scatterPlotData.getMaxXValue();
                minXValue = scatterPlotData.getMinXValue();
                xAxisName = scatterPlotData.getXAxisName();
                yAxisName = scatterPlotData.getYAxisName();
                isFirstLine = false;
            }

            // Each line is keyed by its own DictionaryItem, so merging keeps one point list per
            // sample.
            pointsMap.putAll(scatterPlotData.getPointsMap());
        }

        ScatterPlotData scatterPlotData = new ScatterPlotData(xAxisName, yAxisName, maxXValue, minXValue, maxYValue, minYValue, pointsMap);
        scatterPlotData.setXAxisItem(xAxisItem);

        return scatterPlotData;
    }

    /**
     * Adds repeats count to line labels that occur more than once. Examples: blank, blank_2, blank_3...
     *
     * @param scatterPlotDataList ScatterPlotData list which contains line labels
     */
    private void updateLineLabelsWithRepeatsCount(List<ScatterPlotData> scatterPlotDataList) {
        for (LineLabelType lineLabelType : LineLabelType.values()) {
            List<String> labelNames = new ArrayList<>();
            for (ScatterPlotData scatterPlotData : scatterPlotDataList) {
                // Each ScatterPlotData built here holds exactly one line, so index 0 is that line.
                DictionaryItem dictionaryItem = scatterPlotData.getLinesToShow().get(0);
                String labelName = dictionaryItem.getName(lineLabelType);
                labelNames.add(labelName);
                // The count covers only labels seen so far, so the first occurrence stays plain
                // and later ones get _2, _3 and so on.
                dictionaryItem.setName(lineLabelType, getNameWithRepeatsCount(labelNames, labelName));
            }
        }
    }

    /**
     * @param labelNames List may contain null values
     * @param labelName Value may be null
     * @return labelName with repeats count if required, or only the repeats count if labelName is null or empty
     * blank example: blank, blank_2, blank_3...
     */
    private String getNameWithRepeatsCount(List<String> labelNames, String labelName) {
        int repeats = 0;
        for (String name : labelNames) {
            // If either name is null, every entry counts as a repeat. For example, a null label
            // third in the list becomes "3".
            if (name == null || labelName == null) {
                repeats++;
                continue;
            }
            if (name.equals(labelName)) {
                repeats++;
            }
        }

        if (labelName == null || labelName.isEmpty()) {
            return Integer.valueOf(repeats).toString();
        }
        // A label seen once, namely this occurrence itself, is returned unchanged.
        if (repeats == 1) {
            return labelName;
        }

        return labelName + "_" + repeats;
    }

    /**
     * @param dataCube is used to obtain initial data matrix
     * @param dataKind is used to determine type of matrix which will be used to filter data cube (Ratio for simple data, Combined for combined data)
     * @param inverseSelection flag showing that user need to inverse selection
     * @param minThreshold minimum threshold value for filtering
     * @param maxThreshold maximum threshold value for filtering
     * @param percentOfTrueCells share of values in a sample (column) that must pass the filter (if percentOfTrueCells = 0.5 it means that algorithm
     *                           include sample into result if more than half values in this sample pass the filter)
     * @return new DataCube, that is filtered with specified parameters
     */
    @Override
    public DataCube getDataCubeFilteredBySamples(DataCube dataCube, ExperimentDataKind dataKind, float minThreshold,
                                                float maxThreshold, float percentOfTrueCells, boolean inverseSelection) {
        // An empty cube is returned as-is before argument checks, so percentOfTrueCells is not
        // validated in that case.
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return dataCube;
        checkArguments(dataCube, percentOfTrueCells);

        Matrix matrix = DataCubeService.getActualMatrix(dataCube, dataKind);

        float[][] defaultMatrix = ((MatrixFloat) matrix).getPrimitiveMatrix();
        defaultMatrix = defaultMatrix.clone();

        DataContainer columnsInfo = dataCube.getColumnsInfo();
        ArrayLongList sampleIDs = (ArrayLongList) columnsInfo.getIdColumn();
        ArrayLongList resultIDs = new ArrayLongList();

        int trueCellsCount = 0;
        // Flags are true where a cell falls in the interval, or outside it when inverseSelection
        // is set. The flag matrix has the same shape as the data matrix: rows are features,
        // columns are samples.
        boolean[][] filteringFlags = checkMatrixByInterval(defaultMatrix, minThreshold, maxThreshold, inverseSelection);

        for (int i = 0; i < sampleIDs.size(); i++) {
            // For each sample column, the pass flags are counted over all rows.
            for (boolean[] filteringFlag : filteringFlags) {
                if (filteringFlag[i]) {
                    trueCellsCount++;
                }
            }

            //increase precision
            float ratio = (float) trueCellsCount / filteringFlags.length;

            // A sample is kept only if its share strictly exceeds the threshold. With 10 rows and
            // 0.5, six passing cells are needed, and 1.0 can never be met.
            if (ratio > percentOfTrueCells) {
                resultIDs.add(sampleIDs.get(i));
            }

            trueCellsCount = 0;
        }

        //add filtering sheet to dataCube
        dataCube.addSheet(MatrixName.FILTERING_BY_SAMPLES_FLAG_SHEET.getName(), Matrix.factory(filteringFlags));

        if (resultIDs.size() > 0) {
            return DataCubeService.getDataCubeFilteredBySamples(dataCube, resultIDs);
        } else {
            // When nothing passes, a fresh empty cube is returned, not a cube with zero columns.
            return new DataCube();
        }
    }

    /**
     * @param dataCube is used to obtain initial data matrix
     * @param dataKind is used to determine type of matrix which will be used to filter data cube (Ratio for simple data, Combined for combined data)
     * @param inverseSelection flag showing that user need to inverse selection
     * @param minThreshold minimum threshold value for filtering
     * @param maxThreshold maximum threshold value for filtering
     * @param percentOfTrueCells share of values in a gene (row) that must pass the filter (if percentOfTrueCells = 0.4 it means that algorithm
     *                           include a gene into result if more than 40% values in this gene pass the filter)
     * @return new DataCube, that is filtered with specified parameters
     */
    @Override
    public DataCube getDataCubeFilteredByGenes(DataCube dataCube, ExperimentDataKind dataKind, float minThreshold,
                                               float maxThreshold, float percentOfTrueCells, boolean inverseSelection) {
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return dataCube;
        checkArguments(dataCube, percentOfTrueCells);

        Matrix matrix = DataCubeService.getActualMatrix(dataCube, dataKind);

        float[][] defaultMatrix = ((MatrixFloat) matrix).getPrimitiveMatrix();
        defaultMatrix = defaultMatrix.clone();

        ArrayLongList featureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();

        ArrayLongList resultIDs = new ArrayLongList();
        int trueCellsCount = 0;
        boolean[][] filteringFlags = checkMatrixByInterval(defaultMatrix, minThreshold, maxThreshold, inverseSelection);

        for (int i = 0; i < featureIDs.size(); i++) {
            for (int j = 0; j < filteringFlags[i].length; j++) {
                if (filteringFlags[i][j]) {
                    trueCellsCount++;
                }
            }

            //increase precision
            float ratio = (float) trueCellsCount / filteringFlags[i].length;

            // A gene is kept only if its share of passing cells strictly exceeds the threshold.
            // For example, 5 of 10 cells with 0.4 gives 0.5, so the gene is kept.
            if (ratio > percentOfTrueCells) {
                resultIDs.add(featureIDs.get(i));
            }

            trueCellsCount = 0;
        }

        //add filtering sheet to dataCube
        dataCube.addSheet(MatrixName.FILTERING_BY_FEATURES_FLAG_SHEET.getName(), Matrix.factory(filteringFlags));

        if (resultIDs.size() > 0) {
            return DataCubeService.getDataCubeFilteredByFeatures(dataCube, resultIDs);
        } else {
            return new DataCube();
        }
    }

    private void checkArguments(DataCube dataCube, float percentOfTrueCells) {
        if (dataCube == null) {
            throw new IllegalArgumentException("DataCube is null");
        }

        // The share must lie in [0, 1]. Values at either end are allowed, though with a strict
        // comparison 1 admits nothing.
        if (percentOfTrueCells < 0 || percentOfTrueCells > 1) {
            throw new IllegalArgumentException("Percent of true cells can be only from 0 to 1 ");
        }
    }

    /**
     * @param dataCube              data cube that will be used for form trimmed data cube
     * @param dataKind              kind of experiment data that will use for form trimmed data cube
     * @param sampleMinThreshold    minimum threshold value for samples filtering
     * @param sampleMaxThreshold    maximum threshold value for samples filtering
     * @param percentOfTrueSampleCells share of values in a sample that must pass the sample filter (if percentOfTrueSampleCells = 0.7 it means that algorithm
     *                              include a sample into result if more than 70% values in this sample pass the filter)
     * @param geneMinThreshold      minimum threshold value for genes filtering
     * @param geneMaxThreshold      maximum threshold value for genes filtering
     * @param percentOfTrueGeneCells   share of values in a gene that must pass the gene filter (if percentOfTrueGeneCells = 0.8 it means that algorithm
     *                              include a gene into result if more than 80% values in this gene pass the filter)
     * @param inverseSelection flag showing that user need to inverse selection
     * @return new DataCube, that is filtered with specified parameters
     */
    @Override
    public DataCube getTrimmedDataCube(DataCube dataCube, ExperimentDataKind dataKind, float sampleMinThreshold, float sampleMaxThreshold, float percentOfTrueSampleCells,
                                       float geneMinThreshold, float geneMaxThreshold, float percentOfTrueGeneCells, boolean inverseSelection) {
        // Samples are filtered first and genes second, so the gene shares are computed only over
        // the surviving samples.
        DataCube trimmedDataCube = getDataCubeFilteredBySamples(dataCube, dataKind, sampleMinThreshold, sampleMaxThreshold, percentOfTrueSampleCells, inverseSelection);

        return getDataCubeFilteredByGenes(trimmedDataCube, dataKind, geneMinThreshold, geneMaxThreshold, percentOfTrueGeneCells, inverseSelection);
    }

    /**
     * @param dataCube data cube that will be used for form new data cube without all control genes
     * @return new DataCube with data cube without all control genes
     */
    @Override
    public DataCube excludeAllControls(DataCube dataCube) {
        if (dataCube.getColumnCount() == 0 || dataCube.getRowCount() == 0) {
            return new DataCube();
        }

        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        ArrayLongList filteredFeatureIDs = new ArrayLongList();

        for (RowAnnotation rowAnnotation : rowAnnotations) {
            // A row is kept only if its class name contains none of the positive, negative,
            // restriction site, extended or reserved labels. This is a substring match, so any
            // class name containing one of the labels is excluded.
            if (!(rowAnnotation.getClassName().contains(ClassCode.POSITIVE.getLabel()) || rowAnnotation.getClassName().contains(ClassCode.NEGATIVE.getLabel()))
                    && !rowAnnotation.getClassName().contains(ClassCode.RESTRICTION_SITE.getLabel())
                    && !rowAnnotation.getClassName().contains(ClassCode.EXTENDED.getLabel())
                    && !rowAnnotation.getClassName().contains(ClassCode.RESERVED.getLabel())) {
                filteredFeatureIDs.add(rowAnnotation.getPrimaryId());
            }
        }

        logger.info("Control genes were excluded from analysis");

        return DataCubeService.getDataCubeFilteredByFeatures(dataCube, filteredFeatureIDs);
    }

    /**
     * @param dataCube data cube, that will be used for form new data cube without all that features, that used for content normalization
     * @return new DataCube without all that features, that used for content normalization
     */
    @Override
    public DataCube excludeContentNormalizeProbes(DataCube dataCube) {
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) {
            return new DataCube();
        }

        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        ArrayLongList filteredFeatureIDs = new ArrayLongList();

        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (!(rowAnnotation.getUsingForContentNormalization())) {
                filteredFeatureIDs.add(rowAnnotation.getPrimaryId());
            }
        }

        logger.info("Genes from content normalization were excluded from analysis");

        return DataCubeService.getDataCubeFilteredByFeatures(dataCube, filteredFeatureIDs);

    }

    /**
     * @param dataCube data cube, that will be used for form data cube without all samples with QC flag
     * @return data cube without samples with QC flag
     */
    @Override
    public DataCube excludeSamplesByQCFlag(DataCube dataCube) {
        if (dataCube.getColumnCount() == 0 || dataCube.getRowCount() == 0) {
            return new DataCube();
        }

        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        ArrayLongList filteredSampleIDs = new ArrayLongList();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // Samples whose norm-or-QC flag is set are dropped.
            if (!columnAnnotation.getNormOrQcFlag()) {
                filteredSampleIDs.add(columnAnnotation.getPrimaryId());
            }
        }

        logger.info("Samples with QC/Normalization flag were excluded from analysis");

        return DataCubeService.getDataCubeFilteredBySamples(dataCube, filteredSampleIDs);
    }

    /**
     * @param dataCube data cube, that will be used for form data cube without not merged samples
     * @return data cube without not merged samples
     */
    @Override
    public DataCube excludeSamplesIfNotMerged(DataCube dataCube) {
        if (dataCube.getColumnCount() == 0 || dataCube.getRowCount() == 0) {
            return new DataCube();
        }

        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        ArrayLongList filteredSampleIDs = new ArrayLongList();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // Only samples with the merged flag set are kept.
            if (columnAnnotation.getMergedFlag()) {
                filteredSampleIDs.add(columnAnnotation.getPrimaryId());
            }
        }

        logger.info("Samples with merged flag were excluded from analysis");

        return DataCubeService.getDataCubeFilteredBySamples(dataCube, filteredSampleIDs);
    }

    /**
     * @param dataCube          data cube, containing filtered samples
     * @param dataKind          kind of experiment data, that will be used for form list of filtered sample IDs
     * @param minThresholds     minimum threshold value for filtering
     * @param maxThresholds     maximum threshold value for filtering
     * @param percentOfTrueCells     share of values in a sample that must pass the filter (if percent = 0.8 it means that algorithm
     *                          include a sample into result if more than 80% values in this sample pass the filter)
     *@param inverseSelection flag showing that user need to inverse selection
     * @return list with filtered samples IDs
     */
    @Override
    public List<Long> getFilteredSamples(DataCube dataCube, ExperimentDataKind dataKind, float minThresholds, float maxThresholds, float percentOfTrueCells, boolean inverseSelection) {
        DataCube filteredDataCube = getDataCubeFilteredBySamples(dataCube, dataKind, minThresholds, maxThresholds, percentOfTrueCells, inverseSelection);

        // A cube created empty by the filters can have no columns info, so an empty list is
        // returned instead.
        if (filteredDataCube.getColumnsInfo() != null) {
            return (ArrayLongList) filteredDataCube.getColumnsInfo().getIdColumn();
        } else {
            return new ArrayLongList();
        }
    }

    /**
     * @param trimmedDataCube data cube which continue store filtered samples
     * @return list with filtered sample ids
     */
    @Override
    public List<Long> getFilteredSamples(DataCube trimmedDataCube) {
        if (trimmedDataCube.getColumnsInfo() != null) {
            return (ArrayLongList) trimmedDataCube.getColumnsInfo().getIdColumn();
        } else {
            return new ArrayLongList();
        }
    }

    /**
     * @param dataCube          data cube, containing filtered genes
     * @param dataKind          kind of experiment data, that will be used for form list of filtered gene IDs
     * @param minThresholds     minimum threshold value for filtering
     * @param maxThresholds     maximum threshold value for filtering
     * @param percentOfTrueCells     share of values in a gene that must pass the filter (if percent = 0.8 it means that algorithm
     *                          include a gene into result if more than 80% values in this gene pass the filter)
     * @param inverseSelection flag showing that user need to inverse selection
     * @return list with filtered genes IDs
     */
    @Override
    public List<Long> getFilteredGenes(DataCube dataCube, ExperimentDataKind dataKind, float minThresholds, float maxThresholds, float percentOfTrueCells, boolean inverseSelection) {
        DataCube filteredDataCube = getDataCubeFilteredByGenes(dataCube, dataKind, minThresholds, maxThresholds, percentOfTrueCells, inverseSelection);

        if (filteredDataCube.getRowsInfo() != null) {
            return (ArrayLongList) filteredDataCube.getRowsInfo().getIdColumn();
        } else {
            return new ArrayLongList();
        }
    }

    /**
     * @param trimmedDataCube data cube that contain filtered probes
     * @return list with filtered probes
     */
    @Override
    public List<Probe> getFilteredProbes(DataCube trimmedDataCube) {
        DataContainer rowsInfo = trimmedDataCube.getRowsInfo();
        List<Long> probeIDs = rowsInfo.getIdColumn();

        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIDs);

        // touch records so they are loaded
        for (Probe probe : probes) {
            for (CodesetRecord record : probe.getRecords()) {
                record.getId();
            }
        }

        return probes;
    }

    /**
     * @param trimmedDataCube data cube that contain filtered probes
     * @param session         Hibernate Session, that will be used for performing Hibernate queries
     * @return list with filtered probes
     */
    @Override
    public List<Probe> getFilteredProbes(DataCube trimmedDataCube, Session session) {
        DataContainer rowsInfo = trimmedDataCube.getRowsInfo();
        List<Long> probeIDs = rowsInfo.getIdColumn();

        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIDs, session);

        // touch records so they are loaded
        for (Probe probe : probes) {
            for (CodesetRecord record : probe.getRecords()) {
                record.getId();
            }
        }

        return probes;
    }

    /**
     * @param trimmedDataCube data cube that will be used for gain codeset records
     * @param dataKind        kind of experiment data, that will be used for calculate other properties of codeset records
     * @return list with filtered codeset records
     */
    @Override
    public List<CodesetRecord> getFilteredCodesetRecords(DataCube trimmedDataCube, ExperimentDataKind dataKind) {
        Matrix matrix = DataCubeService.getActualMatrix(trimmedDataCube, dataKind);
        float[][] defaultMatrix = ((MatrixFloat) matrix).getPrimitiveMatrix();
        defaultMatrix = defaultMatrix.clone();

        DataContainer rowsInfo = trimmedDataCube.getRowsInfo();
        List<Long> recordIDs = rowsInfo.getIdColumn();
        List<CodesetRecord> records = CodesetRecordUtil.findCodesetRecordsByIDs(recordIDs);

        // Records are matched to matrix rows by position, so the lookup must return them in the
        // cube's row order. A zero average makes the cv infinite or NaN.
        for (int i = 0; i < records.size(); i++) {
            CodesetRecord codesetRecord = records.get(i);
            float[] rowArray = defaultMatrix[i];
            float average = MathUtil.getAverage(rowArray);
            float standardDeviation = MathUtil.getStandardDeviation(rowArray, average);
            float min = MathUtil.getMin(rowArray);
            float max = MathUtil.getMax(rowArray);

            codesetRecord.setAverageCount(average);
            codesetRecord.setMinCount(min);
            codesetRecord.setMaxCount(max);
            codesetRecord.setCv(standardDeviation / average);
        }

        return records;
    }

    /**
     * Adds sheet with passed name and filtering flags to passed DataCube.
     *
     * @param dataCube      data cube, that will be used for apply filtering
     * @param dataKind      kind of experiment data, that will be used for apply filtering
     * @param sheetName     name of sheet that will be added to data cube
     * @param minThreshold  minimum threshold value for filtering
     * @param maxThreshold  maximum threshold value for filtering
     * @param inverseSelection flag showing that user need to inverse selection
     * @return passed DataCube with added sheet
     */
    @Override
    public DataCube addFilteringSheet(DataCube dataCube, ExperimentDataKind dataKind, String sheetName, float minThreshold, float maxThreshold,
                                      boolean inverseSelection) {
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return dataCube;

        Matrix<Float> matrix = DataCubeService.getActualMatrix(dataCube, dataKind);
        float[][] defaultMatrix = ((MatrixFloat) matrix).getPrimitiveMatrix();
        defaultMatrix = defaultMatrix.clone();

        boolean[][] filteringFlags = checkMatrixByInterval(defaultMatrix, minThreshold, maxThreshold, inverseSelection);
        dataCube.addSheet(sheetName, Matrix.factory(filteringFlags));

        return dataCube;
    }

    /**
     * Counts matrix cells in the half-open interval [minThreshold, maxThreshold). Infinite values
     * are never counted, but NaN fails both comparisons and is skipped as well. When
     * includeMaxValue is set, cells equal to the matrix maximum are counted as well, so the
     * maximum value, which the half-open upper bound excludes, still lands in the last bucket.
     */
    private int getCountOfElementsInInterval(float[][] matrix, float minThreshold, float maxThreshold, boolean includeMaxValue) {
        int count = 0;
        float matrixMaxValue = includeMaxValue ? MatrixUtil.getMaxValue(matrix) : Float.NaN;

        for (float[] rowArray : matrix) {
            for (float element : rowArray) {
                // The interval used for histogram buckets: inclusive lower bound, exclusive upper
                // bound.
                if (!Float.isInfinite(element) && (element >= minThreshold)
                        && ((element < maxThreshold) || (includeMaxValue && element == matrixMaxValue))) {
                    count++;
                }
            }
        }

        return count;
    }

    private boolean[][] checkMatrixByInterval(float[][] matrix, float minThreshold, float maxThreshold, boolean inverseSelection) {
        // The width comes from row 0, so an empty matrix throws here. Callers return early when
        // there are no rows or columns.
        boolean[][] flags = new boolean[matrix.length][matrix[0].length];

        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                if (inverseSelection) {
                    // The inverse selection is the complement with the boundaries flipped. A value
                    // equal to minThreshold passes, and a value equal to maxThreshold does not.
                    // NaN fails both forms.
                    flags[i][j] = matrix[i][j] <= minThreshold || matrix[i][j] > maxThreshold;
                } else {
                    flags[i][j] = matrix[i][j] >= minThreshold && matrix[i][j] < maxThreshold;
                }
            }
        }

        return flags;
    }

    /**
     * Saves new analysis in database or updates analysis that exists in DB
     *
     * @param analysis analysis that will be updated in DB
     */
    @Override
    public void save(final Analysis analysis) {
        Session session = openSession();
        Transaction transaction = session.beginTransaction();
        try {
            // An id greater than 0 marks an existing analysis. A new one is persisted first, so it
            // gets an id that the cluster-files path can be built from, and is then updated with
            // that path in the same transaction.
            if (analysis.getId() > 0) {
                session.update(analysis);
            } else {
                session.persist(analysis);
                String pathToClusterFiles = PathGenerator.getPathToClusterFiles(analysis);
                analysis.setPathToClusterFiles(pathToClusterFiles);
                session.update(analysis);
            }
            transaction.commit();
        } catch (RuntimeException e) {
            // Any runtime failure rolls back both the persist and the path update before
            // rethrowing. The session is always closed.
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Builds a canonical string key for a combination of levels. toString sorts the levels by
     * factor name, so insertion order does not matter, then joins level name and factor name for
     * each level.
     */
    private class LevelSet {
        private List<Level> levels = new ArrayList<>();

        public void add(Level level) {
            levels.add(level);
        }

        public void addAll(Set<Level> levels) {
            this.levels.addAll(levels);
        }

        public void addAll(Level[] levels) {
            Collections.addAll(this.levels, levels);
        }

        @Override
        public String toString() {
            Collections.sort(levels, (o1, o2) -> o1.getFactor().getFactorName().compareTo(o2.getFactor().getFactorName()));

            StringBuilder stringBuilder = new StringBuilder();
            for (Level level : levels) {
                stringBuilder.append(level.getLevelName()).append(level.getFactor().getFactorName()).append(", ");
            }

            return stringBuilder.toString();
        }
    }

}
