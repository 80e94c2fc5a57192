/*
 * Loads experiment data cubes and turns them into histogram buckets, per-feature value groups
 * keyed by factor levels, and scatter plot series. It also trims cubes by value thresholds,
 * control class or sample flags, and persists analyses. Most plot paths pass through
 * getScaledMatrix, which reads the matrix for the data kind and converts it to LOG2, LOG10 or
 * copy-number values. Hibernate sessions are opened and closed inside single calls
 * (getNumericPlotDataContainer, the COPY_NUMBER branch of getScaledMatrix, and save), so nothing
 * session-bound is kept between calls. The threshold filters and addFilteringSheet add a boolean
 * flag sheet to the cube they are given before returning a filtered or the same cube.
 */
package com.lorrivik.services.analysis.impl;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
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
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.NameUtil;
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

/**
 * Stateless apart from the session provider held by AbstractService; openSession, used by
 * getScaledMatrix and save, is inherited from that superclass.
 */
public class AnalysisServiceImpl extends AbstractService implements AnalysisService {

    /**
     * Written to only by the four exclude methods, each logging one line after building its filter
     * list.
     */
    private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

    /**
     * The provider is handed to AbstractService, which supplies the sessions used for queries and
     * saving.
     */
    public AnalysisServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * @param experiment experiment
     * @param dataKind   kind of data (raw, derived, ...)
     * @param sampleIDs  ids of samples to fill plots with data
     * @return dataCube (read value from file)
     */
    @Override
    public DataCube getDataCube(Experiment experiment, ExperimentDataKind dataKind, List<Long> sampleIDs) {
        // The cube is read from the file resolved for this experiment and data kind, then
        // optionally narrowed to the requested samples.
        String pathToDataCube = DataCubeService.getPathToDataCube(experiment, dataKind);
        File target = FileUtil.getActualFile(pathToDataCube);
        DataCube dataCube = DataCubeService.readDataCube(target, experiment, dataKind);

        // An empty sample list means no filtering: the whole cube read from the file is returned.
        if (sampleIDs.size() != 0)
            return DataCubeService.getDataCubeFilteredBySamples(dataCube, sampleIDs);

        return dataCube;
    }

