/*
 * Merges two containers of annotation entities, rows or columns as chosen by type, into a new
 * IdentityDataContainer. Each entity of first is paired with its first matching entity of second.
 * The entityMerger merges the pair, and when the matcher calls it significant the merged entity is
 * kept and recorded in a TreeMap from its primary id to its source positions i and j. Unmatched
 * entities of either side are kept only if significant, and the result is ordered by primary id.
 * The map is registered with parameters as the row or column map before any entry is added.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataContainerMerger implements Mergeable<DataContainer<AnnotationEntity>, MergingParameters> {

	private final Matchable<AnnotationEntity> matcher;
	private final Mergeable<AnnotationEntity, MergingParameters> entityMerger;

	private final DataContainerType type;

	public DataContainerMerger(Matchable<AnnotationEntity> matcher,
							   Mergeable<AnnotationEntity, MergingParameters> entityMerger, DataContainerType type) {
		this.matcher = matcher;
		this.entityMerger = entityMerger;
		this.type = type;
	}

	@Override
	public DataContainer<AnnotationEntity> merge(DataContainer<AnnotationEntity> first,
												 DataContainer<AnnotationEntity> second, MergingParameters parameters) {
		List<AnnotationEntity> firstAnnotations = first.getEntities();
		List<AnnotationEntity> secondAnnotations = second.getEntities();
		// A TreeMap hands out its keys in ascending id order, so later passes over this map visit
		// common ids in a fixed, repeatable order.
		Map<Long, MergingIndexer> commonIDMap = new TreeMap<>();
		if (this.type == DataContainerType.ROW) {
			parameters.setCommonRowPrimaryIDMap(commonIDMap);
		} else {
			parameters.setCommonColumnPrimaryIDMap(commonIDMap);
		}
		DataContainer<AnnotationEntity> container = new IdentityDataContainer();
		List<AnnotationEntity> mergedAnnotationEntities = new ArrayList<>();

		for (int i = 0; i < firstAnnotations.size(); i++) {
			AnnotationEntity firstAnnotationEntity = firstAnnotations.get(i);
			boolean wasMatched = false;
			for (int j = 0; j < secondAnnotations.size(); j++) {
				AnnotationEntity secondAnnotationEntity = secondAnnotations.get(j);
				boolean isItemMatched = matcher.isMatched(firstAnnotationEntity, secondAnnotationEntity);
				if (isItemMatched) {
					AnnotationEntity mergedAnnotationEntity = entityMerger.merge(firstAnnotationEntity,
							secondAnnotationEntity, parameters);
					Long identifier = mergedAnnotationEntity.getPrimaryId();
					boolean significant = matcher.isSignificant(firstAnnotationEntity, secondAnnotationEntity);
					if (significant) {
						// If a later pair's merged entity has the same primary id, it overwrites
						// the earlier indexer, while both merged entities stay in the list.
						commonIDMap.put(identifier, new DefaultMergingIndexer(i, j, true));
						mergedAnnotationEntities.add(mergedAnnotationEntity);
					}
					// This is set even when the pair is not significant, so neither source entity
					// of a dropped pair is kept on its own.
					wasMatched = true;
					break;
				}
			}
			if (!wasMatched) {
				boolean isSignificant = matcher.isSignificant(firstAnnotationEntity);
				if (isSignificant) {
					mergedAnnotationEntities.add(firstAnnotationEntity);
				}
			}
		}

		// Example: first [A] and second [X, Y], with both matching A in either argument order. The
		// first pass pairs A only with X because of the break. Here Y is skipped because it
		// matches A, so Y appears nowhere in the result.
		for (AnnotationEntity secondAnnotationEntity : secondAnnotations) {
			boolean wasMatched = false;
			for (AnnotationEntity firstAnnotationEntity : firstAnnotations) {
				if (matcher.isMatched(secondAnnotationEntity, firstAnnotationEntity)) {
					wasMatched = true;
					break;
				}
			}
			if (!wasMatched) {
				boolean isSignificant = matcher.isSignificant(secondAnnotationEntity);
				if (isSignificant) {
					mergedAnnotationEntities.add(secondAnnotationEntity);
				}
			}
		}

		// sort merged annotations by primary id
		Collections.sort(mergedAnnotationEntities, new Comparator<AnnotationEntity>() {
			@Override
			public int compare(AnnotationEntity o1, AnnotationEntity o2) {
				// Comparing with < and > avoids the int overflow that subtracting large ids could
				// cause. A null primary id throws NullPointerException on unboxing.
				// Collections.sort is stable, so equal ids keep first-pass-before-second-pass
				// order.
				long firstID = o1.getPrimaryId();
				long secondID = o2.getPrimaryId();
				if (firstID < secondID) {
					return -1;
				} else if (firstID > secondID) {
					return 1;
				}
				return 0;
			}

		});


		for (AnnotationEntity mergedAnnotationEntity : mergedAnnotationEntities) {
			container.addEntity(mergedAnnotationEntity);
		}


		return container;
	}

}
