/*
 * Builds analysis results for an experiment by pulling per-sample matrices out of probe-level and,
 * for CNV codesets, gene-level data cubes and packing them into expression tuples. The plain path
 * reads averages and standard deviations for the requested data holders. The ratio path also loads
 * the serialized combined averages of each ratio's condition and baseline. It interleaves them
 * with the ratio values so that every sample occupies three adjacent columns, and it adds p-value,
 * log2, fold-change or copy-number and significance-flag data. Both public result methods open
 * their own session, refresh the experiment and first codeset, and always roll back and close the
 * session before returning.
 */
package com.lorrivik.services.experiment.impl;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.datacube.MatrixString;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.DECallType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.AnalysisResult;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.experiment.RatioAnalysisResult;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.TuplesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;

public class ExperimentAnalysisServiceImpl extends AbstractExperimentService implements ExperimentAnalysisService {

    /**
     * Passed as the level flag to FileUtil.loadSerializedDataCube; GENE_LEVEL is simply its
     * negation, so true selects probe-level data and false selects gene-level data.
     */
    private static final boolean PROBE_LEVEL = true;
    private static final boolean GENE_LEVEL = !PROBE_LEVEL;
    /**
     * Natural log of 2 (about 0.693), used as the divisor that turns Math.log into a base-2
     * logarithm in convertToLog2.
     */
    private final double log2 = Math.log(2);

    //Constructors
    public ExperimentAnalysisServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public AnalysisResult getAnalysisResult(ExperimentDataContainer experimentDataContainer, ProbeGeneLevelsDataHolder... dataHolders) {
        // The transaction is rolled back in the finally block whether the method returns or
        // throws, so nothing done through this session is committed; it serves only for refreshing
        // entities.
        Session session = openSession();
        session.beginTransaction();
        try {
            // Every data holder must belong to the same experiment, and only the first codeset of
            // that experiment is used below.
            Experiment experiment = getExperiment(dataHolders);
            session.refresh(experiment);
            Codeset codeset = experiment.getCodeset().get(0);
            session.refresh(codeset);
            // Record list comes from the first set of the codeset, cast to a sample pattern, and
            // is then narrowed to non-control records that also appear in the probe cube.
            List<CodesetRecord> records = LaneUtil.cleanNumberWithClassName(((CodesetSamplePattern) codeset.getSets().get(0)).getCodesetRecords());
            records = LaneUtil.cleanControls(records);
            DataCube probeDataCube = experimentDataContainer.getProbeDataCube();
            records = LaneUtil.getCommonRecords(probeDataCube, records, experiment);
            DataCube geneDataCube = null;
            if (codeset.getCodesetType() == CodesetType.CNV) {
                geneDataCube = experimentDataContainer.getGeneDataCube();
            }

            // Combined-probe cubes keep their averages on the AVG sheet, while any other algorithm
            // id is read from "DefaultSheet".
            String matrixName = "probeCombine".equals(experimentDataContainer.getProbeAlgorithmId()) ? MatrixName.AVG_SHEET.getName() : "DefaultSheet";
            float[][] probeLevelData = getDataCubeFloatData(probeDataCube, matrixName, dataHolders);
            float[][] stdProbeLevelData = getDataCubeFloatData(probeDataCube, MatrixName.STD_DEV_SHEET.getName(), dataHolders);
            // Standard deviations are optional: when the cube has no STD_DEV sheet this stays null
            // and the tuples are built without deviations.
            Number[][] stdDev = stdProbeLevelData == null ? null : NumberUtil.getNumbers(stdProbeLevelData);
            if (codeset.getCodesetType() == CodesetType.CNV && geneDataCube != null) {
                float[][] geneLevelData = getDataCubeFloatData(geneDataCube, matrixName, dataHolders);
                float[][] stdGeneLevelData = getDataCubeFloatData(geneDataCube, MatrixName.STD_DEV_SHEET.getName(), dataHolders);
                Number[][] geneStdDev = stdGeneLevelData == null ? null : NumberUtil.getNumbers(stdGeneLevelData);
                // Genes are derived from the full record list of the first sample pattern, not the
                // filtered one, and mapGenes then keeps only those present in the gene cube,
                // ordered by cube row.
                List<Gene> genesWithCodesetRecords = ExperimentDesignUtil.getGenesWithCodesetRecords(((CodesetSamplePattern) codeset.getSets().get(0)).getCodesetRecords(), "");
                genesWithCodesetRecords = mapGenes(geneDataCube, genesWithCodesetRecords);
                return new AnalysisResult(genesWithCodesetRecords, records,
                        TuplesHelper.getTuples(NumberUtil.getNumbers(probeLevelData), null, stdDev, null, null, null, null, null),
                        TuplesHelper.getTuples(NumberUtil.getNumbers(geneLevelData), null, geneStdDev, null, null, null, null, null));
            } else {
                // Without gene-level data the result has no genes and a null gene tuple array,
                // carrying only the probe records and probe tuples.
                return new AnalysisResult(null, records,
                        TuplesHelper.getTuples(NumberUtil.getNumbers(probeLevelData), null, stdDev, null, null, null, null, null),
                        (ExpressionData[][]) null);
            }
        } catch (Exception e) {
            // Checked and unchecked failures alike reach the caller wrapped in a RuntimeException;
            // the finally block still rolls back and closes the session.
            throw new RuntimeException(e);
        } finally {
            session.getTransaction().rollback();
            session.close();
        }
    }

