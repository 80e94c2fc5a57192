/*
 * Merges two entity containers (the rows or columns of a data cube) into a new container sorted by
 * primary ID. Each first entity is paired with the first second entity the matcher accepts.
 * Significant pairs are merged by the entity merger and recorded in an ID map held by the merging
 * parameters; insignificant pairs are dropped. Entities left unmatched on either side are kept
 * only when the matcher finds them significant on their own. The recorded pair indexes are what
 * later matrix merging uses to locate cells in both inputs.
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

/**
 * Merging algorithm of container of entities.
 * While merging more reliable will be marked all matched entities which are marked as significant.
 * All entities marked as insignificant will exclude from resulted merge container.
 *
 */
public class DataContainerMerger implements Mergeable<DataContainer<AnnotationEntity>, MergingParameters> {

    /**
     * Decides both whether two entities form a pair and whether a pair, or a single entity, is
     * kept.
     */
    private final Matchable<AnnotationEntity> matcher;
    private final Mergeable<AnnotationEntity, MergingParameters> entityMerger;
    private final DataContainerType type;

    public DataContainerMerger(Matchable<AnnotationEntity> matcher,
                               Mergeable<AnnotationEntity, MergingParameters> entityMerger,
                               DataContainerType type) {
        this.matcher = matcher;
        this.entityMerger = entityMerger;
        this.type = type;
    }

    @Override
    public DataContainer<AnnotationEntity> merge(DataContainer<AnnotationEntity> first, DataContainer<AnnotationEntity> second, MergingParameters parameters) {
        List<AnnotationEntity> firstAnnotations = first.getEntities();
        List<AnnotationEntity> secondAnnotations = second.getEntities();

        // Keyed by the merged entity's primary ID, valued by the pair's positions in the two input
        // lists; being a TreeMap, it iterates in ascending ID order.
        Map<Long, MergingIndexer> commonIDMap = new TreeMap<Long, MergingIndexer>();
        // ROW fills the row map in the parameters; any other type fills the column map.
        if (type == DataContainerType.ROW) {
            parameters.setCommonRowPrimaryIDMap(commonIDMap);
        } else {
            parameters.setCommonColumnPrimaryIDMap(commonIDMap);
        }

        DataContainer<AnnotationEntity> merged = new IdentityDataContainer();

        List<AnnotationEntity> mergedAnnotationEntities = new ArrayList<AnnotationEntity>();
        for (int i = 0; i < firstAnnotations.size(); i++) {
            AnnotationEntity firstAnnotationEntity = firstAnnotations.get(i);
            boolean wasMatched = false;
            // Only the first matching second entity is used for each first entity; the break ends
            // the search there.
            for (int j = 0; j < secondAnnotations.size(); j++) {
                AnnotationEntity secondAnnotationEntity = secondAnnotations.get(j);
                if (matcher.isMatched(firstAnnotationEntity, secondAnnotationEntity)) {
                    AnnotationEntity mergedAnnotationEntity = entityMerger.merge(firstAnnotationEntity, secondAnnotationEntity, parameters);
                    Long identifier = mergedAnnotationEntity.getPrimaryId();

                    // A pair judged insignificant still counts as matched, so it vanishes from the
                    // result: neither the merged entity nor either input entity is kept, and no
                    // ID-map entry is made.
                    boolean significant = matcher.isSignificant(firstAnnotationEntity, secondAnnotationEntity);
                    if (significant) {
                        // i and j are the pair's positions in the two input lists, later used as
                        // row or column indexes into the two matrices.
                        commonIDMap.put(identifier, new DefaultMergingIndexer(i, j, true));
                        mergedAnnotationEntities.add(mergedAnnotationEntity);
                    }
                    wasMatched = true;
                    break;
                }
            }
            if (!wasMatched) {
                if (matcher.isSignificant(firstAnnotationEntity)) {
                    mergedAnnotationEntities.add(firstAnnotationEntity);
                }
            }
        }
        // A second entity that the matcher pairs with any first entity (arguments reversed) is
        // left out here, whichever first entity its pairing was resolved with; only unmatched,
        // significant ones are added.
        for (AnnotationEntity secondAnnotationEntity : secondAnnotations) {
            boolean wasMatched = false;
            for (AnnotationEntity firstAnnotationEntity : firstAnnotations) {
                if (matcher.isMatched(secondAnnotationEntity, firstAnnotationEntity)) {
                    wasMatched = true;
                    break;
                }
            }
            if (!wasMatched) {
                if (matcher.isSignificant(secondAnnotationEntity)) {
                    mergedAnnotationEntities.add(secondAnnotationEntity);
                }
            }
        }
        // Sorts ascending by primary ID, so the result order can differ from both inputs and from
        // insertion order.
        Collections.sort(mergedAnnotationEntities, new Comparator<AnnotationEntity>() {
            @Override
            public int compare(AnnotationEntity o1, AnnotationEntity o2) {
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
            merged.addEntity(mergedAnnotationEntity);
        }
        return merged;
    }
}
