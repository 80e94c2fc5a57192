/*
 * Normalization logic shared by the concrete normalizers: for each sample column in a set it
 * computes a scale factor from the sum, geometric mean or target-brightness ratio of a parameter's
 * normalization probes. It then multiplies the chosen feature rows in place.
 * normalizeSetByParameter does the numeric work on a matrix whose rows are features and whose
 * columns are samples, and returns the matrix with one factor record per column. The helpers group
 * column IDs by set index, turn codeset records into sorted row IDs, and merge per-set factor
 * records into one array, so subclasses call normalizeSetByParameter once per set and parameter
 * and merge each result.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.normalization.IntermediateNormalizationResult;
import com.lorrivik.services.pipeline.algorithm.normalization.Normalizable;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayFloatList;
import org.joda.primitives.list.impl.ArrayLongList;

public abstract class AbstractNormalizer implements Normalizable {

    /**
     * The experiment whose layout (cross-RLF, multiplexed, multiplexed32) decides which IDs
     * identify rows and which probe lists supply the normalization values.
     */
    protected final Experiment experiment;
    /**
     * Hibernate session held for subclasses, which pass it along when loading codeset records.
     */
    protected final Session session;

    protected AbstractNormalizer(Experiment experiment, Session session) {
        this.experiment = experiment;
        this.session = session;
    }

    /**
     * Normalizes the columns of one set against one parameter; allColumnIDs and allRowIDs give the
     * matrix index of each ID, and normalizedMatrix is changed in place and also returned. Columns
     * outside filteredColumnIDs keep a null factor record, so callers can merge several sets'
     * results slot by slot. Only rows in filteredRowIDs are scaled, while the factor is taken from
     * the parameter's own codeset rows.
     */
    protected IntermediateNormalizationResult normalizeSetByParameter(NormalizationParameter parameter,
                                                                      List<List<Long>> positiveRecordIDs,
                                                                      List<Long> allColumnIDs,
                                                                      List<Long> allRowIDs,
                                                                      float[][] normalizedMatrix,
                                                                      List<Long> filteredColumnIDs,
                                                                      List<Long> filteredRowIDs) {
        // Default normalization rows for every column; the multiplexed32 positive case below
        // replaces them per column.
        List<Long> normRowIDs = getIDs(parameter.getCodesetRecords());
        // Assumes a non-empty matrix; all per-column arrays are sized by matrix column, not by the
        // number of filtered columns.
        int columnCount = normalizedMatrix[0].length;
        boolean[] flags = new boolean[columnCount];
        boolean[] excludedFlags = new boolean[columnCount];
        float[] posSumValues = new float[columnCount];
        float[] factors = new float[columnCount];
        NormalizationFactorValue[] normalizationFactorValues = new NormalizationFactorValue[columnCount];
        if (parameter.isUseScaling()) {
            // scale each geneSet towards the configured average brightness
            for (int i = 0; i < filteredColumnIDs.size(); i++) {
                long filteredColumnID = filteredColumnIDs.get(i);
                // Column and row IDs absent from the matrix give -1 and are skipped in the inner
                // loop, so they add nothing to the sum.
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                // Here positiveRecordIDs must hold one row list per filtered column, matched by
                // position i rather than by column ID.
                if (experiment.isMultiplexed32() && parameter.getNormalizationType() == NormalizationType.POSITIVE) {
                    normRowIDs = positiveRecordIDs.get(i);
                }
                for (Long boxedRowID : normRowIDs) {
                    long normRowID = boxedRowID;
                    int rowIndex = allRowIDs.indexOf(normRowID);
                    if (rowIndex != -1 && colIndex != -1) {
                        posSumValues[colIndex] += normalizedMatrix[rowIndex][colIndex];
                    }
                }
                float total = posSumValues[colIndex];
                // Factor is the target brightness divided by the column's probe sum: a target of
                // 1000 and a sum of 250 give a factor of 4.
                factors[colIndex] = (float) (parameter.getScalingAvgBrightness() / total);
            }
        } else {
            // The Mean branch keeps a plain sum per column; the ratio to the average sum is what
            // sets the factor.
            if (parameter.getMeanType() == MeanType.Mean) {
                // sum the normalization probes for each geneSet
                for (int i = 0; i < filteredColumnIDs.size(); i++) {
                    long filteredColumnID = filteredColumnIDs.get(i);
                    int colIndex = allColumnIDs.indexOf(filteredColumnID);
                    if (experiment.isMultiplexed32() && parameter.getNormalizationType() == NormalizationType.POSITIVE) {
                        normRowIDs = positiveRecordIDs.get(i);
                    }
                    for (Long boxedRowID : normRowIDs) {
                        long normRowID = boxedRowID;
                        int rowIndex = allRowIDs.indexOf(normRowID);
                        if (rowIndex != -1 && colIndex != -1) {
                            posSumValues[colIndex] += normalizedMatrix[rowIndex][colIndex];
                        }
                    }
                }
            } else {
                // calculate geometric means of the normalization probes for each geneSet
                Arrays.fill(posSumValues, 1);
                // Products start at 1, so a filtered column whose value is not replaced still has
                // 1 rather than 0.
                for (int i = 0; i < filteredColumnIDs.size(); i++) {
                    long filteredColumnID = filteredColumnIDs.get(i);
                    int colIndex = allColumnIDs.indexOf(filteredColumnID);
                    if (experiment.isMultiplexed32() && parameter.getNormalizationType() == NormalizationType.POSITIVE) {
                        normRowIDs = positiveRecordIDs.get(i);
                    }
                    ArrayFloatList values = new ArrayFloatList();
                    for (Long boxedRowID : normRowIDs) {
                        long normRowID = boxedRowID;
                        int rowIndex = allRowIDs.indexOf(normRowID);
                        if (rowIndex != -1 && colIndex != -1) {
                            values.add(normalizedMatrix[rowIndex][colIndex]);
                        }
                    }
                    // Only values of rows found in the matrix enter the mean, e.g. 4 and 16 give
                    // 8.
                    posSumValues[colIndex] = MathUtil.getGeometricMean(values.toFloatArray());
                }
            }

            // Averages the per-column sums or means over filtered columns, leaving out infinite
            // values so one infinite column does not make the average infinite.
            float avg = 0;
            float count = 0;
            for (long filteredColumnID : filteredColumnIDs) {
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                if (!Float.isInfinite(posSumValues[colIndex])) {
                    avg += posSumValues[colIndex];
                    count++;
                }
            }
            avg /= count;

            // 2- calculate the factor to normalize each geneSet based on on what we did in the last step
            for (long filteredColumnID : filteredColumnIDs) {
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                // Each column is pulled toward the common average: sums of 100 and 300 average to
                // 200, giving factors 2.0 and about 0.667.
                factors[colIndex] = avg / posSumValues[colIndex];
            }
        }

        // 3- init the norm flags for each geneSet
        for (long filteredColumnID : filteredColumnIDs) {
            int colIndex = allColumnIDs.indexOf(filteredColumnID);
            // A null bound leaves that side of the range open, using Float.MIN_VALUE or
            // Float.MAX_VALUE.
            Float normRangeMin = parameter.getNormRangeMin() != null ? parameter.getNormRangeMin().floatValue() : Float.MIN_VALUE;
            Float normRangeMax = parameter.getNormRangeMax() != null ? parameter.getNormRangeMax().floatValue() : Float.MAX_VALUE;
            // A column is flagged when its factor falls outside the range; it is marked excluded
            // only when the parameter asks for out-of-range removal.
            flags[colIndex] = factors[colIndex] < normRangeMin || factors[colIndex] > normRangeMax;
            if (flags[colIndex] && parameter.isRemoveNotInRangeFlag()) {
                excludedFlags[colIndex] = true;
            }
        }

        // Recomputes avg from in-range columns only and replaces every filtered column's factor.
        // Under scaling the brightness target factors are kept.
        if (parameter.isRemoveNotInRangeFlag() && !parameter.isUseScaling()) {
            // average only the geneSets whose factors are in [normRangeMin, normRangeMax]
            Float avg = (float) 0;
            Float count = (float) 0;
            for (long filteredColumnID : filteredColumnIDs) {
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                // Flags from the first pass are kept, so a column flagged there still reports a QC
                // flag even after its factor is recomputed. Example: sums 100, 200, 900 give an
                // average of 400 and factors 4, 2, 0.44; with a range of 0.5 to 3 only 200 stays
                // in, so the new average is 200 and the factors become 2, 1, 0.22.
                if (!flags[colIndex]) {
                    avg += posSumValues[colIndex];
                    count++;
                }
            }
            avg /= count;

            // 2- (AS LAST STEP) calculate the factor to normalize each geneSet based on on what we did in the last step
            for (long filteredColumnID : filteredColumnIDs) {
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                factors[colIndex] = avg / posSumValues[colIndex];
            }
        }

        for (long filteredColumnID : filteredColumnIDs) {
            int colIndex = allColumnIDs.indexOf(filteredColumnID);
            // A zero factor becomes 1, which leaves that column unchanged rather than zeroing it.
            float factor = factors[colIndex] == 0.0 ? 1.0f : factors[colIndex];
            // The record stores the factor actually applied, the QC flag, the exclusion mark and
            // the parameter's analyte types in JSON form.
            normalizationFactorValues[colIndex] = new NormalizationFactorValue(parameter.getNormalizationType(),
                    parameter.getAnalyteType(),
                    parameter.isSharedBetweenSomeAnalyteTypes(),
                    AnalyteTypeUtil.toJSON(Lists.newArrayList(getAnalyteTypes(parameter))),
                    flags[colIndex] ? QCFlag.YES : QCFlag.NO,
                    excludedFlags[colIndex],
                    factor);
            // Every row listed for scaling and present in the matrix is multiplied by this
            // column's factor, including rows that were not used to compute it.
            for (long filteredRowID : filteredRowIDs) {
                int rowIndex = allRowIDs.indexOf(filteredRowID);
                if (rowIndex != -1) {
                    normalizedMatrix[rowIndex][colIndex] = normalizedMatrix[rowIndex][colIndex] * factor;
                }
            }
        }
        return new IntermediateNormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Converts codeset records to row IDs in ascending order; cross-RLF and multiplexed
     * experiments use the probe ID, the others the record's own ID.
     */
    protected List<Long> getIDs(List<CodesetRecord> codesetRecords) {
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            // cross-RLF and multiplexed experiments identify rows by probe id
            if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
                ids.add(codesetRecord.getProbe().getId());
            } else {
                ids.add(codesetRecord.getId());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Groups each annotation's primary ID under its group index; the TreeMap returns set indexes
     * in ascending order, and IDs keep annotation order within a set.
     */
    protected Map<Long, List<Long>> getSetIndexesToIDsMap(List<ColumnAnnotation> columnAnnotations) {
        Map<Long, List<Long>> setIndexToIDsMap = new TreeMap<>();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            long setIndex = columnAnnotation.getGroupIndex();
            setIndexToIDsMap.putIfAbsent(setIndex, new ArrayList<>());
            setIndexToIDsMap.get(setIndex).add(columnAnnotation.getPrimaryId());
        }
        return setIndexToIDsMap;
    }

    /**
     * Same grouping, limited to annotations whose batch ID equals the given one.
     */
    protected Map<Long, List<Long>> getSetIndexesToIDsMap(String batchId, List<ColumnAnnotation> columnAnnotations) {
        Map<Long, List<Long>> setIndexToIDsMap = new TreeMap<>();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (columnAnnotation.getBatchId().equals(batchId)) {
                long setIndex = columnAnnotation.getGroupIndex();
                setIndexToIDsMap.putIfAbsent(setIndex, new ArrayList<>());
                setIndexToIDsMap.get(setIndex).add(columnAnnotation.getPrimaryId());
            }
        }
        return setIndexToIDsMap;
    }

    /**
     * Copies only non-null records, so values written by an earlier set stay in place for columns
     * the current set left empty.
     */
    protected void fillNormalizationFactorValues(IntermediateNormalizationResult intermediateNormalizationResult, NormalizationFactorValue[] normalizationFactorValues) {
        for (int i = 0; i < intermediateNormalizationResult.getNormalizationFactorValues().length; i++) {
            if (intermediateNormalizationResult.getNormalizationFactorValues()[i] != null) {
                normalizationFactorValues[i] = intermediateNormalizationResult.getNormalizationFactorValues()[i];
            }
        }
    }

    /**
     * The parameter's own analyte type comes first, followed by the types listed in its JSON
     * string when it is shared; a type can appear twice if the JSON repeats it.
     */
    protected AnalyteType[] getAnalyteTypes(NormalizationParameter parameter) {
        List<AnalyteType> analyteTypes = new ArrayList<>();
        analyteTypes.add(parameter.getAnalyteType());
        if (parameter.isSharedBetweenSomeAnalyteTypes()) {
            analyteTypes.addAll(AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString()));
        }
        return analyteTypes.toArray(new AnalyteType[analyteTypes.size()]);
    }
}
