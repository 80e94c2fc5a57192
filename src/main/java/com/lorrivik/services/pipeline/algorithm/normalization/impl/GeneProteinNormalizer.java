/*
 * Normalizes a sample-by-feature matrix in two feature groups: group 0 holds the protein classes
 * and group 1 the gene classes Endogenous and Housekeeping. Positive normalization takes the
 * single positive parameter and applies it to every non-blank column over both groups' rows
 * together. Content normalization visits group 0 and then group 1. For each enabled group it
 * either applies user-defined ratios or delegates to normalizeSetByParameter, restricted to that
 * group's rows. Per-column factors and flags are collected into combined arrays and into separate
 * protein and gene arrays.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizedDataResult;
import com.lorrivik.services.util.ArrayUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.primitives.collection.LongCollection;
import org.joda.primitives.list.impl.ArrayLongList;

public class GeneProteinNormalizer extends BaseNormalizer {

	public GeneProteinNormalizer(Experiment experiment) {
		super(experiment);
	}

	@Override
	protected ArrayLongList getGroupIndexes(List<ColumnAnnotation> columnAnnotations) {
		// The column annotations are ignored, so there are always exactly two groups, and content
		// normalization visits them in the order 0 then 1.
		return new ArrayLongList(new long[] { 0L, 1L });
	}

	@Override
	protected ArrayLongList getRowIDs(List<RowAnnotation> rowAnnotations, NormalizationType type, long groupIndex) {
		// For POSITIVE the group index is ignored and all five classes are returned together. For
		// any other type, group 0 gives the protein classes and every other index gives the gene
		// classes.
		if (NormalizationType.POSITIVE == type) {
			return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Endogenous", "Housekeeping", "Protein",
					"Protein_CELL_NORM", "Protein_NEG");
		} else {
			if (groupIndex == 0L) {
				return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Protein", "Protein_CELL_NORM",
						"Protein_NEG");
			} else {
				return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Endogenous", "Housekeeping");
			}
		}
	}

	@Override
	public NormalizedDataResult doPositiveNormalization(NormalizationParams params) {
		float[][] normalizedData = params.getNormalizedData();
		int normalizedDataSize = params.getNormalizedDataSize();
		boolean[] flags = new boolean[normalizedDataSize];
		boolean[] excludedFlags = new boolean[normalizedDataSize];
		float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);

		Map<Long, NormalizationParameter> positiveMap = params.getPositiveMap();
		// Only the first key produced by the map's iterator is used, so the map is expected to
		// hold one entry. An empty map makes next() throw NoSuchElementException.
		Long key = positiveMap.keySet().iterator().next();
		NormalizationParameter normalizationParameter = positiveMap.get(key);
		if (normalizationParameter.isEnabled()){
			NormalizedDataResult normalizedDataResult =
					normalizeDataPositive(params.getRowAnnotations(), normalizationParameter, normalizedData, params.getBlankLaneIDs(),
							params.getSampleIDs(), params.getFeatureIDs());
			normalizedData = normalizedDataResult.getData();

			for (int i = 0; i < normalizedDataResult.getFactors().length; i++){
				// A zero factor marks a column the delegate did not compute, such as a blank lane,
				// so that column keeps its initialized factor and false flags.
				if (normalizedDataResult.getFactors()[i] != 0){
					factors[i] = normalizedDataResult.getFactors()[i];
					flags[i] =  normalizedDataResult.getFlags()[i];
					excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
				}
			}
		}

		return new NormalizedDataResult(normalizedData, factors, flags, excludedFlags);
	}

	@Override
	public NormalizedDataResult doContentNormalization(NormalizationParams params) {
		ArrayLongList groupIndexes = getGroupIndexes(params.getColumnAnnotations());

		float[][] normalizedData = params.getNormalizedData();
		int normalizedDataSize = params.getNormalizedDataSize();
		boolean[] flags = new boolean[normalizedDataSize];
		boolean[] gxFlags = new boolean[normalizedDataSize];
		boolean[] proteinFlags = new boolean[normalizedDataSize];
		boolean[] excludedFlags = new boolean[normalizedDataSize];

		float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);
		float[] gxFactors = ArrayUtil.initFactorsArray(normalizedDataSize);
		float[] proteinFactors = ArrayUtil.initFactorsArray(normalizedDataSize);

		for (long groupIndex : groupIndexes) {
			ArrayLongList groupElementIDs = getGroupElementIDs(groupIndex, params.getColumnAnnotations(),
					params.getBlankLaneIDs());
			ArrayLongList rowIDs = getRowIDs(params.getRowAnnotations(), NormalizationType.CONTENT, groupIndex);
			// A group with no parameter in the content map gets null here and is skipped by the
			// check below, leaving its columns at their initialized values.
			NormalizationParameter normalizationParameter = params.getContentMap().get(groupIndex);
			List<ArrayLongList> positiveRecordIDs = getPositiveRecordIDs(normalizationParameter, params.getRowAnnotations(),
					params.getMatrix(), params.getSampleIDs(), groupElementIDs);
			if (normalizationParameter != null && normalizationParameter.isEnabled()) {

				List<NormalizationFactor> userDefinedFactors = normalizationParameter.getUserDefinedFactors();
				if (userDefinedFactors != null && !userDefinedFactors.isEmpty()) {
					for (long sampleID : groupElementIDs) {
						// Each group element ID must appear in the full sample ID list, because an
						// indexOf result of -1 would index outside the arrays.
						int colIndex = params.getSampleIDs().indexOf(sampleID);
						float factorValue = calculateUserDefinedFactor(userDefinedFactors, colIndex);
						factors[colIndex] = factorValue;
						// flags are recalculated from the normalization range even when user defined factors exist
						Float normRangeMin = normalizationParameter.getNormRangeMin() != null ? normalizationParameter.getNormRangeMin().floatValue() : Float.MIN_VALUE;
						Float normRangeMax = normalizationParameter.getNormRangeMax() != null ? normalizationParameter.getNormRangeMax().floatValue() : Float.MAX_VALUE;
						// For example, with a range of 0.3 to 3, a factor of 0.5 is not flagged
						// and a factor of 4 is flagged.
						flags[colIndex] = (factorValue < normRangeMin) || (factorValue > normRangeMax);
						// Each group also records its user-defined factor and flag in its own
						// arrays, besides the shared factors and flags.
						if (groupIndex == 0L) {
							proteinFlags[colIndex] = (factorValue < normRangeMin) || (factorValue > normRangeMax);
							proteinFactors[colIndex] = factorValue;
						} else {
							gxFlags[colIndex] = (factorValue < normRangeMin) || (factorValue > normRangeMax);
							gxFactors[colIndex] = factorValue;
						}
						if (flags[colIndex] && normalizationParameter.isRemoveNotInRangeFlag()) {
							// In this branch excludedFlags is only ever set to true; the else
							// branch below copies the delegate's value, which can clear it.
							excludedFlags[colIndex] = true;
						}
						for (long rowID : rowIDs) {
							int rowIndex = params.getFeatureIDs().indexOf(rowID);
							// Only the rows of the current group are scaled, so protein and gene
							// rows in the same column can receive different factors.
							normalizedData[rowIndex][colIndex] *= factorValue;
						}
					}
				} else {
					NormalizedDataResult normalizedDataResult = normalizeSetByParameter(normalizationParameter, positiveRecordIDs, params.getSampleIDs(),
							params.getFeatureIDs(), normalizedData, groupElementIDs, rowIDs);
					normalizedData = normalizedDataResult.getData();
					for (int i = 0; i < normalizedDataResult.getFactors().length; i++){
						float[] factorValues = normalizedDataResult.getFactors();
						if (factorValues[i] != 0){
							factors[i] = factorValues[i];
							flags[i] =  normalizedDataResult.getFlags()[i];
							if (groupIndex == 0L) {
								proteinFactors[i] = factorValues[i];
								proteinFlags[i] = normalizedDataResult.getFlags()[i];
							} else {
								gxFactors[i] = factorValues[i];
								gxFlags[i] = normalizedDataResult.getFlags()[i];
							}
							excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
						}
					}
				}
			}
		}
		// The combined factors are passed first, followed by the gene and protein factors.
		return new NormalizedDataResult(normalizedData, factors, gxFactors, proteinFactors, flags, gxFlags, proteinFlags, excludedFlags);
	}

	private NormalizedDataResult normalizeDataPositive(List<RowAnnotation> rowAnnotations,
														NormalizationParameter normalizationParameter, float[][] normalizedData,
														ArrayLongList blankLaneSampleIDs, ArrayLongList allColumnIDs, ArrayLongList allRowIDs) {
		ArrayLongList filteredColumnIDs = new ArrayLongList(allColumnIDs);
		filteredColumnIDs.removeAll((LongCollection) blankLaneSampleIDs);

		ArrayLongList filteredRowIDs = getRowIDs(rowAnnotations, NormalizationType.POSITIVE, -1);
		// Passing null for positive record IDs makes normalizeSetByParameter work from the
		// filtered row set alone; the -1 group index above has no effect for POSITIVE.
		return normalizeSetByParameter(normalizationParameter, null, allColumnIDs, allRowIDs, normalizedData, filteredColumnIDs,
				filteredRowIDs);
	}

	private float calculateUserDefinedFactor(List<NormalizationFactor> userDefinedFactors, int columnIndex) {
		// The smallest factor is taken by NormalizationFactor's natural ordering. The list is
		// indexed by column position in the full sample list, so it needs one entry per sample
		// column in that order.
		NormalizationFactor min = Collections.min(userDefinedFactors);
		NormalizationFactor current = userDefinedFactors.get(columnIndex);
		// The result is min divided by the current value, so the smallest factor maps to 1 and the
		// others fall below 1. For example, min 2.0 and current 4.0 give 0.5.
		return (float) (min.getFactorValue() / current.getFactorValue());
	}

	@Override
	protected ArrayLongList getGroupElementIDs(long groupIndex, List<ColumnAnnotation> columnAnnotations, List<Long> blankLaneSampleIds) {
		// groupIndex is not used, so both groups share the same columns: every non-blank lane
		// sample, in annotation order.
		ArrayLongList IDs = new ArrayLongList();
		for (ColumnAnnotation columnAnnotation : columnAnnotations) {
			long laneSampleId = columnAnnotation.getLaneSampleId();
			if (!blankLaneSampleIds.contains(laneSampleId)) {
				IDs.add(laneSampleId);
			}
		}
		return IDs;
	}

}