    /**
     * Uses the first holder's experiment as the reference and demands that every holder has a
     * non-null experiment with the same id. A null experiment on the first holder therefore fails
     * as a mismatch (IllegalArgumentException), and an empty array fails with the explicit
     * NullPointerException.
     */
    private Experiment getExperiment(ProbeGeneLevelsDataHolder[] dataHolders) {
        Experiment experiment = null;
        for (ProbeGeneLevelsDataHolder data : dataHolders) {
            if (experiment == null) {
                experiment = data.getExperiment();
            }
            if (data.getExperiment() == null || data.getExperiment().getId() != experiment.getId()) {
                throw new IllegalArgumentException("Normalized data records belong to different experiments");
            }
        }
        if (experiment == null) {
            throw new NullPointerException("Experiment is null.");
        }
        return experiment;
    }

    @Override
    public RatioAnalysisResult getRatioAnalysisResult(ExperimentDataContainer experimentDataContainer, ProbeGeneLevelsDataHolder... dataHolders) {
        // Same session handling as getAnalysisResult: the transaction is always rolled back and
        // the session closed, and errors are wrapped in RuntimeException.
        Session session = openSession();
        session.beginTransaction();
        try {
            Experiment experiment = getExperiment(dataHolders);
            session.refresh(experiment);
            Codeset codeset = experiment.getCodeset().get(0);
            session.refresh(codeset);

            return getRegularRatioResult(session, codeset, experimentDataContainer, dataHolders);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.getTransaction().rollback();
            session.close();
        }
    }

