/*
 * Shared base for pipeline plugins working on an experiment's data cube. A subclass receives the
 * experiment and a SessionProvider through setters, calls refreshTransaction to open a Hibernate
 * session and transaction before any query helper, and calls closeTransaction at the end. Static
 * filters pick row IDs by feature class, and instance helpers copy chosen sheet columns into
 * row-by-column float arrays, map lane samples, groups and combined data to column positions, and
 * build a per-cell standard deviation matrix from an error-model table. Cross-RLF and multiplexed
 * experiments key codeset records by probe ID, others by record ID.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.pipeline.Plugin;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.util.ErrorModelData;
import com.lorrivik.services.util.ErrorModelFileParser;
import com.lorrivik.services.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.primitives.list.impl.ArrayLongList;

public abstract class BaseAlgorithm implements Plugin {

    public static final String DATACUBE_COLUMN_ALGORITHM_RESULT_ID = "algorithmResultId";
    public static final String DATACUBE_ROW_GENES_ID = "genesId";

    /**
     * Feature class names; the two class-name filters below compare names against such values
     * ignoring case.
     */
    public static final String CLASS_POSITIVE = "Positive";
    public static final String CLASS_NEGATIVE = "Negative";
    public static final String CLASS_ENDOGENOUS = "Endogenous";
    public static final String CLASS_HOUSEKEEPING = "Housekeeping";
    public static final String CLASS_INVARIANT = "Invariant";
    public static final String CLASS_RESTRICTION_SITE = "RestrictionSite";
    public static final String CLASS_RESERVED = "Reserved";
    public static final String CLASS_EXTENDED = "Extended";
    public static final String CLASS_PROTEIN = "Protein";
    public static final String CLASS_PROTEIN_POS = "Protein_CELL_NORM";
    public static final String CLASS_PROTEIN_NEG = "Protein_NEG";
    public static final String CLASS_LIGATION = "Ligation";
    public static final String CLASS_SPIKEIN = "SpikeIn";

    public static final float MULTIPLIER = 1.96f;

    /**
     * Set through setExperiment before use; every query helper binds it as the experiment
     * parameter, and the lookups read its codeset, conditions and normalization parameters.
     */
    protected Experiment experiment;
    protected SessionProvider sessionProvider;
    /**
     * Null until refreshTransaction runs; each query helper dereferences it, so calling one
     * earlier throws NullPointerException.
     */
    protected Session session;
    protected Transaction transaction;

    public void setExperiment(Experiment experiment){
        this.experiment = experiment;
    }

    public void setSessionProvider(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    /**
     * Collects primary IDs of rows whose class name, after NumberUtil.getNameWithoutEndingNumber,
     * equals any given name ignoring case. A row is added once per matching argument, so passing
     * the same name twice yields its ID twice; with no names the result is empty.
     */
    public static ArrayLongList getFeatureIDsByClassName(List<RowAnnotation> rowAnnotations, String... classNames) {
        ArrayLongList IDs = new ArrayLongList();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String name = NumberUtil.getNameWithoutEndingNumber(rowAnnotation.getClassName());
            for (String className : classNames) {
                if (className.equalsIgnoreCase(name)) {
                    IDs.add(rowAnnotation.getPrimaryId());
                }
            }
        }
        return IDs;
    }

    /**
     * The complement of getFeatureIDsByClassName: each row is added at most once, and only when
     * its reduced class name matches none of the names; with no names every row is kept.
     */
    public static ArrayLongList getFeatureIDsExceptClassName(List<RowAnnotation> rowAnnotations, String... classNames) {
        ArrayLongList IDs = new ArrayLongList();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String name = NumberUtil.getNameWithoutEndingNumber(rowAnnotation.getClassName());
            boolean contains = false;
            for (String className : classNames) {
                if (className.equalsIgnoreCase(name)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                IDs.add(rowAnnotation.getPrimaryId());
            }
        }
        return IDs;
    }

    /**
     * Maps each cell of inputMatrix that NumberUtil.isValuable accepts to a standard deviation
     * from the error-model table, read from the miRNA file for miRNA codesets and the GX and CNV
     * file otherwise; rejected cells stay 0. inputMatrix needs at least one row and equal row
     * lengths, since the result takes its width from row 0.
     */
    protected float[][] getStandardDeviationMatrixForErrorModel(float[][] inputMatrix) {
        ErrorModelFileParser fileParser = new ErrorModelFileParser();
        ErrorModelData errorModelData;
        if (experiment.getCodesetType() == CodesetType.miRNA) {
            errorModelData = fileParser.parse(fileParser.getFileMiRNA());
        } else {
            errorModelData = fileParser.parse(fileParser.getFileGXAndCNV());
        }
        float[][] standardDeviationMatrix = new float[inputMatrix.length][inputMatrix[0].length];
        List<Double> rawLogValues = errorModelData.getRawLogValues();
        List<Float> standardDeviationValues = errorModelData.getStandardDeviationValues();
        for (int i = 0; i < inputMatrix.length; i++) {
            for (int j = 0; j < inputMatrix[i].length; j++) {
                float value = inputMatrix[i][j];
                if (NumberUtil.isValuable(value)) {
                    double logValue = Math.log(value);
                    // rawLogValues must be sorted ascending. For a log not in the list
                    // binarySearch returns -(insertion point)-1, so abs minus 2 picks the largest
                    // entry below it: with raw logs [0.0, 1.0, 2.0] and log 1.5 the search gives
                    // -3, abs 3, index 1.
                    int index = Math.abs(Collections.binarySearch(rawLogValues, logValue)) - 2;
                    // An index at or past the size of standardDeviationValues uses its last entry;
                    // a negative index, as for a log below the first raw value (search -1, index
                    // -1), uses the first.
                    if (index < standardDeviationValues.size()) {
                        if (index >= 0){
                            standardDeviationMatrix[i][j] = standardDeviationValues.get(index);
                        } else {
                            standardDeviationMatrix[i][j] = standardDeviationValues.get(0);
                        }
                    } else {
                        standardDeviationMatrix[i][j] = standardDeviationValues.get(standardDeviationValues.size() - 1);
                    }
                }
            }
        }

        return standardDeviationMatrix;
    }

    /**
     * Gathers IDs of the codeset records named by CONTENT normalization parameters: record IDs for
     * plain experiments, probe IDs for cross-RLF or multiplexed ones, the same split
     * getCodesetRecords(ArrayLongList) applies.
     */
    protected ArrayLongList getRowIDUsingForContentNormalization() {
        ArrayLongList usingForContentNormalization = new ArrayLongList();
        List<NormalizationParameter> normalizationParameters = experiment.getNormalizationParameters();
        for (NormalizationParameter normalizationParameter : normalizationParameters) {
           if (normalizationParameter.getNormalizationType() == NormalizationType.CONTENT){
               for (CodesetRecord codesetRecord : normalizationParameter.getCodesetRecords()) {
                if (!experiment.isCrossRLF() && !experiment.isMultiplexed()) {
                    usingForContentNormalization.add(codesetRecord.getId());
                } else {
                    usingForContentNormalization.add(codesetRecord.getProbe().getId());
                }
               }
           }
        }
        return usingForContentNormalization;
    }

    /**
     * Builds a row-by-holder array where column k holds the sheet column whose annotation primary
     * ID equals holder k's ID. The sheet must be a MatrixFloat. When several annotations match the
     * last one wins, and when none does column 0 is copied.
     */
    protected float[][] getDataCubeData(DataCube dataCube, String sheetName, ProbeGeneLevelsDataHolder... dataHolders) {
        Matrix<Float> matrix = dataCube.getSheet(sheetName);
        DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        List<ColumnAnnotation> columnAnnotations = columnsInfo.getEntities();
        float[][] probeLevelData = new float[matrix.getRowCount()][dataHolders.length];
        int indexColumn = 0;
        for (ProbeGeneLevelsDataHolder data : dataHolders) {
            int index = 0;
            for (int i = 0; i < columnAnnotations.size(); i++) {
                ColumnAnnotation columnAnnotation = columnAnnotations.get(i);
                if (data.getId() == columnAnnotation.getPrimaryId()) {
                    index = i;
                }
            }
            float[] columnValues = ((MatrixFloat) matrix).getPrimitiveColumnSlice(index);
            for (int i = 0; i < columnValues.length; i++) {
                probeLevelData[i][indexColumn] = columnValues[i];
            }
            indexColumn++;
        }
        return probeLevelData;
    }

    /**
     * Copies the sheet columns at the given indexes, in that order, into a rows-by-indexes array;
     * a repeated index copies the same column twice. The sheet must be a MatrixFloat.
     */
    public float[][] getDataCubeData(DataCube dataCube, int[] indexes, String sheetName) {
        Matrix<Float> matrix = dataCube.getSheet(sheetName);
        float[][] probeLevelData = new float[matrix.getRowCount()][indexes.length];
        int indexColumn = 0;
        for (int index : indexes) {
            float[] columnValues = ((MatrixFloat) matrix).getPrimitiveColumnSlice(index);
            for (int i = 0; i < columnValues.length; i++) {
                probeLevelData[i][indexColumn] = columnValues[i];
            }
            indexColumn++;
        }
        return probeLevelData;
    }

    /**
     * Resolves each lane sample to the last column whose lane sample ID matches, or 0 when none
     * does, then delegates to the index overload, so output column i belongs to
     * laneSamples.get(i).
     */
    public float[][] getDataCubeData(DataCube dataCube, List<LaneSample> laneSamples, String sheetName) {
        DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        List<ColumnAnnotation> columnAnnotations = columnsInfo.getEntities();
        int[] indexes = new int[laneSamples.size()];
        for (int i = 0; i < laneSamples.size(); i++){
            LaneSample laneSample = laneSamples.get(i);
            for (int j = 0; j < columnAnnotations.size(); j++){
                ColumnAnnotation columnAnnotation = columnAnnotations.get(j);
                if (laneSample.getId() == columnAnnotation.getLaneSampleId()){
                    indexes[i] = j;
                }
            }
        }
        return getDataCubeData(dataCube, indexes, sheetName);
    }


    /**
     * For plain experiments returns every record of the first codeset and ignores the IDs.
     * Otherwise returns, in ID order, the first record whose probe has each ID; IDs with no match
     * are skipped, so the result can be shorter than the input.
     */
    protected List<CodesetRecord> getCodesetRecords(ArrayLongList probeOrRecordIDs){
        if (!experiment.isCrossRLF() && !experiment.isMultiplexed()) {
            return ((Codeset) experiment.getCodeset().get(0)).getRecords();
        }
        List<CodesetRecord> codesetRecords = ((Codeset) experiment.getCodeset().get(0)).getRecords();
        List<CodesetRecord> result = new ArrayList<>();
        for (Long probeID : probeOrRecordIDs){
            for (CodesetRecord codesetRecord : codesetRecords){
                if (codesetRecord.getProbe().getId() == probeID.longValue()){
                    result.add(codesetRecord);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sorts the given list in place, ascending by probe ID, and returns that same list.
     */
    protected List<CodesetRecord> sortCodesetRecordsByProbeID(List<CodesetRecord> codesetRecords) {
        Collections.sort(codesetRecords, new Comparator<CodesetRecord>() {
            @Override
            public int compare(CodesetRecord o1, CodesetRecord o2) {
                return (int) (o1.getProbe().getId() - o2.getProbe().getId());
            }
        });

        return codesetRecords;
    }
    /**
     * Same in-place sort, keyed on the record's own ID.
     */
    protected List<CodesetRecord> sortCodesetRecordsByID(List<CodesetRecord> codesetRecords) {
        Collections.sort(codesetRecords, new Comparator<CodesetRecord>() {
            @Override
            public int compare(CodesetRecord o1, CodesetRecord o2) {
                return (int) (o1.getId() - o2.getId());
            }
        });

        return codesetRecords;
    }

    /**
     * Positions of all columns in the given group, ascending; empty when none match.
     */
    public int[] getGroupElementIndexes(long groupIndex, List<ColumnAnnotation> columnAnnotations){
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < columnAnnotations.size(); i++){
            if (groupIndex == columnAnnotations.get(i).getGroupIndex()){
                indexes.add(i);
            }
        }
        return ArrayUtils.toPrimitive(indexes.toArray(new Integer[indexes.size()]));
    }

    /**
     * Collects every column matching any lane sample, so one lane sample can add several
     * positions. Re-sorting after each lane sample leaves the result ascending rather than in
     * laneSamples order, and a repeated lane sample repeats its positions.
     */
    protected int[] getLaneSampleIndexes(List<LaneSample> laneSamples, List<ColumnAnnotation> columnAnnotations) {
        List<Integer> indexes = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            for (int i = 0; i < columnAnnotations.size(); i++){
                ColumnAnnotation columnAnnotation = columnAnnotations.get(i);
                if (laneSample.getId() == columnAnnotation.getLaneSampleId()){
                    indexes.add(i);
                }
            }
            Collections.sort(indexes);
        }
        return ArrayUtils.toPrimitive(indexes.toArray(new Integer[indexes.size()]));
    }

    /**
     * Returns the first matching position; with no match it also returns 0, the same value a match
     * in column 0 gives.
     */
    protected int getLaneSampleIndex(long laneSampleId, List<ColumnAnnotation> columnAnnotations){
        for (int i = 0; i < columnAnnotations.size(); i++){
            ColumnAnnotation columnAnnotation = columnAnnotations.get(i);
            if (laneSampleId == columnAnnotation.getLaneSampleId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same first-match rule over combine columns by primary ID, again returning 0 when nothing
     * matches.
     */
    protected int getCombinedDataIndex(long combinedDataId, List<CombineColumn> combineColumns){
        for (int i = 0; i < combineColumns.size(); i++){
            CombineColumn combineColumn = combineColumns.get(i);
            if (combinedDataId == combineColumn.getPrimaryId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Counts rows carrying geneId; 0 when none do.
     */
    protected Integer getNumberOfProbes(List<RowAnnotation> rowAnnotations, long geneId) {
        int numberOfProbes = 0;
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (rowAnnotation.getGeneId() == geneId) {
                numberOfProbes ++;
            }
        }
        return numberOfProbes;
    }

    /**
     * Returns chromosome:min-max over one gene's rows, min being the smallest start and max the
     * largest end. Rows are checked in list order: the first matching row with an invariant class
     * name returns N/A at once, and one with a null chromosome returns an empty string at once. At
     * least one row must carry geneId, since the chromosome comes from the first such row.
     */
    protected String getRegionCoordinates(List<RowAnnotation> rowAnnotations, long geneId) {
        List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<>();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (rowAnnotation.getGeneId() == geneId) {
                filteredAnnotationsByGeneId.add(rowAnnotation);
                if (rowAnnotation.getClassName().toLowerCase().startsWith("invariant")){
                    return "N/A";
                }
                if (rowAnnotation.getChromosome() != null){
                    if (min > rowAnnotation.getStartPosition()){
                        min = rowAnnotation.getStartPosition();
                    }
                    if (max < rowAnnotation.getEndPosition()){
                        max = rowAnnotation.getEndPosition();
                    }
                } else {
                    return "";
                }
            }
        }
        String chromosome = filteredAnnotationsByGeneId.get(0).getChromosome();
        // Drops the zero after chr: chr07 with starts 100 and 250 and ends 180 and 400 yields
        // chr7:100-400.
        if (chromosome.toLowerCase().startsWith("chr0")) {
            chromosome = "chr" + chromosome.substring(4);
        }
        return chromosome + ":" + min + "-" + max;
    }

    /**
     * The IDs are bound as a list parameter to a named query run on the current session.
     */
    protected List<CodesetRecord> getCodesetRecords(List<Long> ids) {
        Query query = session.getNamedQuery("findCodesetRecordsByIds");
        query.setParameterList("ids", ids);
        return query.list();
    }

    /**
     * These fetches run named queries through selectList, which binds the current experiment.
     */
    protected List<RatioData> fetchRatioData() {
        return selectList("findRatioDataByExperiment");
    }

    protected List<NormalizedData> fetchNormalizedData() {
        return selectList("findNormalizedDataByExperiment");
    }

    protected List<Condition> fetchConditions() {
        return selectList("findConditionsByExperiment");
    }

    /**
     * Distinct lane samples across the conditions loaded from the database, deduplicated by equals
     * and sorted by ID; needs an open session.
     */
    protected List<LaneSample> getLaneSamplesList() {
        List<LaneSample> laneSamples = new ArrayList<>();
        List<Condition> conditions = fetchConditions();
        for (Condition condition : conditions) {
            for (LaneSample sample : condition.getLanes()) {
                if (!laneSamples.contains(sample)){
                    laneSamples.add(sample);
                }
            }
        }
        sortLaneSamplesByID(laneSamples);
        return laneSamples;
    }

    /**
     * Runs a named query bound to the experiment and one lane sample. Hibernate's uniqueResult
     * gives null for no row and throws when more than one row comes back; the cast to T is
     * unchecked.
     */
    protected <T extends Entity> T selectObject(String queryName, LaneSample lane) {
        Query query = session.getNamedQuery(queryName);
        query.setParameter("experiment", experiment);
        query.setParameter("laneSample", lane);
        return (T) query.uniqueResult();
    }

    /**
     * Sorts conditions in place ascending by ID and returns the same list.
     */
    protected List<Condition> sortConditions(List<Condition> conditions) {
        Collections.sort(conditions, new Comparator<Condition>() {
            @Override
            public int compare(Condition o1, Condition o2) {
                return (int) (o1.getId() - o2.getId());
            }
        });

        return conditions;
    }

    /**
     * The named query must declare an experiment parameter; the result is cast to List<T>
     * unchecked.
     */
    protected <T extends Entity> List<T> selectList(String queryName) {
        Query query = session.getNamedQuery(queryName);
        query.setParameter("experiment", experiment);
        return query.list();
    }

    /**
     * Like getLaneSamplesList but reads conditions from the experiment object itself, so no
     * session is needed.
     */
    protected LaneSample[] getLaneSamplesArray() {
        List<LaneSample> laneSampleList = new ArrayList<>();
        List<Condition> conditions = experiment.getConditions();
        for (Condition condition : conditions) {
            for (LaneSample laneSample : condition.getLanes()) {
                if (!laneSampleList.contains(laneSample)) {
                    laneSampleList.add(laneSample);
                }
            }
        }
        sortLaneSamplesByID(laneSampleList);
        return laneSampleList.toArray(new LaneSample[laneSampleList.size()]);
    }

    /**
     * Distinct lanes of those lane samples, sorted by lane ID.
     */
    protected Lane[] getLanesArray() {
        LaneSample[] laneSamples = getLaneSamplesArray();
        List<Lane> lanes = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            if (!lanes.contains(laneSample.getLane())) {
                lanes.add(laneSample.getLane());
            }
        }
        sortLanesByID(lanes);
        return lanes.toArray(new Lane[lanes.size()]);
    }

    /**
     * Commits and closes the current unit of work when a transaction exists, then opens a fresh
     * session and transaction; the first call only opens. Work done through the old session is
     * committed before the switch.
     */
    public void refreshTransaction() {
        if (transaction != null) {
             transaction.commit();
             session.close();
        }
        session = sessionProvider.openSession();
        transaction = session.beginTransaction();
    }
    
    /**
     * Closes the session without committing its transaction, so work since the last
     * refreshTransaction is not committed here.
     */
    public void closeTransaction() {
        if (session != null){
            session.close();
        }
    }

    /**
     * In-place sort ascending by lane sample ID; getLaneSamplesList and getLaneSamplesArray take
     * their ordering from it.
     */
    protected void sortLaneSamplesByID(List<LaneSample> laneSampleList) {
        Collections.sort(laneSampleList, new Comparator<LaneSample>() {
            @Override
            public int compare(LaneSample o1, LaneSample o2) {
                return (int) (o1.getId() - o2.getId());
            }
        });
    }

    protected void sortLanesByID(List<Lane> lanes) {
        Collections.sort(lanes, new Comparator<Lane>() {
            @Override
            public int compare(Lane o1, Lane o2) {
                return (int) (o1.getId() - o2.getId());
            }
        });
    }

    /**
     * Sorts in place ascending by gene ID.
     */
    protected void sortRowAnnotationsByGeneId(List<RowAnnotation> filteredAnnotationsByGeneId) {
        Collections.sort(filteredAnnotationsByGeneId, new Comparator<RowAnnotation>() {
            @Override
            public int compare(RowAnnotation o1, RowAnnotation o2) {
                return (int) (o1.getGeneId() - o2.getGeneId());
            }
        });
    }


}
