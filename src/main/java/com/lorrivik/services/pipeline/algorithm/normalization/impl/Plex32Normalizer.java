/*
 * Applies a single content normalization parameter to all non-blank sample columns. Its reference
 * rows are the Endogenous, Housekeeping and Invariant features merged with the IDs from
 * addSecondSetForMiRna. It also overrides positive record selection. For each selected sample, it
 * ranks that sample's "positive" rows and keeps either all of them or the first three, depending
 * on the housekeeping option.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.pipeline.algorithm.IndexContainer;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizedDataResult;
import com.lorrivik.services.util.ArrayUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.primitives.collection.LongCollection;
import org.joda.primitives.list.impl.ArrayLongList;

public class Plex32Normalizer extends BaseNormalizer {

	public Plex32Normalizer(Experiment experiment) {
		super(experiment);
	}

	@Override
	public NormalizedDataResult doContentNormalization(NormalizationParams params) {
		float[][] normalizedData = params.getNormalizedData();
		int normalizedDataSize = params.getNormalizedDataSize();
		boolean[] flags = new boolean[normalizedDataSize];
		boolean[] excludedFlags = new boolean[normalizedDataSize];

		float[] factors = ArrayUtil.initFactorsArray(normalizedDataSize);

		Map<Long, NormalizationParameter> contentMap = params.getContentMap();
		// As in content normalization elsewhere, only the iterator's first key is used, so the map
		// should hold exactly one entry. An empty map throws NoSuchElementException.
		Long key = contentMap.keySet().iterator().next();
		NormalizationParameter normalizationParameter = contentMap.get(key);
		if (normalizationParameter.isEnabled()) {
			NormalizedDataResult normalizedDataResult = normalizeDataForGinsuHK(
				params.getRowAnnotations(),
				normalizationParameter,
				normalizedData,
				params.getBlankLaneIDs(),
				params.getSampleIDs(),
				params.getFeatureIDs()
			);
			normalizedData = normalizedDataResult.getData();

			for (int i = 0; i < normalizedDataResult.getFactors().length; i++) {
				// Zero factors come back for columns that were left out, such as blank lanes, and
				// those columns keep their initialized factor and false flags.
				if (normalizedDataResult.getFactors()[i] != 0) {
					factors[i] = normalizedDataResult.getFactors()[i];
					flags[i] =  normalizedDataResult.getFlags()[i];
					excludedFlags[i] = normalizedDataResult.getExcludedFlags()[i];
				}
			}
		}
		return new NormalizedDataResult(normalizedData, factors, flags, excludedFlags);
	}

	private NormalizedDataResult normalizeDataForGinsuHK (List<RowAnnotation> rowAnnotations,
														  NormalizationParameter normalizationParameter, float[][] normalizedData,
														  ArrayLongList blankLaneSampleIDs, ArrayLongList allColumnIDs, ArrayLongList allRowIDs) {
		ArrayLongList filteredColumnIDs = new ArrayLongList(allColumnIDs);
		filteredColumnIDs.removeAll((LongCollection) blankLaneSampleIDs);

		ArrayLongList filteredRowIDs = mergeIDs(BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Endogenous",
				"Housekeeping", "Invariant"), getIDs(addSecondSetForMiRna()));

		// A null positive record list means that only the merged reference rows drive the factors.
		return normalizeSetByParameter(normalizationParameter, null, allColumnIDs, allRowIDs, normalizedData, filteredColumnIDs,
				filteredRowIDs);
	}

	@Override
	public List<ArrayLongList> getPositiveRecordIDs(NormalizationParameter parameter,
													List<RowAnnotation> rowAnnotations, MatrixFloat matrix, ArrayLongList sampleIDs,
													ArrayLongList groupElementIDs) {
		// Only the housekeeping option is read from the parameter, so a null parameter fails at
		// this call.
		return getAllIDsForPlex32(rowAnnotations, matrix, parameter.getHousekeepingGenesOption(), sampleIDs, groupElementIDs);
	}

	private List<ArrayLongList> getAllIDsForPlex32(List<RowAnnotation> rowAnnotations, MatrixFloat matrix,
												   NormalizationParameter.HousekeepingGenesOption type, ArrayLongList allSampleIDs,
												   ArrayLongList selectedSampleIDs) {
		List<ArrayLongList> result = new LinkedList<>();
		// The result holds one ID list per selected sample, in the order of selectedSampleIDs.
		for (long selectedSampleID : selectedSampleIDs) {
			int index = allSampleIDs.indexOf(selectedSampleID);
			// The slice is that sample's column, and its entries are read by row position, so the
			// matrix rows must line up one-to-one with rowAnnotations.
			float[] primitiveSlice = matrix.getPrimitiveColumnSlice(index);
			result.add(getIDsForPlex32(rowAnnotations, primitiveSlice, type));
		}
		return result;
	}

	private ArrayLongList getIDsForPlex32(List<RowAnnotation> rowAnnotations, float[] matrix,
										  NormalizationParameter.HousekeepingGenesOption type) {
		ArrayLongList ids = new ArrayLongList();
		List<IndexContainer> indexContainers = new LinkedList<>();
		for (int i = 0; i < rowAnnotations.size(); i++) {
			RowAnnotation rowAnnotation = rowAnnotations.get(i);
			// Class names are matched without regard to case, so "Positive" and "POSITIVE" are
			// also taken.
			if (rowAnnotation.getClassName().equalsIgnoreCase("positive")) {
				indexContainers.add(new IndexContainer(matrix[i], rowAnnotation.getPrimaryId()));
			}
		}
		// The ranking follows IndexContainer's natural ordering of the value and ID pairs built
		// above.
		Collections.sort(indexContainers);
		if (type == NormalizationParameter.HousekeepingGenesOption.All) {
			for (IndexContainer indexContainer : indexContainers) {
				ids.add(indexContainer.getId());
			}
		} else {
			// only the first three positive controls after sorting
			for (int i = 0; i < 3; i++) {
				// This branch expects at least three positive rows; with fewer, get(i) throws
				// IndexOutOfBoundsException.
				ids.add(indexContainers.get(i).getId());
			}
		}
		// The chosen IDs are re-sorted numerically, so callers see them in ID order rather than in
		// rank order.
		Collections.sort(ids);
		return ids;
	}

}