    /**
     * Produces tuples in which each ratio sample becomes three columns (condition average,
     * baseline average, ratio value). The method is split so the caller owns the session; it
     * requires every holder to be a RatioData and needs the session open for the gender lookups.
     */
    private RatioAnalysisResult getRegularRatioResult(Session session, Codeset codeset, ExperimentDataContainer experimentDataContainer, ProbeGeneLevelsDataHolder[] dataHolders) throws IOException, ClassNotFoundException {
        DataCube probeDataCube = experimentDataContainer.getProbeDataCube();
        Experiment experiment = getExperiment(dataHolders);
        session.refresh(experiment);
        List<Codeset> codesets = experiment.getCodeset();
        // Unlike getAnalysisResult, records come straight from codeset.getRecords(), keeping only
        // non-control records that the probe cube also contains.
        List<CodesetRecord> filteredRecords = LaneUtil.getCommonRecordsWithoutControls(probeDataCube, codeset.getRecords(), experiment);

        ArrayLongList filteredFeatureIDs = getFeatureIDs(codesets, filteredRecords);
        // Rows of the probe cube are cut down to the filtered feature ids so that probe matrices
        // line up row for row with filteredRecords and with the serialized combined data loaded
        // for the same ids.
        probeDataCube = DataCubeService.getDataCubeFilteredByFeatures(probeDataCube, filteredFeatureIDs);
        DataCube geneDataCube = null;
        if (codeset.getCodesetType() == CodesetType.CNV) {
            geneDataCube = experimentDataContainer.getGeneDataCube();
        }

        float[][] probeLevelData = getDataCubeFloatData(probeDataCube, "DefaultSheet", dataHolders);
        float[][] probePValuesData = getDataCubeFloatData(probeDataCube, MatrixName.P_VALUES_SHEET.getName(), dataHolders);
        float[][] probePValuesLog2Data = getDataCubeFloatData(probeDataCube, MatrixName.P_VALUES_LOG2_SHEET.getName(), dataHolders);
        float[][] probePValuesLog10Data = getDataCubeFloatData(probeDataCube, MatrixName.P_VALUES_LOG10_SHEET.getName(), dataHolders);
        // Significance flags are tripled per column so that the condition, baseline and ratio
        // columns of a sample all carry the ratio's flag.
        boolean[][] probeSignificanceFlagData = increase(getDataCubeBooleanData(probeDataCube, MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName(), dataHolders));
        // A separate copy receives the secondary values (copy number for CNV, fold change
        // otherwise), leaving probeLevelData untouched for the primary and log2 outputs.
        float[][] secondaryProbeLevelData = MatrixUtil.getArrayCopy(probeLevelData);

        if (codeset.getCodesetType() == CodesetType.CNV && geneDataCube != null) {
            Gender[] denominatorGenders = getDenominatorGenders(dataHolders, session);
            secondaryProbeLevelData = MatrixUtil.convertProbesToCopyNumberByRecords(secondaryProbeLevelData, denominatorGenders, filteredRecords);
        } else {
            convertToFoldChange(secondaryProbeLevelData);
        }
        // The log2 values are built from an independent copy, so the conversion does not alter the
        // raw ratios merged below.
        float[][] log2RatioProbeLevelData = MatrixUtil.getArrayCopy(probeLevelData);
        convertToLog2(log2RatioProbeLevelData);
        ProbeGeneLevelsDataHolder[] conditionData = new ProbeGeneLevelsDataHolder[dataHolders.length];
        ProbeGeneLevelsDataHolder[] baselineData = new ProbeGeneLevelsDataHolder[dataHolders.length];
        // Each holder is cast to RatioData, so any other holder type fails here with a
        // ClassCastException; position i of conditionData and baselineData matches ratio column i.
        for (int i = 0; i < dataHolders.length; i++) {
            RatioData data = (RatioData) dataHolders[i];
            conditionData[i] = data.getCondition().getCombinedData();
            baselineData[i] = data.getBaselineCondition().getCombinedData();
        }

        // Condition and baseline averages are loaded at probe level and restricted to the same
        // feature ids as the filtered cube, giving arrays that mergeArrays can pair with the ratio
        // rows.
        float[][] combinedProbeData = FileUtil.loadSerializedDataCube(true, "probeCombine", MatrixName.AVG_SHEET.getName(), filteredFeatureIDs, conditionData);
        float[][] baselineProbeData = FileUtil.loadSerializedDataCube(true, "probeCombine", MatrixName.AVG_SHEET.getName(), filteredFeatureIDs, baselineData);
        // The column count is tripled because mergeArrays writes a (combined, baseline, ratio)
        // triple for every ratio column; for example, 2 ratio samples give 6 output columns.
        float[][] resultProbeData = mergeArrays(probeLevelData, combinedProbeData, baselineProbeData, probeLevelData.length, probeLevelData[0].length * 3);
        float[][] secondaryResultProbeData = mergeArrays(secondaryProbeLevelData, combinedProbeData, baselineProbeData, probeLevelData.length, probeLevelData[0].length * 3);
        float[][] log2ResultProbeData = mergeArrays(log2RatioProbeLevelData, combinedProbeData, baselineProbeData, log2RatioProbeLevelData.length, log2RatioProbeLevelData[0].length * 3);
        int rows = combinedProbeData.length;
        int cols = combinedProbeData[0].length;
        float[][] stdConditionValues = getStdValues("probeCombine", conditionData, rows, cols);
        float[][] stdBaselineValues = getStdValues("probeCombine", baselineData, rows, cols);
        // Ratio standard deviations are left as zeros; only the condition and baseline triple
        // slots can receive loaded deviations.
        float[][] stdDevValues = new float[probeLevelData.length][dataHolders.length];
        float[][] resultStdData = mergeArrays(stdDevValues, stdConditionValues, stdBaselineValues, stdDevValues.length, stdDevValues[0].length * 3);
        // P-values belong only to the ratio, so the same matrix fills all three slots of each
        // triple. The row and column counts come from the combined data, so its shape must match
        // the p-value sheet.
        float[][] resultProbePValuesData = mergeArrays(probePValuesData, probePValuesData, probePValuesData, rows, cols * 3);
        float[][] resultProbePValuesLog2Data = mergeArrays(probePValuesLog2Data, probePValuesLog2Data, probePValuesLog2Data, rows, cols * 3);
        float[][] resultProbePValuesLog10Data = mergeArrays(probePValuesLog10Data, probePValuesLog10Data, probePValuesLog10Data, rows, cols * 3);
        ExpressionData[][] probeLevelTuples = TuplesHelper.getTuplesWithStdDev(resultProbeData, secondaryResultProbeData, resultStdData, log2ResultProbeData,
                resultProbePValuesData, resultProbePValuesLog2Data, resultProbePValuesLog10Data, probeSignificanceFlagData);

        RatioAnalysisResult ratioAnalysisResult;
        if (codeset.getCodesetType() == CodesetType.CNV && geneDataCube != null) {
            // Genes are taken from the whole codeset and then narrowed in place, so the list keeps
            // its identity while holding only genes present in the gene cube, in cube row order.
            List<Gene> genesWithCodesetRecords = ExperimentDesignUtil.getGenesWithCodesetRecords(codeset);
            List<Gene> refinedGenes = getCommonGenes(geneDataCube, genesWithCodesetRecords);
            genesWithCodesetRecords.clear();
            genesWithCodesetRecords.addAll(refinedGenes);

            // Gene averages are always read from the AVG sheet here, whereas the probe side of
            // this method reads "DefaultSheet".
            float[][] geneLevelData = getDataCubeFloatData(geneDataCube, MatrixName.AVG_SHEET.getName(), dataHolders);
            float[][] genePValuesData = getDataCubeFloatData(geneDataCube, MatrixName.P_VALUES_SHEET.getName(), dataHolders);
            float[][] genePValuesLog2Data = getDataCubeFloatData(geneDataCube, MatrixName.P_VALUES_LOG2_SHEET.getName(), dataHolders);
            float[][] genePValuesLog10Data = getDataCubeFloatData(geneDataCube, MatrixName.P_VALUES_LOG10_SHEET.getName(), dataHolders);
            boolean[][] geneSignificanceFlagData = increase(getDataCubeBooleanData(geneDataCube, MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName(), dataHolders));
            float[][] secondaryGeneLevelData = MatrixUtil.getArrayCopy(geneLevelData);
            float[][] log2RatioGeneLevelData = MatrixUtil.getArrayCopy(geneLevelData);
            convertToLog2(log2RatioGeneLevelData);

            int geneRows = geneLevelData.length;
            int geneCols = geneLevelData[0].length;
            // Ratio gene deviations are loaded from the "probeRatio" algorithm's serialized data,
            // while condition and baseline deviations come from "probeCombine". Each falls back to
            // a zero matrix of the gene shape when absent.
            float[][] stdGeneValues = getGeneStdValues("probeRatio", dataHolders, geneRows, geneCols);
            float[][] stdGeneConditionValues = getGeneStdValues("probeCombine", conditionData, geneRows, geneCols);
            float[][] stdGeneBaselineValues = getGeneStdValues("probeCombine", baselineData, geneRows, geneCols);
            float[][] resultStdGeneData = mergeArrays(stdGeneValues, stdGeneConditionValues, stdGeneBaselineValues, stdGeneValues.length, stdGeneValues[0].length * 3);

            Gender[] denominatorGenders = getDenominatorGenders(dataHolders, session);
            // Copy-number conversion works in place on the secondary gene copy, using one
            // denominator gender per ratio column and the refined gene list for row context.
            MatrixUtil.convertGenesToCopyNumberByGenes(secondaryGeneLevelData, denominatorGenders, genesWithCodesetRecords);

            // GENE_LEVEL is false, so these calls load gene-level combined averages; unlike the
            // probe calls, no feature-id filter is passed.
            float[][] combinedGeneData = FileUtil.loadSerializedDataCube(GENE_LEVEL, "probeCombine", MatrixName.AVG_SHEET.getName(), conditionData);
            float[][] baselineGeneData = FileUtil.loadSerializedDataCube(GENE_LEVEL, "probeCombine", MatrixName.AVG_SHEET.getName(), baselineData);
            float[][] resultGeneData = mergeArrays(geneLevelData, combinedGeneData, baselineGeneData, geneLevelData.length, geneLevelData[0].length * 3);
            float[][] secondaryResultGeneData = mergeArrays(secondaryGeneLevelData, combinedGeneData, baselineGeneData, geneLevelData.length, geneLevelData[0].length * 3);
            float[][] log2ResultGeneData = mergeArrays(log2RatioGeneLevelData, combinedGeneData, baselineGeneData, log2RatioGeneLevelData.length, log2RatioGeneLevelData[0].length * 3);
            // The ternaries only guard the length reads; with a null p-value sheet mergeArrays
            // returns null anyway, so a missing sheet yields null p-value data instead of an
            // exception.
            float[][] resultGenePValuesData = mergeArrays(genePValuesData, genePValuesData, genePValuesData, genePValuesData == null ? 0 : genePValuesData.length, genePValuesData == null ? 0 : genePValuesData[0].length * 3);
            float[][] resultGenePValuesLog2Data = mergeArrays(genePValuesLog2Data, genePValuesLog2Data,
                    genePValuesLog2Data, genePValuesLog2Data == null ? 0 : genePValuesLog2Data.length, genePValuesLog2Data == null ? 0 : genePValuesLog2Data[0].length * 3);
            float[][] resultGenePValuesLog10Data = mergeArrays(genePValuesLog10Data, genePValuesLog10Data, genePValuesLog10Data, genePValuesLog10Data == null ? 0 :
                    genePValuesLog10Data.length, genePValuesLog10Data == null ? 0 : genePValuesLog10Data[0].length * 3);
            ExpressionData[][] geneLevelTuples = TuplesHelper.getTuplesWithStdDev(resultGeneData, secondaryResultGeneData, resultStdGeneData, log2ResultGeneData,
                    resultGenePValuesData, resultGenePValuesLog2Data, resultGenePValuesLog10Data, geneSignificanceFlagData);
            ratioAnalysisResult = new RatioAnalysisResult(genesWithCodesetRecords, filteredRecords,
                    probeLevelTuples, geneLevelTuples);
        } else {
            ratioAnalysisResult = new RatioAnalysisResult(null, filteredRecords,
                    probeLevelTuples, (ExpressionData[][]) null);
        }
        return ratioAnalysisResult;
    }

