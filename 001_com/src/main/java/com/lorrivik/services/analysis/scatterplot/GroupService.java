/*
 * Splits the rows of a data cube into named groups of row primary ids for a scatter plot, with one
 * grouping for each GroupType. getGroupDescriptionMap builds every grouping through getGeneGroups,
 * which picks a builder by type. The code-class, annotation and normalization-reference builders
 * collect ids under a group name with fillMap. getGeneGroupListFromMap then turns that map into a
 * sorted list, naming the null group "NA". Every other type gives one empty group per dictionary
 * item. The service keeps no state between calls.
 */
package com.lorrivik.services.analysis.scatterplot;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDescription;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.services.util.ProbeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.impl.ArrayLongList;

public class GroupService {

    public GroupService() {
    }

    /**
     * Every grouping is computed eagerly, so the map has one entry per GroupType value even if the
     * caller uses only one.
     */
    public Map<GroupType, List<GroupDescription>> getGroupDescriptionMap(DataCube dataCube,
                                                                         Experiment experiment,
                                                                         LineLabelType lineLabelType,
                                                                         List<DictionaryItem> dictionaryItems) {
        Map<GroupType, List<GroupDescription>> groupDescriptionMap = new HashMap<>();
        for (GroupType groupingType : GroupType.values())
            groupDescriptionMap.put(groupingType, getGeneGroups(dataCube, experiment, dictionaryItems,
                    lineLabelType, groupingType));
        return groupDescriptionMap;
    }

    public List<GroupDescription> getGeneGroups(DataCube dataCube, Experiment experiment,
                                                List<DictionaryItem> dictionaryItems,
                                                LineLabelType lineLabelType, GroupType groupingType) {
        // Types not matched by a case fall to the default, which builds empty groups from the
        // dictionary items.
        switch (groupingType) {
            case CODE_CLASS:
                return getCodeClassGeneGroups(dataCube);
            case GENE_ANNOTATION:
                return getGeneAnnotationGroups(dataCube, experiment);
            case NORMALIZATION_REFERENCE:
                return getNormalizationReferenceGroups(dataCube);
            default:
                return getNoneGroups(dictionaryItems, lineLabelType);
        }
    }

    /**
     * Groups rows by code class name: rows with class names A, B, A and primary ids 1, 2, 3 give
     * A→[1, 3] and B→[2].
     */
    private List<GroupDescription> getCodeClassGeneGroups(DataCube dataCube) {
        final DataContainer rowsInfo = dataCube.getRowsInfo();
        final List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();

        Map<String, ArrayLongList> groupsMap = new HashMap<>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String key = rowAnnotation.getClassName();
            long id = rowAnnotation.getPrimaryId();
            fillMap(groupsMap, key, id);
        }
        return getGeneGroupListFromMap(groupsMap);
    }

    private List<GroupDescription> getGeneAnnotationGroups(DataCube dataCube, Experiment experiment) {
        final DataContainer rowsInfo = dataCube.getRowsInfo();
        Map<String, ArrayLongList> groupsMap = new HashMap<>();
        // Merged or cross-RLF experiments take the annotation from each probe's codeset records
        // rather than from the row annotations.
        if (experiment.isMerged() || experiment.isCrossRLF()) {
            final DataColumn probeIdColumn1 = rowsInfo.getColumn("probeId");
            // A "probeId" column is used when present; otherwise the row id column is used.
            // Positions in probeIds line up with row entities, which the lookup below relies on.
            List<Long> probeIds = probeIdColumn1 != null ? probeIdColumn1.getData() : rowsInfo.getIdColumn();
            final List<Probe> probes = ProbeUtil.findProbesByIDs(probeIds);
            for (Probe probe : probes) {
                for (CodesetRecord codesetRecord : probe.getRecords()) {
                    // Only records whose codeset is in the experiment's codeset list or merged
                    // codeset list count. A probe with several matching records adds its row id
                    // once per record, possibly to different groups.
                    if (experiment.getCodeset().contains(codesetRecord.getCodeset()) ||
                            experiment.getMergedCodesets().contains(codesetRecord.getCodeset())) {
                        String key = codesetRecord.getAnnotation();
                        // Blank or whitespace-only annotations become null, so those rows join the
                        // group later named "NA".
                        if (key != null) {
                            key = key.trim();
                            if (key.isEmpty()) {
                                key = null;
                            }
                        }
                        // indexOf gives the first row whose id equals the probe id, and that row's
                        // primary id is the one grouped.
                        AnnotationEntity rowAnnotation = rowsInfo.getEntity(probeIds.indexOf(probe.getId()));
                        long id = rowAnnotation.getPrimaryId();
                        fillMap(groupsMap, key, id);
                    }
                }
            }
        } else {
            // Other experiments group by the row annotation text, trimmed the same way.
            final List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                String key = rowAnnotation.getAnnotation();
                if (key != null) {
                    key = key.trim();
                    if (key.isEmpty()) {
                        key = null;
                    }
                }
                long id = rowAnnotation.getPrimaryId();
                fillMap(groupsMap, key, id);
            }
        }
        return getGeneGroupListFromMap(groupsMap);
    }

    /**
     * The key is "true" or "false", so this grouping has at most two groups.
     */
    private List<GroupDescription> getNormalizationReferenceGroups(DataCube dataCube) {
        final DataContainer rowsInfo = dataCube.getRowsInfo();
        final List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        Map<String, ArrayLongList> groupsMap = new HashMap<>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String key = Boolean.toString(rowAnnotation.getUsingForContentNormalization());
            long id = rowAnnotation.getPrimaryId();
            fillMap(groupsMap, key, id);
        }
        return getGeneGroupListFromMap(groupsMap);
    }

    /**
     * These groups carry empty id lists, one per dictionary item, kept in input order and not
     * sorted.
     */
    private List<GroupDescription> getNoneGroups(List<DictionaryItem> dictionaryItems, LineLabelType lineLabelType) {
        List<GroupDescription> groupDescriptions = new ArrayList<>();
        for (DictionaryItem dictionaryItem : dictionaryItems) {
            groupDescriptions.add(new GroupDescription(dictionaryItem.getName(lineLabelType), new ArrayLongList()));
        }
        return groupDescriptions;
    }

    /**
     * Appends the id to the key's list and creates the list on first use. HashMap accepts a null
     * key, and duplicate ids are kept.
     */
    private void fillMap(Map<String, ArrayLongList> map, String key,
                         long id) {
        final ArrayLongList groupIDs = map.get(key);
        if (groupIDs == null) {
            ArrayLongList ids = new ArrayLongList();
            ids.add(id);
            map.put(key, ids);
        } else {
            groupIDs.add(id);
        }
    }

    /**
     * The null key is renamed "NA" here, after grouping, so rows with no annotation form a single
     * group.
     */
    private List<GroupDescription> getGeneGroupListFromMap(final Map<String, ArrayLongList> map) {
        final List<GroupDescription> groupDescriptions = new ArrayList<>();
        for (String key : map.keySet()) {
            final ArrayLongList ids = map.get(key);
            groupDescriptions.add(new GroupDescription(key != null ? key : "NA", ids));
        }
        // HashMap iteration order is unspecified; sorting by GroupDescription's natural ordering
        // gives a stable order.
        Collections.sort(groupDescriptions);
        return groupDescriptions;
    }


}