    /**
     * Same as the bucket-count overload with the LOG2 scale.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                                  List<Long> selectedIDs, int countOfBuckets) {
        return getHistogramPlotData(experiment, dataKind, selectedIDs, countOfBuckets, ScaleType.LOG2);
    }

    /**
     * Goes to the private step-based overload with the LOG2 scale.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                                  List<Long> selectedIDs, float step) {
        return getHistogramPlotData(experiment, dataKind, selectedIDs, step, ScaleType.LOG2);
    }

    /**
     * Uses a fixed count of ten buckets.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                                  List<Long> sampleIds, ScaleType scaleType) {
        return getHistogramPlotData(experiment, dataKind, sampleIds, 10, scaleType);
    }

    /**
     * Builds equal-width buckets between the smallest and largest scaled value and counts cells
     * per bucket with getCountOfElementsInInterval. Each bucket is half-open except the last,
     * which also takes the maximum, so every finite value falls in exactly one bucket.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                                  List<Long> sampleIds, int countOfBuckets, ScaleType scaleType) {
        DataCube dataCube = getDataCube(experiment, dataKind, sampleIds);
        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, null, scaleType);
        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);
        // Example: min 2, max 6, 4 buckets gives chartStep 1 and thresholds 2, 3, 4, 5, 6.
        float chartStep = (maxValue - minValue) / countOfBuckets;

        // When every value is the same, the range would be zero; it is widened by 0.5 on each side
        // to a width of 1, so with all values 3 and 10 buckets the thresholds run from 2.5 to 3.5
        // in steps of 0.1.
        if (maxValue == minValue) {
            minValue -= 0.5;
            maxValue += 0.5;
            chartStep = 1f / countOfBuckets;
        }

        // One more threshold than buckets: bucket i spans thresholds i and i + 1.
        Float logThresholds[] = new Float[countOfBuckets + 1];
        Float linearThresholds[] = new Float[countOfBuckets + 1];

        // Thresholds are built by repeated addition from minValue; the linear threshold is 2
        // raised to each threshold, so thresholds 2 and 3 become 4 and 8, passed to
        // NumberUtil.cropNumberAfterComma with 4.
        float buffer = minValue;
        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            // The power of two is applied whatever the scale type, so this column matches the
            // scale only for LOG2 data.
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            buffer += chartStep;
        }

        int frequencies[] = new int[countOfBuckets];
        for (int i = 0; i < logThresholds.length - 1; i++) {
            // True only for the last bucket, which is then told to count cells equal to the matrix
            // maximum as well.
            boolean includeMaxValue = i == logThresholds.length - 2;

            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i],
                    logThresholds[i + 1], includeMaxValue);
        }
        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue,
                countOfBuckets, chartStep);
    }

    /**
     * Step-based twin of the bucket-count method: the width is fixed and the bucket count is
     * derived from it.
     */
    private HistogramPlotData getHistogramPlotData(Experiment experiment, ExperimentDataKind dataKind,
                                                   List<Long> sampleIds, float step, ScaleType scaleType) {
        DataCube dataCube = getDataCube(experiment, dataKind, sampleIds);
        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, null, scaleType);
        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);
        // The count is rounded up so the maximum is covered: min 0, max 5, step 2 gives 3 buckets
        // with thresholds 0, 2, 4, 6.
        int countOfBuckets = (int) Math.ceil((maxValue - minValue) / step);

        if (maxValue == minValue) {
            minValue -= 0.5;
            maxValue += 0.5;
            // For constant data the widened range of 1 is divided by the step and truncated: step
            // 0.25 gives 4 buckets, while any step above 1 gives 0 buckets, empty frequencies and
            // a single threshold.
            countOfBuckets = (int) (1f / step);
        }

        Float logThresholds[] = new Float[countOfBuckets + 1];
        Float linearThresholds[] = new Float[countOfBuckets + 1];

        float buffer = minValue;
        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            // Because the count was rounded up, the last threshold may lie beyond maxValue.
            buffer += step;
        }

        int frequencies[] = new int[countOfBuckets];
        for (int i = 0; i < logThresholds.length - 1; i++) {
            boolean includeMaxValue = i == logThresholds.length - 2;
            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i], logThresholds[i + 1],
                    includeMaxValue);
        }
        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue,
                countOfBuckets, step);
    }

    /**
     * Same bucketing as the experiment-based overload, but on a cube the caller already holds, so
     * no file is read.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                  ScaleType scaleType, int countOfBuckets) {
        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, null, scaleType);
        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);
        float chartStep = (maxValue - minValue) / countOfBuckets;

        if (maxValue == minValue) {
            minValue -= 0.5;
            maxValue += 0.5;
            chartStep = 1f / countOfBuckets;
        }

        Float logThresholds[] = new Float[countOfBuckets + 1];
        Float linearThresholds[] = new Float[countOfBuckets + 1];

        float buffer = minValue;
        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            buffer += chartStep;
        }

        int frequencies[] = new int[countOfBuckets];
        for (int i = 0; i < logThresholds.length - 1; i++) {
            boolean includeMaxValue = i == logThresholds.length - 2;

            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i],
                    logThresholds[i + 1], includeMaxValue);
        }
        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue,
                countOfBuckets, chartStep);
    }


    /**
     * Same as the private step overload, but working directly on the given cube.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                  ScaleType scaleType, float step) {
        float[][] defaultMatrix = getScaledMatrix(dataCube, dataKind, null, scaleType);
        float maxValue = MatrixUtil.getMaxValue(defaultMatrix);
        float minValue = MatrixUtil.getMinValue(defaultMatrix);
        int countOfBuckets = (int) Math.ceil((maxValue - minValue) / step);

        if (maxValue == minValue) {
            minValue -= 0.5;
            maxValue += 0.5;
            countOfBuckets = (int) (1f / step);
        }

        Float logThresholds[] = new Float[countOfBuckets + 1];
        Float linearThresholds[] = new Float[countOfBuckets + 1];

        float buffer = minValue;
        for (int i = 0; i < logThresholds.length; i++) {
            logThresholds[i] = buffer;
            linearThresholds[i] = NumberUtil.cropNumberAfterComma((float) Math.pow(2, logThresholds[i]), 4);
            buffer += step;
        }

        int frequencies[] = new int[countOfBuckets];
        for (int i = 0; i < logThresholds.length - 1; i++) {
            boolean includeMaxValue = i == logThresholds.length - 2;
            frequencies[i] = getCountOfElementsInInterval(defaultMatrix, logThresholds[i], logThresholds[i + 1],
                    includeMaxValue);
        }
        return new HistogramPlotData(frequencies, logThresholds, linearThresholds, dataCube, minValue, maxValue,
                countOfBuckets, step);
    }

    /**
     * Narrows the cube to the chosen features before bucketing; see filterDataCubeByFeatureIds for
     * when the list is ignored.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                  ScaleType scaleType, List<Long> selectedFeatureIds,
                                                  int countOfBuckets) {
        DataCube dataCubeToUse = filterDataCubeByFeatureIds(dataCube, selectedFeatureIds);
        return getHistogramPlotData(dataCubeToUse, dataKind, scaleType, countOfBuckets);
    }

    /**
     * Step-based counterpart of the feature-filtered histogram.
     */
    @Override
    public HistogramPlotData getHistogramPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                  ScaleType scaleType, List<Long> selectedFeatureIds, float step) {
        DataCube dataCubeToUse = filterDataCubeByFeatureIds(dataCube, selectedFeatureIds);
        return getHistogramPlotData(dataCubeToUse, dataKind, scaleType, step);
    }

    /**
     * Filters only when the list is non-empty and its size differs from the row count. An empty
     * list, or one as long as the cube has rows, leaves the cube as given; the IDs themselves are
     * not compared.
     */
    private DataCube filterDataCubeByFeatureIds(DataCube dataCube, List<Long> selectedFeatureIds) {
        DataCube dataCubeToReturn = dataCube;
        if (selectedFeatureIds.size() != dataCube.getRowCount() && selectedFeatureIds.size() > 0) {
            dataCubeToReturn = DataCubeService.getDataCubeFilteredByFeatures(dataCube, selectedFeatureIds);
        }
        return dataCubeToReturn;
    }

    /**
     * @param experiment experiment
     * @return factors of the experiment
     */
    @Override
    public List<Factor> getFactors(Experiment experiment) {
        return experiment.getFactors();
    }

    /**
     * Linear membership check; keeps the list free of duplicates when the same column is added
     * from several pairings.
     */
    private void addUniqueID(List<Long> list, long id) {
        if (!list.contains(id))
            list.add(id);
    }

    /**
     * For each feature, groups the sample columns by the levels they carry for the selected
     * factors and collects that feature's scaled values per group. The groups are ordered by
     * sorting their level names, and factorsMap records, per factor, the runs of equal levels in
     * that order. The result maps a unique feature name to an ordered map from a level-set key to
     * that group's values.
     */
    private NumericPlotDataContainer getNumericPlotDataContainer(DataCube dataCube, List<Long> factorIDs,
                                                                 ExperimentDataKind dataKind, List<Long> featureIDs,
                                                                 ScaleType scaleType) {
        Map<String, Map<String, List<Float>>> genesMap = new HashMap<>();
        Map<Long, List<LevelContainer>> factorsMap = null;

        // The loop runs once per requested feature; factorsMap is shared across iterations while
        // genesMap gains one entry each time.
        for (Long featureID : featureIDs) {
            DataCube dataCubeClone = null;
            try {
                // Each feature works on its own clone narrowed to that one row, so defaultMatrix
                // has a single row and its column order follows columnAnnotations.
                dataCubeClone = dataCube.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            ArrayLongList geneIDs = new ArrayLongList();
            geneIDs.add(featureID);

            dataCubeClone = DataCubeService.getDataCubeFilteredByFeatures(dataCubeClone, geneIDs);
            List<ColumnAnnotation> columnAnnotations = dataCubeClone.getColumnsInfo().getEntities();

            float[][] defaultMatrix = getScaledMatrix(dataCubeClone, dataKind, null, scaleType);

            // Opens a new session for every feature. It is closed at the end of the iteration.
            Session session = ServiceFactory.getInstance().openSession();
            // One named query serves every column of this feature; only its id parameter changes
            // before each uniqueResult call.
            Query query = session.getNamedQuery("findConditionById");

            // Maps a sample's primary id to its levels, keyed by factor id, limited to the factors
            // the caller selected.
            HashMap<Long, HashMap<Long, Level>> columnLevelsMap = new HashMap<>();
            for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                query.setParameter("id", columnAnnotation.getConditionId());

                Condition condition = (Condition) query.uniqueResult();

                HashMap<Long, Level> levelMap = new HashMap<>();
                // Levels of factors outside factorIDs are dropped; a selected factor with no level
                // on the condition is simply absent from the map.
                for (Level level : condition.getLevels()) {
                    if (factorIDs.contains(level.getFactor().getId()))
                        levelMap.put(level.getFactor().getId(), level);
                }
                columnLevelsMap.put(columnAnnotation.getPrimaryId(), levelMap);
            }

            // Keyed by the level map itself: HashMap equality compares contents, so columns whose
            // maps hold the same factor-to-level pairs land under one key.
            HashMap<HashMap<Long, Level>, ArrayLongList> resultMap = new HashMap<>();

            HashMap<String, List<Float>> values = new HashMap<>();

            // Pairwise pass: columns i and j join the same list when every selected factor has
            // equal levels. Example with levels x, y, x for three columns: the pair (0, 2)
            // matches, giving the list {2, 0} under x, and later column 1 alone under y.
            for (int i = 0; i < columnAnnotations.size(); i++) {
                ColumnAnnotation base = columnAnnotations.get(i);
                for (int j = i + 1; j < columnAnnotations.size(); j++) {
                    int equalsCount = 0;
                    ColumnAnnotation def = columnAnnotations.get(j);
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
                // A column that matched no later column, and had no group yet, gets a one-element
                // group so it still appears in the plot.
                if (resultMap.get(columnLevelsMap.get(base.getPrimaryId())) == null) {
                    ArrayLongList longList = new ArrayLongList();
                    addUniqueID(longList, base.getPrimaryId());

                    resultMap.put(columnLevelsMap.get(base.getPrimaryId()), longList);
                }
            }

            // Rows are the selected factors in caller order; columns are the groups, one per
            // distinct level combination.
            Level[][] levelMatrix = new Level[factorIDs.size()][resultMap.size()];

            int j = 0;
            // Groups come in HashMap order; the final order is set later by sortMatrix, so j here
            // is only a slot index.
            for (HashMap<Long, Level> key : resultMap.keySet()) {
                ArrayLongList ids = resultMap.get(key);

                List<Float> valueList = new ArrayList<>();
                int index = 0;
                // Values are gathered in column order from the single matrix row, picking the
                // columns listed in this group.
                for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                    if (ids.contains(columnAnnotation.getPrimaryId())) {
                        valueList.add(defaultMatrix[0][index]);
                    }
                    index++;
                }

                // The group's level-set string keys its values so they can be found again once the
                // groups are sorted.
                LevelSet levelSet = new LevelSet();
                for (Long longKey : key.keySet()) {
                    levelSet.add(key.get(longKey));
                }

                values.put(levelSet.toString(), valueList);

                for (int i = 0; i < factorIDs.size(); i++) {
                    levelMatrix[i][j] = key.get(factorIDs.get(i));
                }
                j++;
            }

            // lineNumber ends as the factor row at which a running count of equal neighbouring
            // levels, checked at each change of level, last exceeded maxCount; it stays 0 if that
            // never happens. Example: a sorted line A, A, B counts 1 at the change to B, so
            // maxCount becomes 1 and that row is chosen.
            int maxCount = 0;
            int lineNumber = 0;
            for (int i = 0; i < levelMatrix.length; i++) {
                Level[] levelMatrixLine = levelMatrix[i].clone();
                sortLevels(levelMatrixLine);
                int count = 0;
                for (int k = 0; k < levelMatrixLine.length - 1; k++) {
                    if (levelMatrixLine[k].equals(levelMatrixLine[k + 1])) {
                        count++;
                        continue;
                    } else {
                        if (count > maxCount) {
                            maxCount = count;
                            lineNumber = i;
                            count = 0;
                        }
                    }
                }
            }

            // The chosen factor row goes first and the others follow in their original order.
            Level[][] rearrangedLevelMatrix = new Level[levelMatrix.length][levelMatrix[0].length];
            rearrangedLevelMatrix[0] = levelMatrix[lineNumber];
            int index = 1;

            for (int i = 0; i < levelMatrix.length; i++) {
                if (i != lineNumber) {
                    rearrangedLevelMatrix[index] = levelMatrix[i];
                    index++;
                }
            }

            // After transposing, each row is one group and each column a factor, with the chosen
            // factor in column 0.
            rearrangedLevelMatrix = MatrixUtil.transposeMatrix(rearrangedLevelMatrix);

            // Sorts the group rows in place by level name, column by column; the returned
            // reference is not needed.
            sortMatrix(rearrangedLevelMatrix, 0, 0, rearrangedLevelMatrix.length);

            // Built only on the first feature and reused for all, since the same columns and
            // factors give the same grouping.
            if (factorsMap == null) {
                int size = 1;
                factorsMap = new LinkedHashMap<>();

                for (int i = 0; i < rearrangedLevelMatrix[0].length; i++) {
                    List<LevelContainer> levelContainerList = new ArrayList<>();

                    // With a single group, each factor has one run of length 1.
                    if (rearrangedLevelMatrix.length == 1) {
                        levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[0][i].getLevelName(), size));
                    } else {
                        // Run-length pass down one factor column. Example: A, A, B gives the
                        // containers (A, 2) and (B, 1); A, A gives (A, 2). The final row is added
                        // when k reaches the next-to-last index, which is why k is advanced there.
                        for (int k = 0; k < rearrangedLevelMatrix.length - 1; k++) {
                            if (rearrangedLevelMatrix[k][i].equals(rearrangedLevelMatrix[k + 1][i])) {
                                size++;
                                if (k == rearrangedLevelMatrix.length - 2) {
                                    k++;
                                    levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[k][i]
                                            .getLevelName(), size));
                                    size = 1;
                                }
                            } else {
                                levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[k][i].getLevelName(),
                                        size));
                                size = 1;
                                if (k == rearrangedLevelMatrix.length - 2) {
                                    k++;
                                    levelContainerList.add(new LevelContainer(rearrangedLevelMatrix[k][i]
                                            .getLevelName(), size));
                                }
                            }
                        }
                    }
                    // Keyed by the factor of the first group row; the LinkedHashMap keeps the
                    // chosen-factor-first column order.
                    factorsMap.put(rearrangedLevelMatrix[0][i].getFactor().getId(), levelContainerList);
                }
            }

            // Values re-keyed in sorted group order; LevelSet sorts by factor name, so a key built
            // from an array row matches the one built from the map earlier.
            HashMap<String, List<Float>> sortedValuesMap = new LinkedHashMap<>();
            for (Level[] rowArray : rearrangedLevelMatrix) {
                LevelSet levelSet = new LevelSet();
                levelSet.addAll(rowArray);

                sortedValuesMap.put(levelSet.toString(), values.get(levelSet.toString()));
            }

            // The display name comes from the full cube's row info, looked up by the feature id.
            DataContainer rowsInfo = dataCube.getRowsInfo();
            Integer indexForId = rowsInfo.getIndexForId(featureID);
            RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(indexForId);

            // Duplicate gene names among features get a suffix so no entry in genesMap is
            // overwritten.
            String name = getUniqueStringIdentifier(genesMap.keySet(), rowAnnotation);

            genesMap.put(name, sortedValuesMap);
            // Closes the session opened for this feature before the next iteration opens another.
            session.close();
        }

        return new NumericPlotDataContainer(factorsMap, genesMap);
    }

    /**
     * Orders by level name only; it works on a clone of the factor row, so levelMatrix keeps its
     * group order.
     */
    private void sortLevels(Level[] levelMatrixLine) {
        Arrays.sort(levelMatrixLine, new Comparator<Level>() {
            @Override
            public int compare(Level o1, Level o2) {
                return o1.getLevelName().compareTo(o2.getLevelName());
            }
        });
    }

    // Sorts rows by level name column by column; rows with equal levels in a column are then sorted by the next one
    private Level[][] sortMatrix(Level[][] matrix, int columnNumber, int startRowNumber, int finishRowNumber) {

        // Each pass sorts rows in [startRowNumber, finishRowNumber) by the current column, narrows
        // the range to the first run of equal values it finds, and moves to the next column.
        while (true) {
            // Exchange sort that swaps whole rows, so every level in a row moves with the key
            // being sorted.
            for (int i = startRowNumber; i < finishRowNumber; i++) {
                for (int j = i + 1; j < finishRowNumber; j++) {
                    if (matrix[i][columnNumber].getLevelName().compareTo(matrix[j][columnNumber]
                            .getLevelName()) > 0) {
                        Level[] buffer = matrix[i];
                        matrix[i] = matrix[j];
                        matrix[j] = buffer;
                    }
                }
            }

            // size counts equal neighbours in the current run; a run of three equal rows ends with
            // size 2 and becomes the range [i - 2, i + 1).
            int size = 0;

            for (int i = startRowNumber; i < finishRowNumber - 1; i++) {
                if (matrix[i][columnNumber].equals(matrix[i + 1][columnNumber])) {
                    size++;
                    // A run that reaches the end of the range, possibly the whole range, is refined by the next column.
                    if (i == finishRowNumber - 2) {
                        startRowNumber = i - size + 1;
                        finishRowNumber = i + 2;
                        break;
                    }
                } else {
                    // A change of value with no run before it is skipped; the range stays as it
                    // was when no run is found.
                    if (size <= 0) continue;
                    startRowNumber = i - size;
                    finishRowNumber = i + 1;
                    break;
                }
            }

            // After the last column the loop ends once the range reaches the last row; otherwise
            // it restarts at column 0 with the rows after the range.
            if (columnNumber == matrix[0].length - 1) {
                if (finishRowNumber == matrix.length) break;
                columnNumber = 0;
                startRowNumber = finishRowNumber;
                finishRowNumber = matrix.length;
            } else columnNumber++;
        }
        return matrix;
    }

    /**
     * @param dataCube     dataCube to fill plots with data
     * @param dataKind     kind of data (raw, derived, ...)
     * @param featureIDs   ids of features to fill plots with data
     * @param scaleType    value scale type (LOG2, LOG10, ...)
     * @return container with filtered data
     */
    @Override
    public NumericPlotDataContainer getNumericPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                       List<Long> featureIDs, ScaleType scaleType) {
        // The sample list is the cube's own id column, so the sample filter in the private
        // overload never narrows the columns.
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        return getNumericPlotData(dataCube, dataKind, sampleIDs, featureIDs, scaleType);
    }

    @Override
    public NumericPlotDataContainer getNumericPlotDataForGroup(DataCube dataCube, ExperimentDataKind dataKind,
                                                               List<Long> featureIDs, List<Long> idSelectedFactors,
                                                               ScaleType scaleType) {
        // Grouped variant: values are split by the levels of the selected factors, not returned as
        // plain rows.
        return getNumericPlotDataContainer(dataCube, idSelectedFactors, dataKind, featureIDs, scaleType);
    }

    /**
     * @param dataCube   dataCube to fill plots with data
     * @param dataKind   kind of data (raw, derived, ...)
     * @param sampleIDs  ids of samples to fill plots with data
     * @param featureIDs ids of features to fill plots with data
     * @param scaleType  value scale type (LOG2, LOG10, ...)
     * @return container with filtered data
     */
    private NumericPlotDataContainer getNumericPlotData(DataCube dataCube, ExperimentDataKind dataKind,
                                                        List<Long> sampleIDs, List<Long> featureIDs,
                                                        ScaleType scaleType) {
        // Same filtering rule as filterDataCubeByFeatureIds: an empty list or one as long as the
        // dimension leaves it untouched.
        if (featureIDs.size() != dataCube.getRowCount() && featureIDs.size() > 0)
            dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, featureIDs);
        if (sampleIDs.size() != dataCube.getColumnCount() && sampleIDs.size() > 0)
            dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, sampleIDs);

        float defaultData[][] = getScaledMatrix(dataCube, dataKind, null, scaleType);

        Map<String, Map<String, List<Float>>> resultMap = new HashMap<>();
        // TreeMap sorts the feature names alphabetically, so the returned rows come in name order,
        // not request order.
        TreeMap<String, List<Float>> initialData = new TreeMap<>();

        DataContainer rowsInfo = dataCube.getRowsInfo();

        // Row i of the filtered cube is read for each of the first featureIDs.size() rows, so the
        // filtered cube needs at least that many rows.
        for (int i = 0; i < featureIDs.size(); i++) {
            RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(i);

            List<Float> filteredData = new ArrayList<>();
            for (int j = 0; j < defaultData[i].length; j++) {
                filteredData.add(defaultData[i][j]);
            }

            // Names are made unique against those already added; see getUniqueStringIdentifier.
            initialData.put(getUniqueStringIdentifier(initialData.keySet(), rowAnnotation), filteredData);
        }

        // The whole map is filed under the first requested feature's gene name; an empty
        // featureIDs list makes get(0) throw.
        Integer indexForId = rowsInfo.getIndexForId(featureIDs.get(0));
        String geneName = ((RowAnnotation) rowsInfo.getEntity(indexForId)).getGeneName();

        resultMap.put(geneName, initialData);
        return new NumericPlotDataContainer(null, resultMap);
    }

    /**
     * Returns the gene name, or appends " /" and the class name if that is taken, or then the
     * first free "_n" from 2 up. Example: with "ABC" and "ABC /X" taken, the result is "ABC /X_2".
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
     * @param dataCube  dataCube to fill plots with data
     * @param dataKind  kind of data (raw, derived, ...)
     * @param matrix    matrix to scale, or null to use the actual matrix of the data cube
     * @param scaleType value scale type (LOG2, LOG10, ...)
     * @return scaled copy of the matrix data
     */
    private float[][] getScaledMatrix(DataCube dataCube, ExperimentDataKind dataKind, Matrix matrix, ScaleType
            scaleType) {
        // A null matrix selects the cube's matrix for the data kind; a given matrix, as with
        // p-values, is scaled the same way.
        if (matrix == null)
            matrix = DataCubeService.getActualMatrix(dataCube, dataKind);

        float defaultData[][] = ((MatrixFloat) matrix).getPrimitiveMatrix().clone();
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        // Scale types not listed here, such as LINEAR, leave the values as read.
        switch (scaleType) {
            case LOG2:
                defaultData = MatrixUtil.convertMatrixToLog2(defaultData);
                break;
            case LOG10:
                defaultData = MatrixUtil.convertMatrixToLog10(defaultData);
                break;
            case COPY_NUMBER:
                // The session opened here is closed once the genders are read.
                Session session = openSession();
                // Ratio data is looked up by the cube's sample ids, and one gender per ratio
                // record is taken from its denominator while the session is open.
                Query query = session.getNamedQuery("findRatioDataByIds");
                query.setParameterList("ids", sampleIDs);

                List<RatioData> ratioData = query.list();
                Gender[] genders = new Gender[ratioData.size()];
                for (int i = 0; i < ratioData.size(); i++) {
                    RatioData data = ratioData.get(i);
                    genders[i] = ExperimentUtil.getDenominatorGender(data, session);
                }
                session.close();

                // Codeset statistics and probes for the cube's rows feed the copy-number
                // conversion together with the genders.
                List<CodesetRecord> codesetRecords = getFilteredCodesetRecords(dataCube, dataKind);
                List<Probe> probes = getFilteredProbes(dataCube);

                defaultData = MatrixUtil.convertMatrixToCopyNumber(defaultData, genders, codesetRecords, probes);
                break;
        }

        return defaultData;
    }

    /**
     * Returns the display name for a column id, or "" if no column carries that id.
     */
    private String getAxisName(Long axisID, DataCube dataCube, Experiment experiment, ExperimentDataKind
            dataKind) {
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (columnAnnotation.getPrimaryId() == axisID) {
                String name = columnAnnotation.getName();
                String sampleName = columnAnnotation.getLaneSampleName();
                int groupIndex = columnAnnotation.getGroupIndex();

                // Raw data from multiplexed or 32-plex experiments gets a name built from group
                // index, lane sample name and column name by NameUtil.
                if (dataKind == ExperimentDataKind.RAW &&
                        (experiment.isMultiplexed() || experiment.isMultiplexed32())) {
                    return NameUtil.getSampleNameForNPlex(groupIndex, sampleName, name);

                } else return name;
            }
        }

        return "";
    }

    /**
     * @param dataCube   dataCube to fill plots with data
     * @param dataKind   kind of data (raw, derived, ...)
     * @param scaleType  value scale type (LOG2, LOG10, ...)
     * @param xSampleID  linear x-axis key (sampleID)
     * @param ySampleID  linear y-axis key (sampleID)
     * @return object of ScatterPlotData class filled with data
     */
    private ScatterPlotData getScatterPlotData(DataCube dataCube, ExperimentDataKind dataKind, Experiment experiment,
                                               ScaleType scaleType, long xSampleID, long ySampleID) {

        // Pairs, row by row, the scaled value of the x sample with that of the y sample.
        float defaultData[][] = getScaledMatrix(dataCube, dataKind, null, scaleType);
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        String xAxisName = getAxisName(xSampleID, dataCube, experiment, dataKind);
        String yAxisName = getAxisName(ySampleID, dataCube, experiment, dataKind);

        List<PlotPoint> points = new ArrayList<>();
        List<Float> xValues = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();

        // Each matching column contributes one value per row, so both lists are as long as the row
        // count when the ids are present.
        for (int i = 0; i < sampleIDs.size(); i++) {
            if (sampleIDs.get(i) == xSampleID) {
                for (int j = 0; j < dataCube.getRowCount(); j++) {
                    xValues.add(defaultData[j][i]);
                }
            }
            if (sampleIDs.get(i) == ySampleID) {
                for (int j = 0; j < dataCube.getRowCount(); j++) {
                    yValues.add(defaultData[j][i]);
                }
            }
        }

        // The y sample's labels identify this series in the returned points map.
        fillPlotPoints(dataCube, points, xValues, yValues);
        Map<LineLabelType, String> labelsMap = getLabelsMap(ySampleID, dataCube, experiment, dataKind);
        return getScatterPlotData(xAxisName, yAxisName, ySampleID, points, xValues, yValues, labelsMap);
    }

    /**
     * @param dataCube  dataCube to fill plots with data
     * @param dataKind  kind of data (raw, derived, ...)
     * @param scaleType value scale type (LOG2, LOG10, ...)
     * @param xSampleID linear x-axis key (sampleID)
     * @return object of ScatterPlotData class filled with data
     */
    @Override
    public ScatterPlotData getScatterPlotDataForOneLine(DataCube dataCube, ExperimentDataKind dataKind,
                                                        Experiment experiment, ScaleType scaleType, long
                                                                xSampleID) {
        // x holds p-values read from the sheet for the chosen scale; y holds the scaled ratio
        // values of the same sample.
        float[][] pValuesData = null;

        Matrix<Float> pValuesMatrix;
        switch (scaleType) {
            case LOG2:
                pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_LOG2_SHEET.getName());
                pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix().clone();
                break;
            case LOG10:
                pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_LOG10_SHEET.getName());
                pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix().clone();
                break;
            case LINEAR:
                pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_SHEET.getName());
                pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix().clone();
                break;
            // There is no copy-number p-value sheet; the linear p-values are converted through
            // getScaledMatrix like the data.
            case COPY_NUMBER:
                pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_SHEET.getName());
                pValuesData = getScaledMatrix(dataCube, dataKind, pValuesMatrix, scaleType);
                break;
        }

        float ratioData[][] = getScaledMatrix(dataCube, dataKind, null, scaleType);
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        String xAxisName = getAxisName(xSampleID, dataCube, experiment, dataKind);
        // Both axes are named after the one sample, since both series come from it.
        String yAxisName = getAxisName(xSampleID, dataCube, experiment, dataKind);

        List<PlotPoint> points = new ArrayList<>();
        List<Float> xValues = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();

        // For each row of the chosen column, x is the p-value and y the ratio value.
        for (int i = 0; i < sampleIDs.size(); i++) {
            if (sampleIDs.get(i) == xSampleID) {
                for (int j = 0; j < dataCube.getRowCount(); j++) {
                    xValues.add(pValuesData[j][i]);
                    yValues.add(ratioData[j][i]);
                }
            }
        }

        fillPlotPoints(dataCube, points, xValues, yValues);
        Map<LineLabelType, String> labelsMap = getLabelsMap(xSampleID, dataCube, experiment, dataKind);
        return getScatterPlotData(xAxisName, yAxisName, xSampleID, points, xValues, yValues, labelsMap);
    }

    /**
     * @param dataCube  dataCube to fill plots with data
     * @param points    list of points to fill plot with
     * @param xValues   list of x values of points
     * @param yValues   list of y values of points
     */
    private void fillPlotPoints(DataCube dataCube, List<PlotPoint> points, List<Float> xValues, List<Float>
            yValues) {
        // The value lists are indexed by row, so entry i must belong to row i of the cube.
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            RowAnnotation rowAnnotation = (RowAnnotation) dataCube.getRowsInfo().getEntity(i);
            // When a protein name is present it follows the row name after "; ".
            String rowName = rowAnnotation.getProteinName() != null ?
                    rowAnnotation.getName() + "; " + rowAnnotation.getProteinName() : rowAnnotation.getName();
            long rowID = rowAnnotation.getPrimaryId();
            Float xValue = xValues.get(i);
            Float yValue = yValues.get(i);

            // Rows whose x or y value fails NumberUtil.isValuable get no point; the value lists
            // are not shortened.
            if (NumberUtil.isValuable(xValue) && NumberUtil.isValuable(yValue)) {
                PlotPoint plotPoint = new PlotPoint(rowName, rowID, new RealPosition(xValue), new RealPosition
                        (yValue));
                points.add(plotPoint);
            }
        }
    }

    /**
     * @param lineID    id of column, from which label will be taken
     * @param dataCube  dataCube to fill plots with data
     * @param dataKind  kind of data (raw, derived, ...)
     * @return map of line labels for getting them by LineLabelType key
     */
    private Map<LineLabelType, String> getLabelsMap(Long lineID, DataCube dataCube, Experiment experiment,
                                                    ExperimentDataKind dataKind) {
        // Holds one label per LineLabelType for the column, including types that fall to the
        // default case.
        Map<LineLabelType, String> labelsMap = new HashMap<>();

        for (LineLabelType lineLabelType : LineLabelType.values()) {
            String lineLabel = getLineLabel(lineID, dataCube, lineLabelType, experiment, dataKind);
            labelsMap.put(lineLabelType, lineLabel);
        }

        return labelsMap;
    }

    /**
     * @param lineID    id of column, from which label will be taken
     * @param dataCube  dataCube to fill plots with data
     * @return labels of line with selected id
     */
    private String getLineLabel(Long lineID, DataCube dataCube, LineLabelType lineLabelType, Experiment experiment,
                                ExperimentDataKind dataKind) {
        // The column index is found by searching the id column for the line id.
        ArrayLongList ids = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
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
                // The default label follows getAxisName for multiplexed experiments and is the
                // plain column name otherwise.
                if (experiment.isMultiplexed())
                    return getAxisName(lineID, dataCube, experiment, dataKind);
                else return entity.getName();
        }
    }

    /**
     * @param xAxisName      name of x-axis
     * @param yAxisName      name of y-axis
     * @param yAxisId        id of y-axis line
     * @param points         points to fill plot with
     * @param xValues        array of x values
     * @param yValues        array of y values
     * @return object of ScatterPlotData class filled with data
     */
    private ScatterPlotData getScatterPlotData(String xAxisName, String yAxisName, Long yAxisId,
                                               List<PlotPoint> points, List<Float> xValues,
                                               List<Float> yValues, Map<LineLabelType, String> labelsMap) {
        // The series is stored under one DictionaryItem built from the y column id and its labels.
        HashMap<DictionaryItem, List<PlotPoint>> pointsMap = new HashMap<>();
        pointsMap.put(new DictionaryItem(yAxisId, labelsMap), points);

        // Copied so removing values below does not change the caller's lists.
        xValues = new ArrayList<>(xValues);
        yValues = new ArrayList<>(yValues);

        // Float.equals treats NaN as equal to NaN, so removeAll drops NaN as well as both
        // infinities before the bounds are taken.
        ArrayList<Float> insignificantValues = Lists.newArrayList(Float.NaN, Float.POSITIVE_INFINITY, Float
                .NEGATIVE_INFINITY);
        xValues.removeAll(insignificantValues);
        yValues.removeAll(insignificantValues);

        // An empty list after removal gives bounds of 0 rather than a Collections.max exception.
        float maxXValue = xValues.isEmpty() ? 0 : Collections.max(xValues);
        float minXValue = xValues.isEmpty() ? 0 : Collections.min(xValues);

        float maxYValue = yValues.isEmpty() ? 0 : Collections.max(yValues);
        float minYValue = yValues.isEmpty() ? 0 : Collections.min(yValues);

        return new ScatterPlotData(xAxisName, yAxisName, maxXValue, minXValue, maxYValue, minYValue, pointsMap);
    }

    /**
     * @param  dataCube dataCube to fill plots with data
     * @param  dataKind kind of data (raw, derived, ...)
     * @param  scaleType    value scale type (LOG2, LOG10, ...)
     * @param xSampleID x-axis id of column
     * @return object of ScatterPlotData class filled with data
     */
    @Override
    public ScatterPlotData getScatterPlotDataForSomeLines(DataCube dataCube, ExperimentDataKind dataKind,
                                                          Experiment experiment, ScaleType scaleType,
                                                          long xSampleID) {
        // Builds one series per column, each plotted against xSampleID, then merges them into one
        // plot.
        List<ScatterPlotData> scatterPlotDataList = new ArrayList<>();

        ArrayLongList ySampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        // Every column is paired with x, including x itself.
        for (long ySampleID : ySampleIDs){
            scatterPlotDataList.add(getScatterPlotData(dataCube, dataKind, experiment, scaleType, xSampleID,
                    ySampleID));
        }

        // Labels are made unique across series before the points are merged under their
        // DictionaryItem keys.
        updateLineLabelsWithRepeatsCount(scatterPlotDataList);

        // y bounds start at the extremes so the first series always replaces them; x bounds are
        // taken from the first series only.
        float maxXValue = 0;
        float minXValue = 0;
        float maxYValue = -Float.MAX_VALUE;
        float minYValue = Float.MAX_VALUE;

        String xAxisName = "";
        String yAxisName = "";
        boolean isEnabled = true;

        HashMap<DictionaryItem, List<PlotPoint>> pointsMap = new HashMap<>();

        DictionaryItem xAxisItem = null;

        // The x column's item is taken from the first series whose lines include xSampleID.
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

            // Axis names and x bounds come from the first series; all series share the same x
            // column, so they share x values.
            if (isEnabled) {
                maxXValue = scatterPlotData.getMaxXValue();
                minXValue = scatterPlotData.getMinXValue();
                xAxisName = scatterPlotData.getXAxisName();
                yAxisName = scatterPlotData.getYAxisName();
                isEnabled = false;
            }

            // Series are merged by key; items equal under DictionaryItem equality would replace
            // one another here.
            pointsMap.putAll(scatterPlotData.getPointsMap());
        }

        ScatterPlotData scatterPlotData = new ScatterPlotData(xAxisName, yAxisName, maxXValue, minXValue,
                maxYValue, minYValue, pointsMap);

        scatterPlotData.setXAxisItem(xAxisItem);

        return scatterPlotData;
    }

    /**
     * For each label type, walks the series in order and renames each first line to its label plus
     * how often that label has appeared so far.
     */
    private void updateLineLabelsWithRepeatsCount(List<ScatterPlotData> scatterPlotDataList) {
        for (LineLabelType lineLabelType : LineLabelType.values()) {
            List<String> labelNames = new ArrayList<>();

            for (ScatterPlotData scatterPlotData : scatterPlotDataList) {
                DictionaryItem dictionaryItem = scatterPlotData.getLinesToShow().get(0);
                String labelName = dictionaryItem.getName(lineLabelType);
                // The raw label is recorded before renaming, so counts compare original labels.
                // Example: A, B, A becomes A, B, A_2.
                labelNames.add(labelName);
                dictionaryItem.setName(lineLabelType, getNameWithRepeatsCount(labelNames, labelName));
            }
        }
    }

    /**
     * A null on either side counts as a repeat; a null or empty label is replaced by the count
     * itself. Example: a third series with a null label becomes "3".
     */
    private String getNameWithRepeatsCount(List<String> labelNames, String labelName) {
        int repeats = 0;
        for (String name : labelNames)
            if (name != null && labelName != null) {
                if (name.equals(labelName)) repeats++;
            } else repeats++;

        if (labelName != null && !labelName.isEmpty()) {
            if (repeats == 1) return labelName;
            else return labelName + "_" + repeats;
        } else return repeats + "";
    }

    @Override
    public DataCube getDataCubeFilteredBySamples(DataCube dataCube, ExperimentDataKind dataKind, float
            minThreshold, float maxThreshold, float percentOfTrueCells) {
        // A cube with no rows or columns is returned as given, before any argument check.
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return dataCube;

        checkArguments(dataCube, percentOfTrueCells);
        Matrix matrix = DataCubeService.getActualMatrix(dataCube, dataKind);
        float defaultMatrix[][] = ((MatrixFloat) matrix).getPrimitiveMatrix().clone();

        DataContainer columnsInfo = dataCube.getColumnsInfo();
        ArrayLongList sampleIDs = (ArrayLongList) columnsInfo.getIdColumn();
        ArrayLongList resultIDs = new ArrayLongList();
        // A cell is true when its raw value lies in [minThreshold, maxThreshold).
        boolean filteringFlags[][] = checkMatrixByInterval(defaultMatrix, minThreshold, maxThreshold);

        int trueCellsCount = 0;
        for (int i = 0; i < sampleIDs.size(); i++) {
            for (boolean[] filteringFlag : filteringFlags) {
                if (filteringFlag[i])
                    trueCellsCount++;
            }
            // Share of true cells in the column over all rows. Example: 7 of 10 gives 0.7, which
            // is kept only if percentOfTrueCells is below 0.7, because the comparison is strict.
            float ratio = (float) trueCellsCount / filteringFlags.length;

            if (ratio > percentOfTrueCells) {
                resultIDs.add(sampleIDs.get(i));
            }

            trueCellsCount = 0;
        }

        // The flag sheet is added to the input cube before filtering.
        dataCube.addSheet(MatrixName.FILTERING_BY_SAMPLES_FLAG_SHEET.getName(), Matrix.factory(filteringFlags));

        if (resultIDs.size() > 0)
            return DataCubeService.getDataCubeFilteredBySamples(dataCube, resultIDs);

        // When no column passes, a new empty DataCube is returned instead of the input.
        return new DataCube();
    }

    @Override
    public DataCube getDataCubeFilteredBySamples(DataCube dataCube, List<Long> trimmedSampleIDs) {
        return DataCubeService.getDataCubeFilteredBySamples(dataCube, trimmedSampleIDs);
    }

    /**
     * Row-wise counterpart: a row is kept when its share of in-range cells across all columns is
     * above percentOfTrueCells.
     */
    @Override
    public DataCube getDataCubeFilteredByGenes(DataCube dataCube, ExperimentDataKind dataKind, float
            minThreshold, float maxThreshold, float percentOfTrueCells) {
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return dataCube;

        checkArguments(dataCube, percentOfTrueCells);
        Matrix matrix = DataCubeService.getActualMatrix(dataCube, dataKind);
        float defaultMatrix[][] = ((MatrixFloat) matrix).getPrimitiveMatrix().clone();

        ArrayLongList featureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        ArrayLongList resultIDs = new ArrayLongList();
        boolean filteringFlags[][] = checkMatrixByInterval(defaultMatrix, minThreshold, maxThreshold);

        int trueCellsCount = 0;
        for (int i = 0; i < featureIDs.size(); i++) {
            for (int j = 0; j < filteringFlags[i].length; j++) {
                if (filteringFlags[i][j])
                    trueCellsCount++;
            }
            float ratio = (float) trueCellsCount / filteringFlags[i].length;

            if (ratio > percentOfTrueCells) {
                resultIDs.add(featureIDs.get(i));
            }

            trueCellsCount = 0;
        }

        // The flag sheet is added to the input cube before filtering.
        dataCube.addSheet(MatrixName.FILTERING_BY_FEATURES_FLAG_SHEET.getName(), Matrix.factory(filteringFlags));

        if (resultIDs.size() > 0)
            return DataCubeService.getDataCubeFilteredByFeatures(dataCube, resultIDs);

        return new DataCube();
    }

    @Override
    public DataCube getDataCubeFilteredByGenes(DataCube dataCube, List<Long> trimmedFeatureIDs) {
        return DataCubeService.getDataCubeFilteredByFeatures(dataCube, trimmedFeatureIDs);
    }

    /**
     * percentOfTrueCells is a fraction: 0.5 means half the cells; values outside 0 to 1 throw.
     */
    private void checkArguments(DataCube dataCube, float percentOfTrueCells) {
        if (dataCube == null)
            throw new IllegalArgumentException("DataCube is null");

        if (percentOfTrueCells < 0 || percentOfTrueCells > 1)
            throw new IllegalArgumentException("Percent of true cells can be only from 0 to 1 ");

    }

    @Override
    public DataCube getTrimmedDataCube(DataCube dataCube, ExperimentDataKind dataKind, float sampleMinThreshold,
                                       float sampleMaxThreshold, float percentOfTrueSampleCells,
                                       float geneMinThreshold, float geneMaxThreshold,
                                       float percentOfTrueGeneCells) {
        // Samples are filtered first, so each gene's share is measured only over the samples that
        // survived.
        DataCube trimmedDataCube = getDataCubeFilteredBySamples(dataCube, dataKind, sampleMinThreshold,
                sampleMaxThreshold, percentOfTrueSampleCells);
        return getDataCubeFilteredByGenes(trimmedDataCube, dataKind, geneMinThreshold, geneMaxThreshold,
                percentOfTrueGeneCells);
    }

    @Override
    public DataCube excludeAllControls(DataCube dataCube) {
        // Unlike the threshold filters, an empty cube yields a new DataCube, not the input.
        if (dataCube.getColumnCount() == 0 || dataCube.getRowCount() == 0) return new DataCube();

        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        ArrayLongList filteredFeatureIDs = new ArrayLongList();

        for (RowAnnotation rowAnnotation : rowAnnotations) {
            // A row is kept only if its class name contains none of the five marker substrings;
            // the match is case-sensitive.
            if (!rowAnnotation.getClassName().contains("Positive") &&
                    !rowAnnotation.getClassName().contains("Negative") &&
                    !rowAnnotation.getClassName().contains("RestrictionSite") &&
                    !rowAnnotation.getClassName().contains("Extended") &&
                    !rowAnnotation.getClassName().contains("Reserved")
                    ) {
                filteredFeatureIDs.add(rowAnnotation.getPrimaryId());
            }
        }

        logger.info("Control genes were excluded from analysis");
        return DataCubeService.getDataCubeFilteredByFeatures(dataCube, filteredFeatureIDs);
    }

    @Override
    public DataCube excludeContentNormalizeProbes(DataCube dataCube) {
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return new DataCube();

        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        ArrayLongList filteredFeatureIDs = new ArrayLongList();

        for (RowAnnotation rowAnnotation : rowAnnotations) {
            // Rows flagged for content normalization are dropped; all others are kept.
            if (!rowAnnotation.getUsingForContentNormalization()) {
                filteredFeatureIDs.add(rowAnnotation.getPrimaryId());
            }
        }

        logger.info("Genes from content normalization were excluded from analysis");
        return DataCubeService.getDataCubeFilteredByFeatures(dataCube, filteredFeatureIDs);
    }

    @Override
    public DataCube excludeSamplesByQCFlag(DataCube dataCube) {
        if (dataCube.getColumnCount() == 0 || dataCube.getRowCount() == 0) return new DataCube();

        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        ArrayLongList filteredSampleIDs = new ArrayLongList();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // Columns carrying the norm-or-QC flag are dropped.
            if (!columnAnnotation.getNormOrQcFlag()) {
                filteredSampleIDs.add(columnAnnotation.getPrimaryId());
            }
        }

        logger.info("Samples with QC/Normalization flag were excluded from analysis");
        return DataCubeService.getDataCubeFilteredBySamples(dataCube, filteredSampleIDs);
    }

    @Override
    public DataCube excludeSamplesIfNotMerged(DataCube dataCube) {
        if (dataCube.getColumnCount() == 0 || dataCube.getRowCount() == 0) return new DataCube();

        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        ArrayLongList filteredSampleIDs = new ArrayLongList();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // Only columns whose merged flag is set are kept.
            if (columnAnnotation.getMergedFlag()) {
                filteredSampleIDs.add(columnAnnotation.getPrimaryId());
            }
        }

        logger.info("Samples with merged flag were excluded from analysis");
        return DataCubeService.getDataCubeFilteredBySamples(dataCube, filteredSampleIDs);
    }

    @Override
    public List<Long> getFilteredSamples(DataCube dataCube, ExperimentDataKind dataKind, float minThresholds, float
            maxThresholds, float percentOfTrueCells) {
        // Threshold-filters the samples, then reports the surviving column ids; no columns info
        // gives an empty list.
        dataCube = getDataCubeFilteredBySamples(dataCube, dataKind, minThresholds, maxThresholds,
                percentOfTrueCells);

        if (dataCube.getColumnsInfo() != null)
            return (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        else return new ArrayLongList();
    }

    @Override
    public List<Long> getFilteredSamples(DataCube trimmedDataCube) {
        // Reads the sample ids of a cube that has already been trimmed.
        if (trimmedDataCube.getColumnsInfo() != null)
            return (ArrayLongList) trimmedDataCube.getColumnsInfo().getIdColumn();
        else return new ArrayLongList();
    }

    @Override
    public List<Long> getFilteredGenes(DataCube dataCube, ExperimentDataKind dataKind, float minThresholds,
                                       float maxThresholds, float percentOfTrueCells) {
        // Row-wise counterpart: threshold-filters the genes and returns the surviving row ids.
        dataCube = getDataCubeFilteredByGenes(dataCube, dataKind, minThresholds, maxThresholds, percentOfTrueCells);

        if (dataCube.getRowsInfo() != null)
            return (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        else return new ArrayLongList();
    }

    @Override
    public List<Probe> getFilteredProbes(DataCube trimmedDataCube) {
        DataContainer rowsInfo = trimmedDataCube.getRowsInfo();

        //For getting codeset records for correct processing
        List<Long> probeIDs = rowsInfo.getIdColumn();

        // Probes are looked up by the cube's row ids.
        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIDs);

        // Walking every record of every probe reads each records collection inside this call; the
        // ids themselves are discarded.
        for (Probe probe : probes) {
            for (CodesetRecord record : probe.getRecords()) {
                record.getId();
            }
        }
        return probes;
    }

    @Override
    public List<CodesetRecord> getFilteredCodesetRecords(DataCube trimmedDataCube, ExperimentDataKind dataKind) {
        // Values come from the matrix for the data kind, unscaled.
        Matrix matrix = DataCubeService.getActualMatrix(trimmedDataCube, dataKind);
        float defaultMatrix[][] = ((MatrixFloat) matrix).getPrimitiveMatrix().clone();

        DataContainer rowsInfo = trimmedDataCube.getRowsInfo();
        List<Long> recordIDs = rowsInfo.getIdColumn();

        List<CodesetRecord> records = CodesetRecordUtil.findCodesetRecordsByIDs(recordIDs);

        // Record i is paired with matrix row i, so records must come back in row order.
        for (int i = 0; i < records.size(); i++) {
            CodesetRecord codesetRecord = records.get(i);
            float average = ExperimentUtil.getAverage(defaultMatrix[i]);
            float standardDeviation = ExperimentUtil.getStandardDeviation(defaultMatrix[i], average);

            codesetRecord.setAverageCount(average);
            // cv is standard deviation over average; a zero average gives an infinite or NaN cv
            // under float division rather than an exception.
            codesetRecord.setCv(standardDeviation / average);
        }

        return records;
    }

    /**
     * @param dataCube      Object of class DataCube
     * @param sheetName     Name of the filtering by minThreshold and maxThreshold sheet
     * @param minThreshold  minThreshold for filtering
     * @param maxThreshold  maxThreshold for filtering
     * @return Object of class DataCube with filtering sheet
     */
    @Override
    public DataCube addFilteringSheet(DataCube dataCube, ExperimentDataKind dataKind, String sheetName, float minThreshold, float maxThreshold) {
        // An empty cube is returned unchanged, without a sheet.
        if (dataCube.getRowCount() == 0 || dataCube.getColumnCount() == 0) return dataCube;

        Matrix<Float> matrix = DataCubeService.getActualMatrix(dataCube, dataKind);
        float defaultMatrix[][] = ((MatrixFloat) matrix).getPrimitiveMatrix().clone();

        boolean filteringFlags[][] = checkMatrixByInterval(defaultMatrix, minThreshold, maxThreshold);
        // The flag sheet is added under the caller's name to the same cube, which is returned.
        dataCube.addSheet(sheetName, Matrix.factory(filteringFlags));
        return dataCube;
    }

    /**
     * @param matrix      two-dimensional float array
     * @param minThreshold  start of interval
     * @param maxThreshold   end of interval
     * @return count of numbers in the interval
     */
    private int getCountOfElementsInInterval(float matrix[][], float minThreshold, float maxThreshold, boolean
            includeMaxValue) {
        int count = 0;
        // The maximum is computed only for the last bucket, once per call, and is compared exactly
        // against each cell.
        float matrixMaxValue = includeMaxValue ? MatrixUtil.getMaxValue(matrix) : Float.NaN;

        for (float rowArray[] : matrix) {
            for (float element : rowArray) {
                // Intervals are half-open [min, max). Infinite values are left out, but NaN
                // already fails both comparisons. The last bucket also counts the cells equal to
                // the maximum, which the half-open interval excludes.
                if (!Float.isInfinite(element) && element >= minThreshold
                        && (element < maxThreshold || (includeMaxValue && element == matrixMaxValue))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * @param matrix Matrix, which was read from data cube
     * @param minThreshold  minThreshold for filtering
     * @param maxThreshold  maxThreshold for filtering
     * @return two-dimensional flags array of checking
     */
    private boolean[][] checkMatrixByInterval(float matrix[][], float minThreshold, float maxThreshold) {
        // Sized from the first row, so the matrix needs at least one row and equal row lengths.
        boolean flags[][] = new boolean[matrix.length][matrix[0].length];

        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                // Half-open check: with min 1 and max 5, 1 is flagged and 5 is not; NaN fails both
                // comparisons and is never flagged.
                flags[i][j] = matrix[i][j] >= minThreshold && matrix[i][j] < maxThreshold;
            }
        }

        return flags;
    }

    @Override
    public void save(Analysis analysis) {
        // The session and transaction cover the whole save and are closed in finally.
        Session session = openSession();
        Transaction transaction = session.beginTransaction();

        try {
            // An id above zero marks an analysis that is already stored, which is updated in
            // place.
            if (analysis.getId() > 0) {
                session.update(analysis);
            } else {
                session.persist(analysis);
                // The cluster file path is computed after persist and saved with a second update
                // in the same transaction.
                String pathToClusterFiles = PathGenerator.getPathToClusterFiles(analysis);
                analysis.setPathToClusterFiles(pathToClusterFiles);
                session.update(analysis);
            }

            transaction.commit();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Builds a string key for a combination of levels that does not depend on the order they were
     * added in.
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
            // Sorts the held list in place by factor name before joining, so equal sets added in
            // different orders give equal strings.
            Collections.sort(levels, new Comparator<Level>() {
                @Override
                public int compare(Level o1, Level o2) {
                    return o1.getFactor().getFactorName().compareTo(o2.getFactor().getFactorName());
                }
            });

            StringBuilder stringBuilder = new StringBuilder();

            for (Level level : levels) {
                // Each level adds its level name, its factor name and ", "; levels "high" of
                // factor "dose" and "m" of factor "sex" give "highdose, msex, ".
                stringBuilder.append(level.getLevelName()).append(level.getFactor().getFactorName()).append(", ");
            }
            return stringBuilder.toString();
        }
    }
}