    /**
     * Chooses which id identifies a feature in the data cube. When the experiment has more than
     * one codeset or its first codeset is multiplexed, the probe id is used, otherwise the record
     * id. The condition does not depend on the record, so all ids in one call are of the same
     * kind.
     */
    private ArrayLongList getFeatureIDs(List<Codeset> codesets, List<CodesetRecord> filteredRecords) {
        ArrayLongList filteredFeatureIDs = new ArrayLongList();
        for (CodesetRecord record : filteredRecords) {
            if (codesets.size() > 1 || codesets.get(0).isMultiplexedFlag()) {
                filteredFeatureIDs.add(record.getProbe().getId());
            } else {
                filteredFeatureIDs.add(record.getId());
            }
        }
        return filteredFeatureIDs;
    }

    /**
     * Copies one column per data holder, in holder order, into a rows × holders array. A holder
     * whose id is not among the cube's sample ids is skipped without leaving a gap: with holders
     * A, B, C and B missing, A fills column 0, C fills column 1, and column 2 stays all zeros.
     * Returns null when the sheet does not exist.
     */
    protected float[][] getDataCubeFloatData(DataCube dataCube, String matrixName, ProbeGeneLevelsDataHolder... dataHolders) {
        Matrix<Float> matrix = dataCube.getSheet(matrixName);
        if (matrix != null) {
            ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
            float[][] probeLevelData = new float[matrix.getRowCount()][dataHolders.length];

            int indexColumn = 0;
            for (ProbeGeneLevelsDataHolder data : dataHolders) {
                int index = sampleIDs.indexOf(data.getId());
                if (index != -1) {
                    float[] d = ((MatrixFloat) matrix).getPrimitiveColumnSlice(index);
                    for (int i = 0; i < d.length; i++) {
                        probeLevelData[i][indexColumn] = d[i];
                    }
                    indexColumn++;
                }
            }
            return probeLevelData;
        }
        return null;
    }

