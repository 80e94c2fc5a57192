/*
 * Normalizes with two fixed groups, 0 and 1, each spanning every non-blank column and each
 * normalizing its own indexed set of annotation classes through the inherited
 * normalizeSetByParameter. Group 0 runs first, and group 1 works on the data that group 0 returns.
 * The entry points keep group 0's results as gx arrays and group 1's as mirna arrays, alongside
 * the merged per-column factors and flags, and return all of them together.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizedDataResult;
import com.lorrivik.services.util.ArrayUtil;

import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class ComplexNormalizer extends BaseNormalizer {

    public ComplexNormalizer(Experiment experiment) {
        super(experiment);
    }


    @Override
    protected ArrayLongList getGroupIndexes(List<ColumnAnnotation> columnAnnotations) {
        // Always returns groups 0 and 1, whatever the column annotations hold; each index is then
        // looked up in the parameter maps.
        return new ArrayLongList(new long[]{0, 1});
    }

    @Override
    protected ArrayLongList getGroupElementIDs(long groupIndex, List<ColumnAnnotation> columnAnnotations, List<Long> blankLaneSampleIds) {
        ArrayLongList IDs = new ArrayLongList();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                long laneSampleId = columnAnnotation.getLaneSampleId();
                if(!blankLaneSampleIds.contains(laneSampleId)){
                    IDs.add(laneSampleId);
                }
        }
        return IDs;
    }

    @Override
    protected ArrayLongList getRowIDs(List<RowAnnotation> rowAnnotations, NormalizationType type, long groupIndex) {
        // The addition runs before the string concatenation, so group 0 selects Endogenous1,
        // Housekeeping1 and Invariant1, and group 1 selects the names ending in 2.
        String index = groupIndex+1+"";
        return getFeatureIDsByClassNameAndIndex(rowAnnotations, "Endogenous"+index, "Housekeeping"+index, "Invariant"+index);
    }

    /**
     * Returns the primary IDs of annotations whose class name matches one of classNames ignoring
     * case, in annotation order and unsorted, unlike the base row selection.
     */
    private ArrayLongList getFeatureIDsByClassNameAndIndex(List<RowAnnotation> rowAnnotations, String... classNames){
        ArrayLongList IDs = new ArrayLongList();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String name = rowAnnotation.getClassName();
            for (String className : classNames) {
                if(className.equalsIgnoreCase(name)){
                    IDs.add(rowAnnotation.getPrimaryId());
                }
            }
        }
        return IDs;
    }

    @Override
    public NormalizedDataResult doPositiveNormalization(NormalizationParams params) {
        ArrayLongList groupIndexes = getGroupIndexes(params.getColumnAnnotations());
        float[][] normalizedData = params.getNormalizedData();
        int normalizedDataSize = params.getNormalizedDataSize();
        boolean[] flags = new boolean[normalizedDataSize];
        // The gx arrays hold group 0's results and the mirna arrays group 1's; the combined arrays
        // hold whichever group last gave a column a non-zero factor, which is group 1 where both
        // did.
        boolean[] gxFlags = new boolean[normalizedDataSize];
        boolean[] mirnaFlags = new boolean[normalizedDataSize];
        boolean[] excludedFlags = new boolean[normalizedDataSize];
        float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);
        float[] gxFactors = ArrayUtil.initFactorsArray(normalizedDataSize);
        float[] mirnaFactors = ArrayUtil.initFactorsArray(normalizedDataSize);

        for (Long groupIndex : groupIndexes) {
            ArrayLongList groupElementIDs = getGroupElementIDs(groupIndex, params.getColumnAnnotations(), params.getBlankLaneIDs());
            ArrayLongList rowIDs = getRowIDs(params.getRowAnnotations(), NormalizationType.POSITIVE, groupIndex);
            NormalizationParameter normalizationParameter = params.getPositiveMap().get(groupIndex);
            List<ArrayLongList> positiveRecordIDs = getPositiveRecordIDs(normalizationParameter, params.getRowAnnotations(), params.getMatrix(), params.getSampleIDs(), groupElementIDs);

            // A missing or disabled parameter leaves that group's gx or mirna arrays unchanged.
            if (normalizationParameter != null && normalizationParameter.isEnabled()) {
                NormalizedDataResult normalizedDataResult = normalizeSetByParameter(normalizationParameter, positiveRecordIDs, params.getSampleIDs(), params.getFeatureIDs(), normalizedData, groupElementIDs, rowIDs);
                normalizedData = normalizedDataResult.getData();
                //correct only if the factor is not null. There are null factors for skipped groups.
                for (int i = 0; i < normalizedDataResult.getFactors().length; i++) {
                    if (normalizedDataResult.getFactors()[i] != 0 && normalizedDataResult.getFactors()[i] !=0 ) {
                        factors[i] = normalizedDataResult.getFactors()[i];
                        flags[i] = normalizedDataResult.getFlags()[i];
                        // Routes results by group: index 0 goes into the gx arrays, any other
                        // index into the mirna arrays.
                        if(groupIndex == 0){
                            gxFactors[i] = normalizedDataResult.getFactors()[i];
                            gxFlags[i] = normalizedDataResult.getFlags()[i];
                        }else{
                            mirnaFactors[i] = normalizedDataResult.getFactors()[i];
                            mirnaFlags[i] = normalizedDataResult.getFlags()[i];
                        }
                        // Exclusion is not split by group; group 1 overwrites group 0's value for
                        // any column where both produced a factor.
                        excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
                    }
                }
            }

        }
        // Argument order: data; the combined, mirna and gx factors; then the combined, mirna and
        // gx flags; then the exclusions.
        return new NormalizedDataResult(normalizedData, factors, mirnaFactors, gxFactors, flags, mirnaFlags, gxFlags, excludedFlags);
    }


    @Override
    public NormalizedDataResult doContentNormalization(NormalizationParams params) {
        // Same as doPositiveNormalization apart from using the content map and
        // NormalizationType.CONTENT.
        ArrayLongList groupIndexes = getGroupIndexes(params.getColumnAnnotations());
        float[][] normalizedData = params.getNormalizedData();
        int normalizedDataSize = params.getNormalizedDataSize();
        boolean[] flags = new boolean[normalizedDataSize];
        boolean[] gxFlags = new boolean[normalizedDataSize];
        boolean[] mirnaFlags = new boolean[normalizedDataSize];
        boolean[] excludedFlags = new boolean[normalizedDataSize];
        float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);
        float[] gxFactors = ArrayUtil.initFactorsArray(normalizedDataSize);
        float[] mirnaFactors = ArrayUtil.initFactorsArray(normalizedDataSize);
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
                    if (normalizedDataResult.getFactors()[i] != 0 && normalizedDataResult.getFactors()[i] !=0) {
                        factors[i] = normalizedDataResult.getFactors()[i];
                        flags[i] = normalizedDataResult.getFlags()[i];
                        if(groupIndex == 0){
                            gxFactors[i] = normalizedDataResult.getFactors()[i];
                            gxFlags[i] = normalizedDataResult.getFlags()[i];
                        }else{
                            mirnaFactors[i] = normalizedDataResult.getFactors()[i];
                            mirnaFlags[i] = normalizedDataResult.getFlags()[i];
                        }
                        excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
                    }
                }
            }
        }

        return new NormalizedDataResult(normalizedData, factors, mirnaFactors, gxFactors, flags, mirnaFlags, gxFlags, excludedFlags);
    }
}
