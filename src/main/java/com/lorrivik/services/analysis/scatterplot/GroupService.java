/*
 * Sorts a data cube's rows into named groups of row primary IDs, one list of groups per GroupType.
 * The grouping key is the code class, the gene annotation, or the content-normalization flag. Any
 * other type gives one empty, name-only group per dictionary item. Each keyed grouping collects
 * IDs into a map with fillMap, then turns the map into a sorted list with getGeneGroupListFromMap,
 * where a missing key becomes "NA". Merged or cross-RLF experiments read annotations from the
 * probes' codeset records instead of the row annotations.
 */
package com.lorrivik.services.analysis.scatterplot;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDescription;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ProbeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.impl.ArrayLongList;

public class GroupService {
    public Map<GroupType, List<GroupDescription>> getGroupDescriptionMap(DataCube dataCube, Experiment experiment,
                                                                         LineLabelType lineLabelType,
                                                                         List<DictionaryItem> dictionaryItems) {
        // Every GroupType value gets an entry, so callers can look up any type without a null
        // check on the map.
        Map<GroupType, List<GroupDescription>> groupDescriptionMap = new HashMap<>();
        for (GroupType groupType : GroupType.values()) {
            groupDescriptionMap.put(
                    groupType,
                    getGeneGroups(dataCube, experiment, dictionaryItems, lineLabelType, groupType));
        }
        return groupDescriptionMap;
    }

    public List<GroupDescription> getGeneGroups(DataCube dataCube, Experiment experiment,
                                                List<DictionaryItem> dictionaryItems, LineLabelType lineLabelType,
                                                GroupType type) {
        // Types not named in the cases, including any added later, fall through to the
        // dictionary-based groups.
        switch (type) {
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
     * Rows sharing the same code class name end up in one group. For example, rows with IDs 1 and
     * 3 in class "A" and row 2 in class "B" give A=[1,3] and B=[2].
     */
    private List<GroupDescription> getCodeClassGeneGroups(DataCube dataCube) {
        DataContainer rowsInfo = dataCube.getRowsInfo();
        List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        Map<String, ArrayLongList> groupsMap = new HashMap<>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String className = rowAnnotation.getClassName();
            long primaryId = rowAnnotation.getPrimaryId();
            fillMap(groupsMap, className, primaryId);
        }
        return getGeneGroupListFromMap(groupsMap);
    }

    private List<GroupDescription> getGeneAnnotationGroups(DataCube dataCube, Experiment experiment) {
        DataContainer rowsInfo = dataCube.getRowsInfo();
        Map<String, ArrayLongList> groupsMap = new HashMap<>();
        // Only in this branch is the annotation read straight from each row annotation. Merged or
        // cross-RLF experiments take the else branch.
        if (!ExperimentUtil.isMerged(experiment) && !experiment.isCrossRLF()) {
            List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                String className = rowAnnotation.getAnnotation();
                // A blank or whitespace-only annotation is turned into null, so it joins
                // unannotated rows in the "NA" group instead of forming its own group.
                if (className != null) {
                    className = className.trim();
                    if (className.isEmpty()) {
                        className = null;
                    }
                }
                long primaryId = rowAnnotation.getPrimaryId();
                fillMap(groupsMap, className, primaryId);
            }
        } else {
            // Probe IDs come from the "probeId" column when the cube has one. Otherwise the row ID
            // column is used.
            DataColumn probeIdColumn = rowsInfo.getColumn("probeId");
            List<Long> probeIDs;
            if (probeIdColumn != null) {
                probeIDs = probeIdColumn.getData();
            } else {
                probeIDs = rowsInfo.getIdColumn();
            }
            List<Probe> probes = ProbeUtil.findProbesByIDs(probeIDs);
            List<Codeset> mergedCodesets = ExperimentUtil.getMergedCodesets(experiment);
            for (Probe probe : probes) {
                for (CodesetRecord codesetRecord : probe.getRecords()) {
                    // Only records whose codeset belongs to the experiment or its merged codesets
                    // count. A probe with several such records adds its row ID once per record, so
                    // the same ID can land in several groups or twice in one.
                    if (experiment.getCodesets().contains(codesetRecord.getCodeset())
                            || mergedCodesets.contains(codesetRecord.getCodeset())) {
                        String className = codesetRecord.getAnnotation();
                        if (className != null) {
                            className = className.trim();
                            if (className.isEmpty()) {
                                className = null;
                            }
                        }
                        // The row annotation is found at the probe ID's first position in
                        // probeIDs, whose order matches the cube's rows.
                        AnnotationEntity rowAnnotation = rowsInfo.getEntity(probeIDs.indexOf(probe.getId()));
                        long primaryId = rowAnnotation.getPrimaryId();
                        fillMap(groupsMap, className, primaryId);
                    }
                }
            }
        }
        return getGeneGroupListFromMap(groupsMap);
    }

    private List<GroupDescription> getNormalizationReferenceGroups(DataCube dataCube) {
        DataContainer rowsInfo = dataCube.getRowsInfo();
        List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        Map<String, ArrayLongList> groupsMap = new HashMap<>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            // The flag is turned into text, so this grouping yields at most two groups, "true" and
            // "false".
            String className = Boolean.toString(rowAnnotation.getUsingForContentNormalization());
            long primaryId = rowAnnotation.getPrimaryId();
            fillMap(groupsMap, className, primaryId);
        }
        return getGeneGroupListFromMap(groupsMap);
    }

    private List<GroupDescription> getNoneGroups(List<DictionaryItem> dictionaryItems, LineLabelType lineLabelType) {
        List<GroupDescription> groupDescriptions = new ArrayList<>();
        for (DictionaryItem dictionaryItem : dictionaryItems) {
            // Each group is named by the item's label for the given label type, and its ID list is
            // empty.
            groupDescriptions.add(new GroupDescription(dictionaryItem.getName(lineLabelType), new ArrayLongList()));
        }
        return groupDescriptions;
    }

    /**
     * A null key is allowed because HashMap accepts one, and it collects every row without a class
     * name.
     */
    private void fillMap(Map<String, ArrayLongList> map, String key, long id) {
        ArrayLongList groupIDs = map.get(key);
        if (groupIDs == null) {
            ArrayLongList ids = new ArrayLongList();
            ids.add(id);
            map.put(key, ids);
        } else {
            groupIDs.add(id);
        }
    }

    private List<GroupDescription> getGeneGroupListFromMap(Map<String, ArrayLongList> map) {
        List<GroupDescription> groupDescriptions = new ArrayList<>();
        for (String groupName : map.keySet()) {
            ArrayLongList ids = map.get(groupName);
            // The null key is renamed "NA" only here. If a real class is also called "NA", the
            // result holds two groups with that name.
            if (groupName == null) {
                groupName = "NA";
            }
            groupDescriptions.add(new GroupDescription(groupName, ids));
        }
        // The final order comes from GroupDescription's own natural ordering. It does not depend
        // on the HashMap's iteration order.
        Collections.sort(groupDescriptions);
        return groupDescriptions;
    }
}