    /**
     * Same column-packing rules as getDataCubeFloatData. Holders are matched against the cube's
     * "algorithmResultId" column instead of the id column, and each cell string becomes true only
     * when DECallType.isFlagUp accepts it.
     */
    protected boolean[][] getDataCubeBooleanData(DataCube dataCube, String matrixName, ProbeGeneLevelsDataHolder... dataHolders) {
        Matrix<String> matrix = dataCube.getSheet(matrixName);
        if (matrix != null) {
            DataColumn<ArrayLongList> dataColumn = dataCube.getColumnsInfo().getColumn("algorithmResultId");
            boolean[][] probeLevelData = new boolean[matrix.getRowCount()][dataHolders.length];
            int indexColumn = 0;
            for (ProbeGeneLevelsDataHolder data : dataHolders) {
                int index = dataColumn.getData().indexOf(data.getId());
                if (index != -1) {
                    String[] d = ((MatrixString) matrix).getPrimitiveColumnSlice(index);
                    for (int i = 0; i < d.length; i++) {
                        probeLevelData[i][indexColumn] = DECallType.isFlagUp(d[i]);
                    }
                    indexColumn++;
                }
            }
            return probeLevelData;
        }
        return null;
    }

    /**
     * The false argument selects gene-level data. When nothing is stored, a zero matrix of the
     * requested size is returned so the later merge still gets a value.
     */
    private float[][] getGeneStdValues(String algorithmId, ProbeGeneLevelsDataHolder[] dataHolders, int rows, int cols) throws IOException, ClassNotFoundException {
        float[][] stdValues = FileUtil.loadSerializedDataCube(false, algorithmId, MatrixName.STD_DEV_SHEET.getName(), dataHolders);
        return stdValues != null ? stdValues : new float[rows][cols];
    }

