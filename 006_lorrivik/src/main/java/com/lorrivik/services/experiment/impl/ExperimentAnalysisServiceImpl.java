/*
 * Builds analysis results for one experiment from serialized per-lane data files.
 * getAnalysisResult pairs probe-level values (and, for CNV codesets, gene-level values) with the
 * codeset's records and genes. getRatioAnalysisResult picks the multiplexed or regular path from
 * the codeset's multiplexed flag. Both ratio paths copy the loaded ratio matrix and convert the
 * copy to fold change or to gender-adjusted copy number. They then interleave each column with the
 * condition's and baseline's combined data into triples before building tuples. Each public
 * analysis call opens its own session, refreshes the codeset in it, wraps every exception in
 * RuntimeException and closes the session in finally.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSetAnnotation;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.AnalysisResult;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.services.experiment.RatioAnalysisResult;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.TuplesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Implementation for <code>ExperimentAnalysisService</code>
 */
public class ExperimentAnalysisServiceImpl extends AbstractExperimentService
        implements ExperimentAnalysisService {
    

    /**
     * Each public analysis call below opens its own session from the provider handed to the base
     * class.
     */
    public ExperimentAnalysisServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }
    
    

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public AnalysisResult getAnalysisResult(
            final ProbeGeneLevelsDataHolder... dataHolders) {
        // Closed in the finally block, so the session lives only for this one call, whether it
        // returns or throws.
        Session session = openSession();
        try {
            // The first holder's experiment becomes the reference, and every holder must carry a
            // non-null experiment with the same id. If the first holder's experiment is null, the
            // check below already throws IllegalArgumentException.
            Experiment experiment = null;
            for (ProbeGeneLevelsDataHolder data : dataHolders) {
                if (experiment == null) {
                    experiment = data.getExperiment();
                }
                if (data.getExperiment() == null
                        || data.getExperiment().getId() != experiment.getId()) {
                    throw new IllegalArgumentException(
                            "Normalized data records belong to different experiments");
                }
            }
            // Reached with a null experiment only when dataHolders is empty: the loop never runs,
            // and this NullPointerException is then wrapped by the catch below.
            if (experiment == null) {
                throw new NullPointerException("Experiment is null.");
            }
            Codeset codeset = experiment.getCodeset();
            // Reloads the codeset's state from the database in this session before its records and
            // genes are read.
            session.refresh(codeset);
            // The record list placed in the result is the one returned by LaneUtil.cleanControls,
            // not the list held by the codeset.
            List<CodesetRecord> records = LaneUtil.cleanControls(codeset
                    .getRecords());
            List<Gene> genesWithCodesetRecords = 
                    ExperimentDesignUtil.getGenesWithCodesetRecords(codeset);
            // Probe-level files of all holders are loaded together; the ratio methods below index
            // this kind of matrix as data[orderNumber][holderIndex].
            double[][] probeLevelData = FileUtil.loadSerializedDoubleData(
                    PROBE_LEVEL, dataHolders);
            // Only CNV codesets also get gene-level tuples; for every other type the gene-level
            // part of the result is null.
            if (codeset.getCodesetType() == CodesetType.CNV) {
                double[][] geneLevelData = FileUtil.loadSerializedDoubleData(
                        GENE_LEVEL, dataHolders);
                return new AnalysisResult(genesWithCodesetRecords, records,
                        TuplesHelper.getSingleValueTuples(probeLevelData),
                        TuplesHelper.getSingleValueTuples(geneLevelData));
            } else {
                return new AnalysisResult(genesWithCodesetRecords, records,
                        TuplesHelper.getSingleValueTuples(probeLevelData), 
                        (ExpressionData[][])null);
            }
        } catch (Exception e) {
            // Checked and unchecked exceptions alike, including the IllegalArgumentException
            // above, reach the caller as a RuntimeException with the original as its cause.
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
    }

    /**
     * Indicates probe level data when loading serialized data.
     */
    private static final boolean PROBE_LEVEL = true;
    /**
     * Indicates gene level data when loading serialized data.
     */
    private static final boolean GENE_LEVEL = false;
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public RatioAnalysisResult getRatioAnalysisResult(
            final ProbeGeneLevelsDataHolder... dataHolders) {
        // Same session handling and experiment check as getAnalysisResult, but without the
        // explicit null check. An empty array therefore reaches experiment.getCodeset() with a
        // null experiment, and that NullPointerException is wrapped below.
        Session session = openSession();
        try {
            Experiment experiment = null;
            for (ProbeGeneLevelsDataHolder data : dataHolders) {
                if (experiment == null) {
                    experiment = data.getExperiment();
                }
                if (data.getExperiment() == null
                        || data.getExperiment().getId() != experiment.getId()) {
                    throw new IllegalArgumentException(
                            "Normalized data records belong to different experiments");
                }
            }
            
            Codeset codeset = experiment.getCodeset();
            session.refresh(codeset);
            
            // Dispatches on the refreshed codeset's flag. Both paths cast every holder to
            // RatioData, so other holder types fail with ClassCastException, which is wrapped
            // below.
            if (codeset.isMultiplexedFlag()) {
                return getMultiplexedRatioResult(session, codeset, dataHolders);
            } else {
                return getRegularRatioResult(session, codeset, dataHolders);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private RatioAnalysisResult getRegularRatioResult(Session session, 
            Codeset codeset, ProbeGeneLevelsDataHolder[] dataHolders)
            throws IOException, ClassNotFoundException {
        // The class filter further down clears and refills this list object itself rather than
        // building a new list.
        List<CodesetRecord> records = codeset.getRecords();
        
        double[][] probeLevelData = FileUtil.loadSerializedDoubleData(
                PROBE_LEVEL, dataHolders);
        // Independent copy, so the conversion below changes only the secondary values while
        // probeLevelData keeps the raw ratios for the primary merge.
        double[][] secondaryProbeLevelData = getArrayCopy(probeLevelData);

        // CNV values are adjusted per holder to the denominator's gender and each probe's
        // chromosome; other types are turned into signed fold change. Conversion runs over all
        // records before the class filter.
        if (codeset.getCodesetType() == CodesetType.CNV) {
            Gender[] denominatorGenders = getDenominatorGenders(dataHolders,
                    session);

            convertProbesToCopyNumber(
                    secondaryProbeLevelData, denominatorGenders, records);
        } else {
            convertToFoldChange(secondaryProbeLevelData);
        }
        // conditionData[i] and baselineData[i] line up with column i of the ratio matrix, so the
        // merged triples for a holder stay together.
        ProbeGeneLevelsDataHolder[] conditionData = 
                new ProbeGeneLevelsDataHolder[dataHolders.length];
        ProbeGeneLevelsDataHolder[] baselineData = 
                new ProbeGeneLevelsDataHolder[dataHolders.length];
        for (int i = 0; i < dataHolders.length; i++) {
            RatioData data = (RatioData) dataHolders[i];

            conditionData[i] = data.getCondition().getCombinedData();
            baselineData[i] = data.getBaselineCondition().getCombinedData();
        }
        double[][] combinedProbeData = FileUtil.loadSerializedDoubleData(
                PROBE_LEVEL, conditionData);
        double[][] baselineProbeData = FileUtil.loadSerializedDoubleData(
                PROBE_LEVEL, baselineData);

        // Three result columns per holder (combined, baseline, ratio); for example 4 holders give
        // 12 columns. Row 0 must exist, so an empty matrix fails here.
        double[][] resultProbeData = 
                new double[probeLevelData.length][probeLevelData[0].length * 3];
        double[][] secondaryResultProbeData = 
                new double[probeLevelData.length][probeLevelData[0].length * 3];

        // The same combined and baseline columns go into both merged matrices; only the third
        // value of each triple differs (raw versus converted).
        mergeArrays(probeLevelData, combinedProbeData, baselineProbeData,
                resultProbeData);
        mergeArrays(secondaryProbeLevelData, combinedProbeData,
                baselineProbeData, secondaryResultProbeData);
        //Keep only endogenous, invariant and housekeeping probes
        List<CodesetRecord> tmpList = new ArrayList<CodesetRecord>();
        // The match is case-insensitive because of toLowerCase. "Housekeeping" or "endogenous2"
        // are kept, any other class is dropped from the records list; the matrix rows themselves
        // are not removed.
        for (CodesetRecord codesetRecord : records) {
            String className = codesetRecord.getCodeClass().getName().toLowerCase();
            if (className.startsWith("endogenous")
                    || className.startsWith("invariant")
                    || className.startsWith("housekeeping")) {
                tmpList.add(codesetRecord);
            }
        }
        records.clear();
        records.addAll(tmpList);
        // Tuples are built from the primary and secondary merged matrices together.
        ExpressionData[][] probeLevelTuples = 
                TuplesHelper.getTuples(resultProbeData, secondaryResultProbeData);
        RatioAnalysisResult ratioAnalysisResult = null;
        if (codeset.getCodesetType() == CodesetType.CNV) {
            List<Gene> genesWithCodesetRecords = 
                    ExperimentDesignUtil.getGenesWithCodesetRecords(codeset);

            double[][] geneLevelData = FileUtil.loadSerializedDoubleData(
                    GENE_LEVEL, dataHolders);
            double[][] secondaryGeneLevelData = getArrayCopy(geneLevelData);

            // Standard deviation file paths are collected per holder in the same order as the data
            // columns.
            String[] stdDevDataFileNames = new String[dataHolders.length];
            for (int i = 0; i < dataHolders.length; i++) {
                ProbeGeneLevelsDataHolder dataHolder = dataHolders[i];

                stdDevDataFileNames[i] = ((RatioData) dataHolder)
                        .getGeneStdDevFilePath();
            }
            double[][] stdDevValues = FileUtil
                    .loadSerializedDoubleData(stdDevDataFileNames);

            Gender[] denominatorGenders = getDenominatorGenders(dataHolders,
                    session);

            // Gene-level rows follow the order of genesWithCodesetRecords, which
            // convertGenesToCopyNumber relies on when it reads row i as gene i.
            convertGenesToCopyNumber(secondaryGeneLevelData, denominatorGenders,
                    genesWithCodesetRecords);

            double[][] combinedGeneData = FileUtil.loadSerializedDoubleData(
                    GENE_LEVEL, conditionData);
            double[][] baselineGeneData = FileUtil.loadSerializedDoubleData(
                    GENE_LEVEL, baselineData);

            // Same three-columns-per-holder layout as the probe-level result, sized from the raw
            // gene-level matrix.
            double[][] resultGeneData = new double[geneLevelData.length][geneLevelData[0].length * 3];
            double[][] secondaryResultGeneData = 
                    new double[geneLevelData.length][geneLevelData[0].length * 3];

            mergeArrays(geneLevelData, combinedGeneData, baselineGeneData,
                    resultGeneData);
            mergeArrays(secondaryGeneLevelData, combinedGeneData,
                    baselineGeneData, secondaryResultGeneData);

            ExpressionData[][] geneLevelTuples = TuplesHelper
                    .getTuplesWithStdDev(resultGeneData,
                            secondaryResultGeneData, stdDevValues);
            ratioAnalysisResult = new RatioAnalysisResult(
                        genesWithCodesetRecords, records, 
                        probeLevelTuples, geneLevelTuples);
        } else {
            // Non-CNV results carry no gene list and no gene-level tuples.
            ratioAnalysisResult = new RatioAnalysisResult(null, 
                records, probeLevelTuples, (ExpressionData[][])null);
        }
        return ratioAnalysisResult;
    }
    
    /**
     * Performs the ratio analysis for multiplexed codeset.
     * 
     * @param session 
     * @param codeset 
     * @param dataHolders 
     * @return
     * @throws IOException 
     * @throws ClassNotFoundException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private RatioAnalysisResult getMultiplexedRatioResult(Session session, 
            Codeset codeset, ProbeGeneLevelsDataHolder[] dataHolders)
            throws IOException, ClassNotFoundException {
        List<CodesetRecord> records = codeset.getRecords();
        
        // Collects the set-1 records (class names ending in "1") as detached copies with the
        // trailing digit removed, so "endogenous1" becomes "endogenous". Each copy keeps the
        // original order number, probe and codeset. The map keeps the original set-1 record per
        // gene name; a repeated gene name overwrites the earlier entry.
        List<CodesetRecord> commonList = new ArrayList<CodesetRecord>();
        Map<String, CodesetRecord> geneNameToRrecord = new HashMap<String, CodesetRecord>();
        for (CodesetRecord codesetRecord : records) {
            String className = codesetRecord.getCodeClass().getName().toLowerCase();
            if (className.startsWith("endogenous1")
                    || className.startsWith("invariant1")
                    || className.startsWith("housekeeping1")) {                
                CodesetRecord commonTempRecord = new CodesetRecord();
                commonTempRecord.setOrderNumber(codesetRecord.getOrderNumber());
                commonTempRecord.setProbe(codesetRecord.getProbe());
                CodeClass tempCodeclass = new CodeClass();
                tempCodeclass.setName(className.substring(0, className.length() - 1));
                commonTempRecord.setCodeClass(tempCodeclass);
                commonTempRecord.setCodeset(codesetRecord.getCodeset());
                geneNameToRrecord.put(codesetRecord.getProbe().getGeneName(),
                        codesetRecord);
                commonList.add(commonTempRecord);
            }
        }
        // Rows are indexed by record order number and columns by holder; the loop below rewrites
        // set-1 rows in place.
        double[][] probeLevelData = FileUtil.loadSerializedDoubleData(
                PROBE_LEVEL, dataHolders);
        
        for (int j = 0; j < dataHolders.length; j++) {
            RatioData dataHolder = (RatioData) dataHolders[j];
            
            int setNumber = dataHolder.getSetNumber();
            
            // Without the additional-annotation flag, the holder is refreshed and its condition
            // and baseline are replaced with copies named after its set.
            if (!dataHolder.getExperiment().isAdditionalAnnotationFlag()) {
                session.refresh(dataHolder);
                
                dataHolder.setCondition(getMultiplexedNamedCondition(setNumber, 
                        dataHolder.getCondition()));
                dataHolder.setBaselineCondition(getMultiplexedNamedCondition(setNumber, 
                        dataHolder.getBaselineCondition()));
            }
            
            // Set numbers are zero-based, so set 1 uses class names with suffix "2". Its value in
            // column j is copied onto the row of the set-1 record with the same gene name, so the
            // common rows carry this holder's own set. For set 0 the set-1 rows already hold the
            // data. A gene without a set-1 counterpart makes the lookup return null and fails with
            // NullPointerException.
            if (setNumber > 0) {
                for (CodesetRecord codesetRecord : records) {
                    String className = codesetRecord.getCodeClass().getName().toLowerCase();
                    if (className.startsWith("endogenous" + (setNumber + 1)) 
                      || className.startsWith("invariant" + (setNumber + 1))
                      || className.startsWith("housekeeping" + (setNumber + 1))) {
                        CodesetRecord commonRecord = geneNameToRrecord.get(
                          codesetRecord.getProbe().getGeneName());
                        probeLevelData[commonRecord.getOrderNumber()][j] = 
                          probeLevelData[codesetRecord.getOrderNumber()][j];
                    }
                }
            }
        }
        
        
        // Copied after the set rows are folded into the set-1 rows, so both merged matrices see
        // the rewritten values.
        double[][] secondaryProbeLevelData = getArrayCopy(probeLevelData);

        if (codeset.getCodesetType() == CodesetType.CNV) {
            Gender[] denominatorGenders = 
                    getDenominatorGenders(dataHolders, session);

            // Adjusts rows of every record, not only the common set-1 rows.
            convertProbesToCopyNumber(
                    secondaryProbeLevelData, denominatorGenders, records);
        } else {
            convertToFoldChange(secondaryProbeLevelData);
        }
        
        ProbeGeneLevelsDataHolder[] conditionData = 
                new ProbeGeneLevelsDataHolder[dataHolders.length];
        ProbeGeneLevelsDataHolder[] baselineData = 
                new ProbeGeneLevelsDataHolder[dataHolders.length];
        for (int i = 0; i < dataHolders.length; i++) {
            RatioData data = (RatioData) dataHolders[i];

            conditionData[i] = data.getCondition().getCombinedData();
            baselineData[i] = data.getBaselineCondition().getCombinedData();
        }
        double[][] combinedProbeData = 
                FileUtil.loadSerializedDoubleData(PROBE_LEVEL, conditionData);
        double[][] baselineProbeData = 
                FileUtil.loadSerializedDoubleData(PROBE_LEVEL, baselineData);

        // Same three-columns-per-holder layout as the regular path.
        double[][] resultProbeData = 
                new double[probeLevelData.length][probeLevelData[0].length * 3];
        double[][] secondaryResultProbeData = 
                new double[probeLevelData.length][probeLevelData[0].length * 3];

        mergeArrays(probeLevelData, combinedProbeData, baselineProbeData,
                resultProbeData);
        mergeArrays(secondaryProbeLevelData, combinedProbeData,
                baselineProbeData, secondaryResultProbeData);

        ExpressionData[][] probeLevelTuples = 
                TuplesHelper.getTuples(resultProbeData, secondaryResultProbeData);
        RatioAnalysisResult ratioAnalysisResult = null;
        if (codeset.getCodesetType() == CodesetType.CNV) {
            // This method runs only after the dispatch found the multiplexed flag true on the same
            // codeset, so the gene list is built with the "1" argument.
            List<Gene> genesWithCodesetRecords = 
                    codeset.isMultiplexedFlag() 
                    ? ExperimentDesignUtil.getGenesWithCodesetRecords(codeset, "1")
                    : ExperimentDesignUtil.getGenesWithCodesetRecords(codeset);

            double[][] geneLevelData = FileUtil.loadSerializedDoubleData(
                    GENE_LEVEL, dataHolders);
            double[][] secondaryGeneLevelData = getArrayCopy(geneLevelData);

            String[] stdDevDataFileNames = new String[dataHolders.length];
            for (int i = 0; i < dataHolders.length; i++) {
                ProbeGeneLevelsDataHolder dataHolder = dataHolders[i];

                stdDevDataFileNames[i] = ((RatioData) dataHolder)
                        .getGeneStdDevFilePath();
            }
            double[][] stdDevValues = FileUtil
                    .loadSerializedDoubleData(stdDevDataFileNames);

            Gender[] denominatorGenders = getDenominatorGenders(dataHolders,
                    session);

            convertGenesToCopyNumber(secondaryGeneLevelData, denominatorGenders,
                    genesWithCodesetRecords);

            double[][] combinedGeneData = FileUtil.loadSerializedDoubleData(
                    GENE_LEVEL, conditionData);
            double[][] baselineGeneData = FileUtil.loadSerializedDoubleData(
                    GENE_LEVEL, baselineData);

            double[][] resultGeneData = new double[geneLevelData.length][geneLevelData[0].length * 3];
            double[][] secondaryResultGeneData = 
                    new double[geneLevelData.length][geneLevelData[0].length * 3];

            mergeArrays(geneLevelData, combinedGeneData, baselineGeneData,
                    resultGeneData);
            mergeArrays(secondaryGeneLevelData, combinedGeneData,
                    baselineGeneData, secondaryResultGeneData);

            ExpressionData[][] geneLevelTuples = TuplesHelper
                    .getTuplesWithStdDev(resultGeneData,
                            secondaryResultGeneData, stdDevValues);
            // The result lists the detached set-1 copies, not the codeset's records, which this
            // path leaves unchanged.
            ratioAnalysisResult = new RatioAnalysisResult(
                    genesWithCodesetRecords, commonList, probeLevelTuples, geneLevelTuples);

        } else {
            ratioAnalysisResult = new RatioAnalysisResult(null, 
                    commonList, probeLevelTuples, (ExpressionData[][])null);
        }
        return ratioAnalysisResult;
    }
    
    /**
     * Creates <code>Condition</code> with produced condition name based 
     * on original condition object and set number.
     * 
     * @param setNumber
     * @param originalCondition
     * @return
     */
    private Condition getMultiplexedNamedCondition(int setNumber, 
            Condition originalCondition) {
        // Only single-lane conditions get renamed; any other condition is returned unchanged. The
        // lane's annotation list is read at index setNumber and must hold a LaneSetAnnotation
        // there. For example, set 0 with annotation "A" and name "Treated" gives "Set1 (A)
        // Treated", and a null annotation gives "Set1 () Treated". The copy shares levels,
        // combined data, experiment and lane list with the original.
        List<Lane> lanes = originalCondition.getLanes();
        if (lanes != null && lanes.size() == 1) {
            Lane lane = lanes.get(0);
            Condition condition = new Condition();
            String laneSetAnnotation = ((LaneSetAnnotation) lane.getAnnotations().
              get(setNumber)).getSetAnnotation();
            condition.setConditionName("Set" + (setNumber + 1) + " (" 
                    + (laneSetAnnotation != null ? laneSetAnnotation : "") + ") "
                    + originalCondition.getConditionName());
            condition.setLevels(originalCondition.getLevels());
            condition.setBaselineFlag(originalCondition.getBaselineFlag());
            condition.setCombinedData(originalCondition.getCombinedData());
            condition.setExperiment(originalCondition.getExperiment());
            condition.setLanes(originalCondition.getLanes());
            return condition;
        }
        return originalCondition;
    }
    
    /**
     * Get array copy with same dimensions
     * @param source
     * @return
     */
    private double[][] getArrayCopy(double[][] source) {
        // Copies row by row, so rows of different lengths keep their own lengths and writes to the
        // copy never reach the source rows.
        double[][] target = new double[source.length][];

        for (int i = 0; i < source.length; i++) {
            target[i] = new double[source[i].length];
            System.arraycopy(source[i], 0, target[i], 0, source[i].length);
        }
        return target;
    }

    /**
     * Works in place. Values below 1 become the negative reciprocal: 0.5 gives -2 and 0.25 gives
     * -4, while 2 stays 2. Under double arithmetic, 0 gives -Infinity and a negative value such as
     * -2 gives 0.5.
     */
    private void convertToFoldChange(double[][] probeLevelData) {
        for (double[] dataStride : probeLevelData) {
            for (int j = 0; j < dataStride.length; j++) {
                final double v = dataStride[j];
                if (v < 1) {
                    dataStride[j] = -1 / dataStride[j];
                }
            }
        }
    }
    
    /**
     * One gender per holder, in column order; entries may be null, which the copy-number
     * conversions treat as Gender.Unknown.
     */
    private Gender[] getDenominatorGenders(
            ProbeGeneLevelsDataHolder[] dataHolders, Session session) {
        Gender[] genders = new Gender[dataHolders.length];
        for (int i = 0; i < dataHolders.length; i++) {
            genders[i] = ExperimentUtil.getDenominatorGender(dataHolders[i], session);
        }
        return genders;
    }

    
    @SuppressWarnings("unused")
    private void convertToCopyNumber(double[][] probeLevelData) {
        for (double[] dataStride : probeLevelData) {
            for (int j = 0; j < dataStride.length; j++) {
                dataStride[j] = 2 * dataStride[j];
            }
        }
    }
    
    /**
     * Works in place: for column i, every record's row (its order number) is adjusted by
     * ExperimentUtil for that holder's gender and the probe's chromosome. Order numbers must be
     * valid row indexes, and rows with no record are left as loaded.
     */
    private void convertProbesToCopyNumber(double[][] data
            , Gender[] denominatorsGenders
            , List<CodesetRecord> records) {
        for (int i = 0; i < denominatorsGenders.length; i++) {
            Gender gender = denominatorsGenders[i] == null ? Gender.Unknown
                    : denominatorsGenders[i];
            for (CodesetRecord codesetRecord : records) {
                final int orderNumber = codesetRecord.getOrderNumber();
                final String chromosome = codesetRecord.getProbe()
                        .getChromosome();
                data[orderNumber][i] = ExperimentUtil.getAdjustedToGender(
                        gender, chromosome, data[orderNumber][i]);
            }
        }
    }   

    /**
     * Row i is taken to belong to genes.get(i), and its chromosome comes from that gene's first
     * probe, so a gene with no probes fails on get(0). Columns follow the gender array.
     */
    private void convertGenesToCopyNumber(double[][] data,
            Gender[] denominatorsGenders, List<Gene> genes) {
        for (int j = 0; j < denominatorsGenders.length; j++) {
            Gender gender = denominatorsGenders[j] == null ? Gender.Unknown
                    : denominatorsGenders[j];
            for (int i = 0; i < genes.size(); i++) {
                final Gene gene = genes.get(i);
                final String chromosome = ((Probe) gene.getProbes().get(0))
                        .getChromosome();
                data[i][j] = ExperimentUtil.getAdjustedToGender(gender
                        , chromosome, data[i][j]);
            }
        }
    }

    /**
     * Interleaves per holder: ratio row [r0, r1], combined [c0, c1] and baseline [b0, b1] become
     * [c0, b0, r0, c1, b1, r1]. Row count comes from ratioData, so the combined and baseline
     * matrices need at least as many rows and columns.
     */
    private void mergeArrays(double[][] ratioData, double[][] combinedData, 
            double[][] baselineData, double[][] resultData) {
        for (int i = 0; i < ratioData.length; i++) {
            double[] values = ratioData[i];
            double[] combValues = combinedData[i];
            double[] baselineValues = baselineData[i];
            for (int j = 0; j < values.length; j++) {
                resultData[i][j * 3] = combValues[j];
                resultData[i][j * 3 + 1] = baselineValues[j];
                resultData[i][j * 3 + 2] = values[j];
            }
        }
    }
    
    /**
     * These three accessors hand the experiment straight to the base class's fetch helpers; none
     * of them opens a session here.
     */
    @Override
    public List<NormalizedData> getExperimentNormalizedData(
            Experiment experiment) {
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
}
