/*
 * Shared base for pipeline algorithm plugins. It holds the experiment and session provider
 * injected through the setters, and gives subclasses helpers for codeset records, annotation
 * lookups, lane ordering and error-model standard deviations. wrapExecutionWithTransaction runs a
 * subclass's work in one fresh session and transaction, committing on success and rolling back on
 * failure, so a subclass's execute passes its logic in as an ExecutionOperation lambda. Several
 * helpers read the experiment field, so setExperiment must be called before they run.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.pipeline.Plugin;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ErrorModelData;
import com.lorrivik.services.util.ErrorModelFileParser;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NumberUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.listiterator.LongListIterator;

public abstract class BaseAlgorithm implements Plugin {

    protected static final float MULTIPLIER = 1.96f;

    /**
     * Set through setExperiment before execution; read by the codeset, normalization and lane
     * helpers and by subclasses.
     */
    protected Experiment experiment;

    /**
     * Within this class only wrapExecutionWithTransaction uses it, opening a new session on each
     * call.
     */
    protected SessionProvider sessionProvider;

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public void setSessionProvider(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    /**
     * Maps each valuable input cell to a standard deviation from an error-model table: the miRNA
     * table if any analyte type is miRNA, otherwise the GX/CNV table. Cells that
     * NumberUtil.isValuable rejects stay 0. The input needs at least one row, because the column
     * count is read from row 0.
     */
    protected float[][] getStandardDeviationMatrixForErrorModel(List<AnalyteType> analyteTypes, float[][] inputMatrix) {
        ErrorModelFileParser fileParser = new ErrorModelFileParser();
        ErrorModelData errorModelData;
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.miRNA)) {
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
                    // For a missing key binarySearch returns -(insertion point)-1, so abs minus 2
                    // picks the entry just below the log value. Example: raw logs [0,1,2] and log
                    // value 1.5 give insertion point 2, result -3, index 1. A value below the
                    // whole table gives -1 and falls back to entry 0.
                    int index = Math.abs(Collections.binarySearch(rawLogValues, logValue)) - 2;
                    if (index < standardDeviationValues.size()) {
                        if (index >= 0) {
                            standardDeviationMatrix[i][j] = standardDeviationValues.get(index);
                        } else {
                            standardDeviationMatrix[i][j] = standardDeviationValues.get(0);
                        }
                    } else {
                        // An index at or past the end of the deviation list clamps to its last
                        // entry.
                        standardDeviationMatrix[i][j] = standardDeviationValues.get(standardDeviationValues.size() - 1);
                    }
                }
            }
        }
        return standardDeviationMatrix;
    }

    /**
     * Returns list ids of ROWs used for content normalization.
     *
     * @return list ids of ROWs used for content normalization.
     */
    protected List<Long> getRowIDsUsedForContentNormalization(Session session) {
        // Reads only CONTENT-type normalization parameters. It collects probe IDs for cross-RLF or
        // multiplexed experiments and codeset record IDs otherwise. IDs repeated across parameters
        // stay repeated, and the list is empty when no CONTENT parameter exists.
        List<Long> usingForContentNormalization = new ArrayLongList();
        List<NormalizationParameter> normalizationParameters = ExperimentUtil.getNormalizationParameters(experiment, session);
        for (NormalizationParameter normalizationParameter : normalizationParameters) {
            if (normalizationParameter.getNormalizationType() == NormalizationType.CONTENT) {
                for (CodesetRecord codesetRecord : normalizationParameter.getCodesetRecords()) {
                    if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
                        usingForContentNormalization.add(codesetRecord.getProbe().getId());
                    } else {
                        usingForContentNormalization.add(codesetRecord.getId());
                    }
                }
            }
        }
        return usingForContentNormalization;
    }

    /**
     * If crossRLF or multiplexed experiment then return codeset records that matches specific probes otherwise
     * returns all records of the first codeset.
     *
     * @param probeOrRecordIDs In case if experiment is crossRLF or multiplexed, then specifies probes,
     *                         otherwise specifies a record IDs.
     *
     * @return code set records.
     */
    protected List<CodesetRecord> getCodesetRecords(ArrayLongList probeOrRecordIDs) {
        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            List<CodesetRecord> codesetRecords = experiment.getCodesets().get(0).getRecords();
            List<CodesetRecord> result = new ArrayList<>();
            // Results follow the order of the given IDs; each ID adds at most the first record
            // whose probe matches, and an ID with no match adds nothing.
            LongListIterator iterator = probeOrRecordIDs.iterator();
            while (iterator.hasNext()) {
                Long probeID = iterator.next();
                for (CodesetRecord codesetRecord : codesetRecords) {
                    if (codesetRecord.getProbe().getId() == probeID) {
                        result.add(codesetRecord);
                        break;
                    }
                }
            }
            return result;
        }
        // The argument is not consulted on this path; all records of the first codeset are
        // returned.
        return experiment.getCodesets().get(0).getRecords();
    }

    protected List<CodesetRecord> sortCodesetRecordsByProbeID(List<CodesetRecord> codesetRecords) {
        // Sorts the given list in place, ascending by probe ID, and returns that same list.
        Collections.sort(codesetRecords, (o1, o2) -> (int) (o1.getProbe().getId() - o2.getProbe().getId()));
        return codesetRecords;
    }
    
    protected List<CodesetRecord> sortCodesetRecordsByID(List<CodesetRecord> codesetRecords) {
        Collections.sort(codesetRecords, (o1, o2) -> (int) (o1.getId() - o2.getId()));
        return codesetRecords;
    }

    /**
     * Returns the position of the first annotation with the given lane sample ID, or 0 when none
     * matches, which is the same value as a match at position 0.
     */
    protected int getLaneSampleIndex(long laneSampleId, List<ColumnAnnotation> columnAnnotations) {
        for (int i = 0; i < columnAnnotations.size(); i++) {
            ColumnAnnotation columnAnnotation = columnAnnotations.get(i);
            if (laneSampleId == columnAnnotation.getLaneSampleId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup as getLaneSampleIndex but matched against each column's primary ID, again
     * returning 0 when nothing matches.
     */
    protected int getCombinedDataIndex(long combinedDataId, List<CombineColumn> combineColumns) {
        for (int i = 0; i < combineColumns.size(); i++) {
            CombineColumn combineColumn = combineColumns.get(i);
            if (combinedDataId == combineColumn.getPrimaryId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Counts the row annotations whose gene ID equals geneId; the result is 0 when the gene is
     * absent.
     */
    protected Integer getNumberOfProbes(List<RowAnnotation> rowAnnotations, long geneId) {
        int numberOfProbes = 0;
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (rowAnnotation.getGeneId() == geneId) {
                numberOfProbes++;
            }
        }
        return numberOfProbes;
    }

    /**
     * Calculates how this gene located in chromosome.
     * Return formatted string in form <p>"chromosomeNumber:startRegion-endRegion".
     *
     * @return formatted string
     */
    protected String getRegionCoordinates(List<RowAnnotation> rowAnnotations, long geneId) {
        // Matching annotations are gathered only so the first one's chromosome can be read after
        // the loop. The lowest start and highest end are tracked across all matches.
        List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<>();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (rowAnnotation.getGeneId() == geneId) {
                filteredAnnotationsByGeneId.add(rowAnnotation);
                // A matching invariant-class annotation, in any letter case, ends the scan with
                // "N/A". A matching annotation with no chromosome ends it with an empty string.
                // Whichever comes first wins.
                if (rowAnnotation.getClassName().toLowerCase().startsWith("invariant")) {
                    return "N/A";
                }

                if (rowAnnotation.getChromosome() != null) {
                    if (min > rowAnnotation.getStartPosition()) {
                        min = rowAnnotation.getStartPosition();
                    }

                    if (max < rowAnnotation.getEndPosition()) {
                        max = rowAnnotation.getEndPosition();
                    }
                } else {
                    return "";
                }
            }
        }
        // At least one annotation must match geneId, otherwise get(0) throws. Example: matches on
        // chr05 spanning 100-150 and 200-300 give "chr5:100-300".
        String chromosome = filteredAnnotationsByGeneId.get(0).getChromosome();
        if (chromosome.toLowerCase().startsWith("chr0")) {
            //"chr01" => "chr1"
            chromosome = "chr" + chromosome.substring(4);
        }

        return chromosome + ":" + min + "-" + max;
    }

    protected void sortConditions(List<Condition> conditions) {
        Collections.sort(conditions, new EntityComparator());
    }

    /**
     * Returns an array of the experiment's lanes sorted by ids.
     *
     * @return sorted lanes.
     */
    protected Lane[] getLanesArray(Session session) {
        // EntityComparator decides the order; the list from ExperimentUtil is sorted in place
        // before it is converted to an array.
        List<Lane> lanes = ExperimentUtil.getLanes(experiment, session);
        sortLanesByID(lanes);
        return lanes.toArray(new Lane[lanes.size()]);
    }

    private void sortLanesByID(List<Lane> lanes) {
        Collections.sort(lanes, new EntityComparator());
    }

    protected void sortRowAnnotationsByGeneId(List<RowAnnotation> filteredAnnotationsByGeneId) {
        Collections.sort(filteredAnnotationsByGeneId, (o1, o2) -> (int) (o1.getGeneId() - o2.getGeneId()));
    }

    /**
     * Lets subclass logic receive the open session and throw IOException from inside
     * wrapExecutionWithTransaction.
     */
    protected interface ExecutionOperation {
        
        DataCube execute(Session session) throws IOException;
    }
    
    /**
     * Opens a new session and transaction on each call and returns the operation's cube after
     * commit. On any exception it rolls back and rethrows wrapped in a RuntimeException, so a
     * checked IOException reaches callers unchecked. The finally block flushes, clears and closes
     * the session on both paths.
     */
    protected DataCube wrapExecutionWithTransaction(ExecutionOperation operation) {
        final Session session = sessionProvider.openSession(); // get connection to DB
        final Transaction transaction = session.beginTransaction(); // start transaction
        try {
            DataCube execute = operation.execute(session);
            transaction.commit(); // commit transaction
            return execute;
        } catch (Exception e) {
            transaction.rollback();
            throw new RuntimeException(e); // if there is some exception
        } finally {
            session.flush(); // flush data to DB
            session.clear(); // clear session cache
            session.close(); // close session
        }
    }
}
