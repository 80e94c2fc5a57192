/*
 * Normalizes a float matrix of rows (features) by columns (lane samples) one column group at a
 * time. Each group found in the column annotations is paired with its parameter from the positive
 * or content map. normalizeSetByParameter then computes one factor per column from the parameter's
 * normalization rows and multiplies the group's selected rows by it. The data array passes from
 * group to group, so later groups see earlier groups' scaling. Factors, out-of-range flags and
 * exclusion flags are merged across groups, with a zero factor marking a column that a group left
 * untouched.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.pipeline.algorithm.normalization.Normalizable;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizedDataResult;
import com.lorrivik.services.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class BaseNormalizer implements Normalizable {
    /**
     * Experiment settings that steer normalization: multiplexed 3.2 switches to per-column row
     * lists, cross-RLF or multiplexed switches record IDs to probe IDs, and the codeset type
     * decides whether a second endogenous set is added.
     */
    protected final Experiment experiment;

    public BaseNormalizer(Experiment experiment) {
        this.experiment = experiment;
    }

    @Override
    public NormalizedDataResult doPositiveNormalization(NormalizationParams params) {
        // Groups are visited in the order their index first appears in the column annotations.
        ArrayLongList groupIndexes = getGroupIndexes(params.getColumnAnnotations());
        float[][] normalizedData = params.getNormalizedData();
        int normalizedDataSize = params.getNormalizedDataSize();
        // These arrays collect per-column results across all groups; a group changes a column's
        // entry only when it produced a non-zero factor for that column.
        boolean[] flags = new boolean[normalizedDataSize];
        boolean[] excludedFlags = new boolean[normalizedDataSize];
        float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);
        for (Long groupIndex : groupIndexes) {
            ArrayLongList groupElementIDs = getGroupElementIDs(groupIndex, params.getColumnAnnotations(), params.getBlankLaneIDs());
            ArrayLongList rowIDs = getRowIDs(params.getRowAnnotations(), NormalizationType.POSITIVE, groupIndex);
            NormalizationParameter normalizationParameter = params.getPositiveMap().get(groupIndex);
            // This runs for every group, even when the parameter is null or disabled; the base
            // implementation ignores its arguments and returns an empty list.
            List<ArrayLongList> positiveRecordIDs = getPositiveRecordIDs(normalizationParameter, params.getRowAnnotations(), params.getMatrix(), params.getSampleIDs(), groupElementIDs);
            // A group with no parameter, or a disabled one, leaves both the data and the collected
            // arrays unchanged.
            if (normalizationParameter != null && normalizationParameter.isEnabled()) {
                NormalizedDataResult normalizedDataResult = normalizeSetByParameter(normalizationParameter, positiveRecordIDs, params.getSampleIDs(), params.getFeatureIDs(), normalizedData, groupElementIDs, rowIDs);
                // Reassigning makes the next group work on this group's scaled data.
                normalizedData = normalizedDataResult.getData();
                //correct only if the factor is not null. There are null factors for skipped groups.
                for (int i = 0; i < normalizedDataResult.getFactors().length; i++) {
                    // Columns outside this group get factor 0 from normalizeSetByParameter, so
                    // this check keeps an earlier group's values for them.
                    if (normalizedDataResult.getFactors()[i] != 0) {
                        factors[i] = normalizedDataResult.getFactors()[i];
                        flags[i] = normalizedDataResult.getFlags()[i];
                        excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
                    }
                }
            }
        }
        return new NormalizedDataResult(normalizedData, factors, flags, excludedFlags);
    }

    @Override
    public NormalizedDataResult doContentNormalization(NormalizationParams params) {
        // Same flow as doPositiveNormalization, except that it reads the content map and passes
        // NormalizationType.CONTENT.
        ArrayLongList groupIndexes = getGroupIndexes(params.getColumnAnnotations());
        float[][] normalizedData = params.getNormalizedData();
        int normalizedDataSize = params.getNormalizedDataSize();
        boolean[] flags = new boolean[normalizedDataSize];
        boolean[] excludedFlags = new boolean[normalizedDataSize];
        float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);
        for (Long groupIndex : groupIndexes) {
            ArrayLongList groupElementIDs = getGroupElementIDs(groupIndex, params.getColumnAnnotations(), params.getBlankLaneIDs());
            ArrayLongList rowIDs = getRowIDs(params.getRowAnnotations(),  NormalizationType.CONTENT, groupIndex);
            NormalizationParameter normalizationParameter = params.getContentMap().get(groupIndex);
            List<ArrayLongList> positiveRecordIDs = getPositiveRecordIDs(normalizationParameter, params.getRowAnnotations(), params.getMatrix(), params.getSampleIDs(), groupElementIDs);

            if (normalizationParameter != null && normalizationParameter.isEnabled()) {
                NormalizedDataResult normalizedDataResult = normalizeSetByParameter(normalizationParameter, positiveRecordIDs, params.getSampleIDs(), params.getFeatureIDs(), normalizedData, groupElementIDs, rowIDs);
                normalizedData = normalizedDataResult.getData();
                //correct only if the factor is not null. There are null factors for skipped groups.
                for (int i = 0; i < normalizedDataResult.getFactors().length; i++) {
                    if (normalizedDataResult.getFactors()[i] != 0) {
                        factors[i] = normalizedDataResult.getFactors()[i];
                        flags[i] = normalizedDataResult.getFlags()[i];
                        excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
                    }
                }
            }
        }
        return new NormalizedDataResult(normalizedData, factors, flags, excludedFlags);
    }

    /**
     * Computes one factor per column of filteredColumnIDs from the rows of the parameter's codeset
     * records and flags factors outside the parameter's range. It then multiplies each
     * filteredRowIDs row of those columns by its factor. Rows and columns are found by indexOf in
     * allRowIDs and allColumnIDs, so every ID must be present there; a missing ID gives index -1
     * and the array access throws. Columns outside filteredColumnIDs keep factor 0 and both flags
     * false.
     */
    protected NormalizedDataResult normalizeSetByParameter(NormalizationParameter normalizationParameter, List<ArrayLongList> positiveRecordIDs, ArrayLongList allColumnIDs, ArrayLongList allRowIDs, float[][] normalizedData, ArrayLongList filteredColumnIDs, ArrayLongList filteredRowIDs) {
        ArrayLongList normRowIDs = getIDs(normalizationParameter.getCodesetRecords());
        // The column count comes from the first row, so normalizedData needs at least one row.
        int columnCount = normalizedData[0].length;
        boolean[] flags = new boolean[columnCount];
        boolean[] excludedFlags = new boolean[columnCount];
        float[] posSumValues = new float[columnCount];
        float[] factors = new float[columnCount];
        // In scaling mode each column's factor brings its sum over the normalization rows to the
        // target brightness: a target of 1000 and a sum of 500 give factor 2.
        if (normalizationParameter.getUseScaling()) {
            for (int i = 0; i < filteredColumnIDs.size(); i++) {
                long filteredColumnID = filteredColumnIDs.get(i);
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                //for multiplexed3.2 normRowIDs are different for every column
                if (experiment.isMultiplexed32() && normalizationParameter.getNormalizationType() == NormalizationType.POSITIVE) {
                    // positiveRecordIDs is read at the same position i as filteredColumnIDs, so it
                    // needs one entry per filtered column, in the same order.
                    normRowIDs = positiveRecordIDs.get(i);
                }
                for (Long boxedRowID : normRowIDs) {
                    long normRowID = boxedRowID;
                    int rowIndex = allRowIDs.indexOf(normRowID);
                    posSumValues[colIndex] = posSumValues[colIndex] + normalizedData[rowIndex][colIndex];
                }
                float total = posSumValues[colIndex];
                factors[colIndex] = (float) (normalizationParameter.getScalingAvgBrightness() / total);
            }
        } else {
            // Mean mode keeps the plain sum per column; the sums are only compared by ratio below,
            // so when every column uses the same rows, dividing by the row count would not change
            // the factors.
            if (normalizationParameter.getMeanType() == MeanType.Mean) {
                for (int i = 0; i < filteredColumnIDs.size(); i++) {
                    long filteredColumnID = filteredColumnIDs.get(i);
                    int colIndex = allColumnIDs.indexOf(filteredColumnID);
                    //for multiplexed3.2 normRowIDs are different for every column
                    if(experiment.isMultiplexed32() && normalizationParameter.getNormalizationType() == NormalizationType.POSITIVE){
                        normRowIDs = positiveRecordIDs.get(i);
                    }
                    for (Long boxedRowID : normRowIDs) {
                        long normRowID = boxedRowID;
                        int rowIndex = allRowIDs.indexOf(normRowID);
                        posSumValues[colIndex] = posSumValues[colIndex] + normalizedData[rowIndex][colIndex];
                    }
                }
            } else {
                // Every slot starts at 1 so that the product builds the geometric mean: values 4
                // and 9 with size 2 give 2 * 3 = 6.
                Arrays.fill(posSumValues, 1);
                for (int i = 0; i < filteredColumnIDs.size(); i++) {
                    long filteredColumnID = filteredColumnIDs.get(i);
                    // size is the root applied to each value; it is reset whenever the row list
                    // changes for a column.
                    int size = normRowIDs.size();
                    int colIndex = allColumnIDs.indexOf(filteredColumnID);
                    //for multiplexed3.2 normRowIDs are different for every column
                    if(experiment.isMultiplexed32() && normalizationParameter.getNormalizationType() == NormalizationType.POSITIVE){
                        normRowIDs = positiveRecordIDs.get(i);
                        size = normRowIDs.size();
                    }
                    for (Long boxedRowID : normRowIDs) {
                        long normRowID = boxedRowID;
                        int rowIndex = allRowIDs.indexOf(normRowID);
                        // geometric mean: product of size-th roots
                        posSumValues[colIndex] = posSumValues[colIndex] * (float) Math.pow(normalizedData[rowIndex][colIndex], 1.0 / size);
                    }
                }
            }
            // Infinite column values are left out of this average but still get a factor below,
            // which comes out as 0 because a finite value divided by infinity is 0. If no column
            // counts, count stays 0 and avg becomes NaN.
            float avg = 0;
            float count = 0;
            for (Long boxedColumnID : filteredColumnIDs) {
                long filteredColumnID = boxedColumnID;
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                if(!Float.isInfinite(posSumValues[colIndex])){ //else avg to inf even if count++ for inf.
                    avg = avg + posSumValues[colIndex];
                    count =  count + 1;
                }
            }
            avg = avg/count; //avg skipping inf col.

            // Each factor is the reference over the column's value: column values 100 and 300
            // average to 200, giving factors 2 and about 0.667.
            for (Long boxedColumnID : filteredColumnIDs) {
                long filteredColumnID = boxedColumnID;
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                factors[colIndex] = (float) (avg / posSumValues[colIndex]);
            }
        }
        // flag factors outside the configured range
        for (Long boxedColumnID : filteredColumnIDs) {
            long filteredColumnID = boxedColumnID;
            int colIndex = allColumnIDs.indexOf(filteredColumnID);
            // With no minimum set, the default Float.MIN_VALUE is the smallest positive float
            // rather than the most negative one, so only factors of zero or below are flagged; NaN
            // compares false both ways and is never flagged.
            Float normRangeMin = normalizationParameter.getNormRangeMin()!=null ? normalizationParameter.getNormRangeMin().floatValue() : Float.MIN_VALUE;
            Float normRangeMax = normalizationParameter.getNormRangeMax()!=null ? normalizationParameter.getNormRangeMax().floatValue() : Float.MAX_VALUE;
            flags[colIndex] = factors[colIndex] < normRangeMin || factors[colIndex] > normRangeMax;

            // Exclusion needs both an out-of-range factor and the parameter's remove flag.
            if (flags[colIndex] && normalizationParameter.isRemoveNotInRangeFlag()) {
                excludedFlags[colIndex] = true;
            }
        }
        // Recomputes the average from unflagged columns only and overwrites every filtered factor,
        // including those of flagged columns. The scaling branch keeps its target-based factors.
        // If all columns are flagged, count is 0 and factors become NaN.
        if (normalizationParameter.isRemoveNotInRangeFlag() && !normalizationParameter.getUseScaling()) {
            Float avg = 0.0f;
            Float count = 0.0f;
            for (Long boxedColumnID : filteredColumnIDs) {
                long filteredColumnID = boxedColumnID;
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                if (!flags[colIndex]) {
                    avg = avg + posSumValues[colIndex];
                    count++;
                }
            }
            avg = avg / count;

            for (Long boxedColumnID : filteredColumnIDs) {
                long filteredColumnID = boxedColumnID;
                int colIndex = allColumnIDs.indexOf(filteredColumnID);
                factors[colIndex] = (float) (avg / posSumValues[colIndex]);
            }

        }
        // Applies the factors in place to the selected rows of the filtered columns; a factor of 0
        // counts as 1, so a column whose factor came out 0 keeps its data unchanged. Rows not in
        // filteredRowIDs keep their values.
        for (Long boxedColumnID : filteredColumnIDs) {
            long filteredColumnID = boxedColumnID;
            int colIndex = allColumnIDs.indexOf(filteredColumnID);
            for (Long boxedRowID : filteredRowIDs) {
                long filteredRowID = boxedRowID;
                int rowIndex = allRowIDs.indexOf(filteredRowID);
                float factor = factors[colIndex] == 0 ? 1 : factors[colIndex];
                normalizedData[rowIndex][colIndex] = normalizedData[rowIndex][colIndex] * factor;
            }
        }

        return new NormalizedDataResult(normalizedData, factors, flags, excludedFlags);
    }

    /**
     * Collects probe IDs for cross-RLF or multiplexed experiments and record IDs otherwise, then
     * sorts them ascending, so the result is in ID order whatever the record order.
     */
    protected ArrayLongList getIDs(List<CodesetRecord> codesetRecords) {
        ArrayLongList IDs = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
                IDs.add(codesetRecord.getProbe().getId());
            } else {
                IDs.add(codesetRecord.getId());
            }
        }
        Collections.sort(IDs);
        return IDs;
    }

    /**
     * Returns the union of all given lists without duplicates, sorted ascending; each contains
     * check scans the result, so cost grows with the square of its size.
     */
    protected ArrayLongList mergeIDs(ArrayLongList... IDList) {
        ArrayLongList result = new ArrayLongList();
        for (ArrayLongList IDs : IDList) {
            for (long ID : IDs) {
                if (!result.contains(ID)) {
                    result.add(ID);
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * For miRNA codesets this returns the endogenous set stored under key 1, or an empty list if
     * there is none; for other codesets it is always empty.
     */
    protected List<CodesetRecord> addSecondSetForMiRna(){
        List<CodesetRecord> result = new ArrayList<CodesetRecord>();
        if(experiment.getCodesetType()== CodesetType.miRNA){
            List<CodesetRecord> endogenous2 = experiment.getEndogenousMap().get(1);
            if (endogenous2!=null){
                result.addAll(endogenous2);
            }
        }
        return result;
    }

    /**
     * Returns the lane sample IDs of the columns in the given group, in annotation order, skipping
     * any listed as blank lanes.
     */
    protected  ArrayLongList getGroupElementIDs(long groupIndex, List<ColumnAnnotation> columnAnnotations, List<Long> blankLaneSampleIds) {
        ArrayLongList IDs = new ArrayLongList();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (columnAnnotation.getGroupIndex() == groupIndex) {
                long laneSampleId = columnAnnotation.getLaneSampleId();
                if(!blankLaneSampleIds.contains(laneSampleId)){
                    IDs.add(laneSampleId);
                }
            }
        }
        return IDs;
    }

    /**
     * Returns distinct group indexes in order of first appearance: annotations with groups 2, 0, 2
     * give 2, 0.
     */
    protected ArrayLongList getGroupIndexes(List<ColumnAnnotation> columnAnnotations) {
        ArrayLongList indexes = new ArrayLongList();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (!indexes.contains(columnAnnotation.getGroupIndex())) {
                indexes.add(columnAnnotation.getGroupIndex());
            }
        }
        return indexes;
    }

    /**
     * Ignores type and groupIndex, so every group normalizes the same rows: those of the listed
     * annotation classes plus the miRNA second endogenous set, merged and sorted.
     */
    protected ArrayLongList getRowIDs(List<RowAnnotation> rowAnnotations,  NormalizationType type, long groupIndex) {
        return mergeIDs(BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Endogenous", "Housekeeping", "Invariant", "Ligation", "SpikeIn"),getIDs(addSecondSetForMiRna()));
    }

    /**
     * Returns an empty list here; normalizeSetByParameter reads the result only for multiplexed
     * 3.2 experiments under positive normalization.
     */
    public List<ArrayLongList> getPositiveRecordIDs(NormalizationParameter parameter, List<RowAnnotation> rowAnnotations, MatrixFloat matrix, ArrayLongList sampleIDs, ArrayLongList groupElementIDs) {
        return new LinkedList<>();
    }
}