    /**
     * Probe-level counterpart of getGeneStdValues with the same zero-matrix fallback of rows ×
     * cols.
     */
    private float[][] getStdValues(String algorithmId, ProbeGeneLevelsDataHolder[] dataHolders, int rows, int cols) throws IOException, ClassNotFoundException {
        float[][] stdValues = FileUtil.loadSerializedDataCube(true, algorithmId, MatrixName.STD_DEV_SHEET.getName(), dataHolders);
        return stdValues != null ? stdValues : new float[rows][cols];
    }

    /**
     * Values of 1 or more are left as they are, and values below 1 become their negative
     * reciprocal; for example 0.5 becomes -2 and 0.25 becomes -4, so halvings and doublings get
     * the same magnitude. An exact 0 becomes negative infinity under float division.
     */
    private void convertToFoldChange(float[][] probeLevelData) {
        for (float[] dataStride : probeLevelData) {
            for (int j = 0; j < dataStride.length; j++) {
                float v = dataStride[j];
                if (v < 1) {
                    dataStride[j] = -1f / dataStride[j];
                }
            }
        }
    }

    /**
     * Replaces each value in place with Math.log(v) / ln 2; for example 8 becomes 3 and 0.5
     * becomes -1. Under Math.log, 0 gives negative infinity and negative values give NaN.
     */
    private void convertToLog2(float[][] probeLevelData) {
        for (float[] dataStride : probeLevelData) {
            for (int j = 0; j < dataStride.length; j++) {
                float v = dataStride[j];
                dataStride[j] = (float) (Math.log(v) / log2);
            }
        }
    }

    /**
     * One gender per holder, looked up through the session in holder order, so index i matches
     * data column i for the copy-number conversions.
     */
    private Gender[] getDenominatorGenders(ProbeGeneLevelsDataHolder[] dataHolders, Session session) {
        Gender[] genders = new Gender[dataHolders.length];
        for (int i = 0; i < dataHolders.length; i++) {
            genders[i] = ExperimentUtil.getDenominatorGender(dataHolders[i], session);
        }
        return genders;
    }

    /**
     * Interleaves three same-shaped arrays into triples per column in the order combined,
     * baseline, ratio. For example, ratio row [r0, r1] with combined [c0, c1] and baseline [b0,
     * b1] becomes [c0, b0, r0, c1, b1, r1]. Rows and columns are walked by ratioData's shape, so
     * the other two inputs must be at least that large. If any input is null the whole result is
     * null.
     */
    private float[][] mergeArrays(float[][] ratioData, float[][] combinedData, float[][] baselineData, int rowCount, int columnCount) {
        if (ratioData == null || combinedData == null || baselineData == null) return null;
        float[][] resultData = new float[rowCount][columnCount];
        for (int i = 0; i < ratioData.length; i++) {
            float[] values = ratioData[i];
            float[] combValues = combinedData[i];
            float[] baselineValues = baselineData[i];
            for (int j = 0; j < values.length; j++) {
                resultData[i][j * 3] = combValues[j];
                resultData[i][j * 3 + 1] = baselineValues[j];
                resultData[i][j * 3 + 2] = values[j];
            }
        }
        return resultData;
    }

    private boolean[][] increase(boolean[][] flags) {
        if (flags == null) {
            return null;
        }
        // Output width is three times the first row's width, with each flag copied to all three
        // slots of its triple so it matches the layout built by mergeArrays.
        boolean[][] resultData = new boolean[flags.length][flags[0].length * 3];
        for (int i = 0; i < flags.length; i++) {
            for (int j = 0; j < flags[0].length; j++) {
                resultData[i][j * 3] = flags[i][j];
                resultData[i][j * 3 + 1] = flags[i][j];
                resultData[i][j * 3 + 2] = flags[i][j];
            }
        }
        return resultData;
    }

    @Override
    public List<NormalizedData> getExperimentNormalizedData(Experiment experiment) {
        return fetchNormalizedData(experiment);
    }

    @Override
    public List<CombinedData> getExperimentCombinedData(Experiment experiment) {
        return fetchCombinedData(experiment);
    }

    @Override
    public List<RatioData> getExperimentRatioData(Experiment experiment) {
        return fetchBuiltRatioData(experiment);
    }

    @Override
    public List<Analysis> getAnalysisData(Experiment experiment) {
        return fetchAnalyzesData(experiment);
    }

    /**
     * Map the genes with the genesId list in @dataCube and get the genes in @genes
     */
    public List<Gene> mapGenes(DataCube dataCube, List<Gene> genes) {
        // Output order follows the cube's "genesId" rows, not the input list. Each row value is
        // parsed as a long from its string form, and every matching gene is added, so duplicate
        // ids in the input produce duplicate entries. Genes whose id has no cube row are dropped.
        final PrimitiveList featureIDs = dataCube.getRowsInfo().getColumn("genesId").getData();
        List<Gene> geneRecords = new ArrayList<>();
        for (int i = 0; i < featureIDs.size(); i++) {
            long featureID = Long.parseLong(featureIDs.get(i).toString());
            for (Gene record : genes) {
                if (featureID == record.getId()) {
                    geneRecords.add(record);
                }
            }
        }
        return geneRecords;
    }

    public List<Gene> getCommonGenes(DataCube dataCube, List<Gene> genes) {
        // Performs exactly the same row-ordered matching as mapGenes: for each cube row, every
        // gene with that id is added, so the result's order and duplicates follow the cube.
        PrimitiveList geneRowsInfo = dataCube.getRowsInfo().getColumn("genesId").getData();
        List<Gene> geneRecords = new ArrayList<>();
        for (int i = 0; i < geneRowsInfo.size(); i++) {
            long geneID = Long.parseLong(geneRowsInfo.get(i).toString());
            for (Gene record : genes) {
                if (geneID == record.getId()) {
                    geneRecords.add(record);
                }
            }
        }
        return geneRecords;
    }
}
