/*
 * Turns experiment data containers into ordered annotation columns with display names for samples
 * and genes, and merges external annotation columns read from CSV files into them. Each prepare
 * method first refills a shared static info list and clones the container's columns into a name
 * map. It then adds columns built from entities loaded through Hibernate named queries and renames
 * the listed ones to display names in list order. Last, it drops columns that hold no real values
 * and turns blanks into "NA". External data goes from parseFile through
 * matchAnnotationsByIdColumn, which aligns file rows to container rows by an ID column and
 * suffixes clashing names, then to replaceAllExternalColumnsIfExist.
 */
package com.lorrivik.services.util;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
import com.lorrivik.services.pipeline.algorithm.ClusterAnnotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class AnnotationUtil {
    public static final int INDEX_OF_COLUMN_NAME = 0;
    /**
     * Names are compared after StringUtil.replaceAllSpecialCharactersAsDot has converted them,
     * using case-sensitive List.contains, so "TRUE" is rejected while "True" passes.
     */
    public static final List<String> RESERVED_WORDS = Lists.newArrayList("if", "else", "repeat", "while", "function", "for", "in", "next", "break", "TRUE", "FALSE", "NULL", "Inf", "NA_integer", "NA_real", "NA_complex", "NA_character");

    /**
     * Shared static state: each prepare call clears and refills the matching list before renaming,
     * so the list reflects the last experiment processed. Its entry order becomes the output
     * column order, and each entry pairs a container column name with the display name it is
     * given.
     */
    public static final List<AnnotationInfo> SAMPLE_ANNOTATION_INFO_LIST = new LinkedList<>();
    public static final List<AnnotationInfo> GENE_ANNOTATION_INFO_LIST = new LinkedList<>();

    /**
     * Adds 23 entries, plus a normalization flag only for NORMALIZED data. An entry whose short
     * name has no column in the container is later skipped, not reported.
     */
    private static void fillSampleAnnotationInfoList(ExperimentDataKind dataKind) {
        SAMPLE_ANNOTATION_INFO_LIST.clear();
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("name", "File Name", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("description", "Description", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("laneSampleName", "Sample Name", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("cartridgeId", "Cartridge Id", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("laneNumber", "Lane Number", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("assayType", "Assay Type", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("geneRLF", "Gene RLF", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("scannerId", "Scanner Id", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("stagePosition", "Stage Position", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("owner", "Owner", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("scannedDate", "Scanned Date", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("comments", "Comments", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("gender", "Gender", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("qcFlag", "QC Flag", AnnotationType.Boolean));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("fov", "FOV Count", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("fovCounted", "FOV Counted", AnnotationType.Continuous));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("fovQCFlag", "Imaging QC Flag", AnnotationType.Boolean));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("bindingDensity", "Binding Density", AnnotationType.Continuous));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("spotDensityQCFlag", "Binding Density QC Flag", AnnotationType.Boolean));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("positiveControlQCFlag", "Positive Control QC Flag", AnnotationType.Boolean));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("fmDetectionFlag", "0.5fm Detection QC Flag", AnnotationType.Boolean));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("fragmentationQCFlag", "Fragmentation QC Flag", AnnotationType.Boolean));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("invQCFlag", "Invariant QC Flag", AnnotationType.Boolean));
        if(dataKind == ExperimentDataKind.NORMALIZED) {
            SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("normQCFlag", "Normalization Flag", AnnotationType.Boolean));
        }
    }

    /**
     * Which entries appear depends on the experiment. For example, a CNV experiment that is
     * neither RLF-loaded nor merged gets "Probe Name" and "Region Name" first. accessionNumber is
     * listed twice, so that one source column comes out under both "Region Name" and "Accession
     * Number".
     */
    private static void fillGeneAnnotationInfoList(Experiment experiment) {
        GENE_ANNOTATION_INFO_LIST.clear();
        final CodesetType codesetType = experiment.getCodesetType();
        if(codesetType == CodesetType.miRNA || codesetType == CodesetType.miRGE || codesetType == CodesetType.CNV) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("name", "Probe Name", AnnotationType.Categorical));
        }
        if(experiment.isRlfLoadedCodeSet() || experiment.isMerged()) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("probeName", "Probe ID", AnnotationType.Categorical));
        }
        if(codesetType == CodesetType.CNV) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("accessionNumber", "Region Name", AnnotationType.Categorical));
        }
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("geneName", "Gene Name", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("accessionNumber", "Accession Number", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("className", "Class Name", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("codesetName", "Codeset Name", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("genomeStrand", "Genome Strand", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("genomeBuild", "Genome Build", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("chromosome", "Chromosome", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("startPosition", "Start Position", AnnotationType.Continuous));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("endPosition", "End Position", AnnotationType.Continuous));
        // Multiplexed and cross-RLF experiments get no plain annotation column;
        // getCodesetGeneAnnotations supplies annotation columns for them instead.
        if(!experiment.isMultiplexed() && !experiment.isCrossRLF() ) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("annotation", "Annotation", AnnotationType.Categorical));
        }
    }

    /**
     * Output is the listed sample columns under display names in list order, then factor columns.
     * Columns that hold only blanks, "NA", false or null are removed. Container columns not in
     * SAMPLE_ANNOTATION_INFO_LIST, such as laneId or groupIndex, do not reach the result.
     */
    public static List<DataColumn> prepareNSolverSampleAnnotations(DataContainer columnsInfo, Experiment experiment, ExperimentDataKind dataKind) {
        fillSampleAnnotationInfoList(dataKind);
        if(experiment.isMultiplexed()){
            // Relabels the container's own name data in place. Only the first name is checked, so
            // a container whose first row already starts with "Set" is left wholly unchanged.
            // groupIndex is zero-based text: a row with groupIndex "0" and name "A" becomes "Set 1
            // () A".
            if(!columnsInfo.getColumn("name").getData().get(0).toString().startsWith("Set")) {
                final PrimitiveList nameList = columnsInfo.getColumn("name").getData();
                final PrimitiveList groupIndex = columnsInfo.getColumn("groupIndex").getData();
                for (int i = 0; i < nameList.size(); i++) {
                    final String name = nameList.get(i).toString();
                    final Integer index = Integer.parseInt(groupIndex.get(i).toString());
                    nameList.set(i, "Set " + (index + 1) + " () " + name);
                }
            }
        }
        final List<DataColumn> annotations = new LinkedList<>(columnsInfo.getDataColumns());
        final List<DataColumn> resultAnnotationsList = new LinkedList<>();
        // The laneId column must hold an ArrayLongList, or this cast throws ClassCastException.
        final ArrayLongList laneIDs = (ArrayLongList) columnsInfo.getColumn("laneId").getData();
        final Session session = ServiceFactory.getInstance().openSession();
        final Query query = session.getNamedQuery("findLanesByIds");
        query.setParameterList("ids", laneIDs);
        List<Lane> lanesFromDB = query.list();
        List<Lane> lanes = new LinkedList<>();
        // Puts the loaded lanes back in laneId order, so row i of every lane-derived column below
        // belongs to sample row i. A laneId repeated in the container yields that lane once per
        // occurrence, and an id the query does not return yields no row.
        for (int i = 0; i < laneIDs.size(); i++) {
            long id = laneIDs.getLong(i);
            for (Lane lane : lanesFromDB) {
                if (lane.getId() == id) {
                    lanes.add(lane);
                }
            }
        }
        // Columns are cloned into a map keyed by name, so lookups by short name are direct and the
        // container's column objects are not the ones renamed or returned.
        Map<String, DataColumn> annotationsMap = new LinkedHashMap<>();
        for (DataColumn annotation : annotations) {
            annotationsMap.put(annotation.getName(), (DataColumn) annotation.clone());
        }

        // These puts replace any container column of the same name; each list is filled in the
        // lane loop below, one value per ordered lane.
        final ArrayObjectList<Integer> laneNumberData = new ArrayObjectList<Integer>();
        annotationsMap.put("laneNumber", new DataColumn("laneNumber", laneNumberData));

        final ArrayObjectList<String> assayTypeData = new ArrayObjectList<String>();
        annotationsMap.put("assayType", new DataColumn("assayType", assayTypeData));

        final ArrayObjectList<String> geneRLFData = new ArrayObjectList<String>();
        annotationsMap.put("geneRLF", new DataColumn("geneRLF", geneRLFData));

        final ArrayObjectList<String> ownerData = new ArrayObjectList<String>();
        annotationsMap.put("owner", new DataColumn("owner", ownerData));

        final ArrayObjectList<String> scannedDateData = new ArrayObjectList<String>();
        annotationsMap.put("scannedDate", new DataColumn("scannedDate", scannedDateData));

        final ArrayObjectList<String> commentsData = new ArrayObjectList<String>();
        annotationsMap.put("comments", new DataColumn("comments", commentsData));
        // Missing lane values become "". excludeEmptyAnnotations later treats these as empty and,
        // if the column survives, rewrites them as "NA". assayType repeats the experiment's
        // codeset type name on every row.
        for (Lane lane : lanes) {
            laneNumberData.add(lane.getLaneNumber());
            assayTypeData.add(experiment.getCodesetType() != null ? experiment.getCodesetType().name() : "");
            geneRLFData.add(lane.getGeneRLF() != null ? lane.getGeneRLF() : "");
            ownerData.add(lane.getOwner() != null ? lane.getOwner() : "");
            scannedDateData.add(lane.getScannedDate() != null ? lane.getScannedDate().toString() : "");
            commentsData.add(lane.getComments() != null ? lane.getComments() : "");
        }
        // All lane getters above run before the session is closed.
        session.close();
        // renameAnnotation returns null for listed names absent from the map, so such entries are
        // skipped and the result order follows SAMPLE_ANNOTATION_INFO_LIST.
        for (AnnotationInfo annotationInfo : SAMPLE_ANNOTATION_INFO_LIST) {
            final DataColumn annotation = renameAnnotation(annotationsMap,
                    annotationInfo.getShortName(), annotationInfo.getFullName());
            if (annotation != null) {
                resultAnnotationsList.add(annotation);
            }
        }
        DataCubeTransformer.transformAnnotations(resultAnnotationsList);
        // Factor columns are checked against the already renamed list, so a factor "gender" next
        // to a "Gender" column becomes "gender_1". They are appended after transformAnnotations
        // and so are not passed through it.
        resultAnnotationsList.addAll(AnnotationUtil.getSampleFactorsAnnotations(columnsInfo, resultAnnotationsList));
        return excludeEmptyAnnotations(resultAnnotationsList);
    }

    /**
     * Same pipeline as the sample version, without database access here: listed columns in list
     * order, then per-codeset annotation columns, with the unique Gene Name/Class Name column
     * inserted first.
     */
    public static List<DataColumn> prepareNSolverGeneAnnotations(final DataContainer<RowAnnotation> rowsInfo,
                                                                  final Experiment experiment) {
        fillGeneAnnotationInfoList(experiment);

        final List<DataColumn> annotations = new LinkedList<>(rowsInfo.getDataColumns());
        final List<DataColumn> resultAnnotationsList = new LinkedList<>();
        Map<String, DataColumn> annotationsMap = new LinkedHashMap<>();
        for (DataColumn annotation : annotations) {
            annotationsMap.put(annotation.getName(), (DataColumn) annotation.clone());
        }
        for (AnnotationInfo annotationInfo : GENE_ANNOTATION_INFO_LIST) {
            final DataColumn annotation = renameAnnotation(annotationsMap,
                    annotationInfo.getShortName(), annotationInfo.getFullName());
            if (annotation != null) {
                resultAnnotationsList.add(annotation);
            }
        }
        DataCubeTransformer.transformAnnotations(resultAnnotationsList);

        resultAnnotationsList.addAll(getCodesetGeneAnnotations(rowsInfo, experiment));
        // Inserted at index 0 after transformAnnotations, so it is always the first column. Its
        // values always contain "/", so excludeEmptyAnnotations drops it only when there are no
        // rows.
        resultAnnotationsList.add(0, getGeneNamePlusCodesetNameAnnotation(rowsInfo));

        return excludeEmptyAnnotations(resultAnnotationsList);
    }

    /**
     * Builds one value per row entity as geneName + "/" + className and adds the smallest free
     * "_n" suffix to repeats. Two rows ACTB/Endogenous give "ACTB/Endogenous" and
     * "ACTB/Endogenous_1". A null name part appears as the text "null". Each step scans all
     * earlier values, so cost grows with the square of the row count.
     */
    private static DataColumn getGeneNamePlusCodesetNameAnnotation(final DataContainer<RowAnnotation> rowsInfo) {
        final DataColumn<ArrayObjectList<String>> uniqueAnnotation = new DataColumn("Gene Name/Class Name");
        final List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        int index;
        ArrayObjectList<String> data = new ArrayObjectList();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String concatenatedValue = rowAnnotation.getGeneName() + "/" + rowAnnotation.getClassName();
            String uniqueValue = concatenatedValue;
            index = 0;
            while (data.contains(uniqueValue)) {
                uniqueValue = concatenatedValue + "_" + ++index;
            }
            data.add(uniqueValue);
        }
        uniqueAnnotation.setData(data);
        return uniqueAnnotation;
    }

    /**
     * Returns a renamed clone and leaves the map entry as it is, so one source column can be
     * renamed more than once, as accessionNumber is for CNV. Returns null when the name is absent.
     */
    private static DataColumn renameAnnotation(Map<String, DataColumn> annotationsMap, String currentName, String newName) {
        DataColumn annotation = annotationsMap.get(currentName);
        if (annotation != null) {
            final DataColumn renamedAnnotation = (DataColumn) annotation.clone();
            renamedAnnotation.setName(newName);
            return renamedAnnotation;
        }
        return null;
    }

    /**
     * Throws on the first column whose converted name is a reserved word; the message quotes the
     * original, unconverted name.
     */
    public static void checkAnnotationsByName(List<DataColumn> annotations) throws UseKeyWordException {
        for (DataColumn annotation : annotations) {
            String convertedName = StringUtil.replaceAllSpecialCharactersAsDot(annotation.getName());
            if (RESERVED_WORDS.contains(convertedName)) {
                throw new UseKeyWordException("\"" + annotation.getName() + "\"" + " is invalid annotation name.");
            }
        }
    }

    /**
     * Keeps a column only if its values are all distinct and none is "" or "NA": removing those
     * two from the set makes any blank or NA row leave the set smaller than the data. For example
     * [a, b, NA] gives {a, b}, size 2 against 3, so it is excluded. An empty column passes, 0
     * against 0.
     */
    public static List<DataColumn> getAnnotationToUseAsId(List<DataColumn> annotations) {
        List<DataColumn> filteredAnnotations = new LinkedList<>();
        for (DataColumn annotation : annotations) {
            PrimitiveList data = annotation.getData();
            LinkedHashSet<Object> uniqueData = new LinkedHashSet<>(data);
            uniqueData.removeAll(Lists.newArrayList("", "NA"));
            if (uniqueData.size() == data.size()) {
                filteredAnnotations.add(annotation);
            }
        }
        return filteredAnnotations;
    }

    /**
     * A column is kept when any value differs from "", "NA", Boolean false and null; removeAll on
     * the copy removes every occurrence of those. A QC flag column holding only false is dropped,
     * while the string "false" counts as a value. In kept columns, null and empty values are
     * replaced by "NA" in place; dropped columns are left untouched.
     */
    private static List<DataColumn> excludeEmptyAnnotations(List<DataColumn> annotations) {
        List<DataColumn> filteredAnnotations = new LinkedList<>();
        for (DataColumn annotation : annotations) {
            final PrimitiveList annotationData = annotation.getData();
            final PrimitiveList data = new ArrayObjectList(annotationData);
            data.removeAll(Lists.newArrayList("", "NA", false, null));
            if (data.size() > 0) {
                filteredAnnotations.add(annotation);
                for (int i = 0; i < annotationData.size(); i++) {
                    Object value = annotationData.get(i);
                    if(value == null || value.toString().isEmpty()) {
                        annotationData.set(i, "NA");
                    }
                }
            }
        }
        return filteredAnnotations;
    }

    /**
     * Exact, case-sensitive name match; returns the first such column, or null.
     */
    public static DataColumn getAnnotation(List<DataColumn> annotations, String name) {
        for (DataColumn annotation : annotations) {
            if (annotation.getName().equals(name)) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * Each external column either replaces the first column that has the same exact name and
     * carries the "external" attribute, or is appended. A non-external column of the same name is
     * never replaced, so both then stay in the list.
     */
    public static void replaceAllExternalColumnsIfExist(List<DataColumn> allAnnotations, List<DataColumn> externalAnnotations) {
        for (DataColumn externalAnnotation : externalAnnotations) {
            replaceExternalAnnotationWithTheSameName(allAnnotations, externalAnnotation);
        }
    }

    private static void replaceExternalAnnotationWithTheSameName(List<DataColumn> annotations, DataColumn annotation) {
        for (int i = 0; i < annotations.size(); i++) {
            DataColumn dataColumn = annotations.get(i);
            if (dataColumn.getAttributes().get("external") != null
                    && dataColumn.getName().equals(annotation.getName())) {
                annotations.set(i, annotation);
                return;
            }
        }
        annotations.add(annotation);
    }

    /**
     * Here each values[i] is one file column with its name at index 0, not parseFile's row-major
     * layout. Each container row is matched to the file row whose ID occurs exactly once in the
     * file ID column, compared as strings. Rows with an empty, missing or repeated ID get "NA" in
     * every new column. Each non-ID file column becomes an "external" column aligned to container
     * rows, with blank file cells also given as "NA". Empty values return the given annotations
     * list itself, not new columns.
     */
    public static List<DataColumn> matchAnnotationsByIdColumn(List<DataColumn> annotations,
                                                              Object[][] values,
                                                              String idColumnNameInContainer,
                                                              String idColumnNameInFile)
            throws AnnotationArrayDoesNotHaveColumn, DataCubeDoesNotHaveAnnotation, ClassNotFoundException {
        // Checked before the empty-values shortcut, so a missing container ID column is reported
        // even when there is nothing to import.
        if (AnnotationUtil.getAnnotation(annotations, idColumnNameInContainer) == null) {
            throw new DataCubeDoesNotHaveAnnotation(idColumnNameInContainer);
        }
        if (values == null || values.length == 0) {
            return annotations;
        }
        int idColumnIndex = getIdColumnIndex(values, idColumnNameInFile);
        if (idColumnIndex == -1) {
            throw new AnnotationArrayDoesNotHaveColumn(idColumnNameInFile);
        }
        int[] matchIndexes = new int[getAnnotation(annotations, idColumnNameInContainer).size()];
        List<Object> idData = new LinkedList<>();
        // idData keeps the column name at index 0, so a match index is a position in every file
        // column array, and data[matchIndex] below reads that row directly.
        Collections.addAll(idData, values[idColumnIndex]);
        List<DataColumn> dataColumns = new LinkedList<>();
        DataColumn idColumn = getAnnotation(annotations, idColumnNameInContainer);
        int notMatchedCount = 0;
        for (int i = 0; i < idColumn.size(); i++) {
            Object id = idColumn.getData().get(i);
            // Example: container IDs [A, B, C] against a file ID column [ID, A, B, B] give match
            // indexes [1, -1, -1], since B occurs twice and C not at all. A container ID stored as
            // the number 5 matches the file text "5", because both sides are compared through
            // toString.
            int matchIndex = id.equals("") ? -1 :
                    (elementsCount(idData, id) == 1 ? idData.indexOf(id.toString()) : -1);
            if (matchIndex == -1) {
                notMatchedCount++;
            }
            matchIndexes[i] = matchIndex;
        }
        // Throws when no row matched. This includes a container ID column with no rows, since 0
        // unmatched then equals its size of 0.
        if (notMatchedCount == idColumn.size()) {
            throw new RuntimeException("No matches found. Try to select another annotation to use as ID.");
        }
        for (int i = 0; i < values.length; i++) {
            Object[] data = values[i];
            DataColumn dataColumn = new DataColumn(data[0].toString());
            dataColumn.setAttribute("external", true);
            PrimitiveList matchedData = new ArrayObjectList();
            // The file's ID column itself is not returned.
            if (i != idColumnIndex) {
                for (int j = 0; j < matchIndexes.length; j++) {
                    int matchIndex = matchIndexes[j];
                    if (matchIndex != -1) {
                        matchedData.add(data[matchIndex].toString().isEmpty() ? "NA" : data[matchIndex]);

                    } else {
                        matchedData.add("NA");
                    }
                }
                dataColumn.setData(matchedData);
                // The suffix counts non-external container columns and columns already built in
                // this call whose converted names match, ignoring case. With a container column
                // "Age", a file column "age" becomes "age_1". External columns already in the list
                // are not counted, so a re-imported column keeps its earlier name and
                // replaceAllExternalColumnsIfExist can replace it.
                int repeatCount = getRepeatCount(dataColumn, annotations, false);
                repeatCount += getRepeatCount(dataColumn, dataColumns, true);
                if (repeatCount != 0) {
                    dataColumn.setName(dataColumn.getName() + "_" + repeatCount);
                }
                dataColumns.add(dataColumn);
            }
        }
        return dataColumns;
    }

    /**
     * Returns the first column whose name cell equals the given name exactly, or -1.
     */
    private static int getIdColumnIndex(Object[][] values, String idColumnNameInFile) {
        int idColumnIndex = -1;
        for (int i = 0; i < values.length; i++) {
            Object[] objectArray = values[i];
            if (objectArray[0].equals(idColumnNameInFile)) {
                idColumnIndex = i;
                break;
            }
        }
        return idColumnIndex;
    }

    /**
     * With checkExternalColumns false, only columns without the "external" attribute are counted;
     * with true, every column is.
     */
    public static int getRepeatCount(DataColumn externalAnnotation, List<DataColumn> annotations, boolean checkExternalColumns) {
        int repeatCount = 0;
        for (DataColumn annotation : annotations) {
            if (checkExternalColumns) {
                repeatCount = incrementRepeatCount(externalAnnotation, repeatCount, annotation);
            } else {
                if (annotation.getAttributes().get("external") == null) {
                    repeatCount = incrementRepeatCount(externalAnnotation, repeatCount, annotation);
                }
            }
        }
        return repeatCount;
    }

    /**
     * Both names are converted with StringUtil.replaceAllSpecialCharactersAsDot and compared
     * ignoring case. If the converted existing name contains '_', only the part before its last
     * '_' is compared, so a suffixed name counts toward its base name.
     */
    private static int incrementRepeatCount(DataColumn externalAnnotation, int repeatCount, DataColumn annotation) {
        String convertedName = StringUtil.replaceAllSpecialCharactersAsDot(annotation.getName());
        String convertedExternalName = StringUtil.replaceAllSpecialCharactersAsDot(externalAnnotation.getName());
        int index = convertedName.lastIndexOf('_');
        if (index != -1) {
            String trimmedName = convertedName.substring(0, index);
            if (trimmedName.equalsIgnoreCase(convertedExternalName)) {
                repeatCount++;
            }
        } else {
            if (convertedName.equalsIgnoreCase(convertedExternalName)) {
                repeatCount++;
            }
        }
        return repeatCount;
    }

    /**
     * Counts entries equal to element.toString(), scanning from its first occurrence, and returns
     * 0 when absent. Entries are compared with equals against that string.
     */
    private static int elementsCount(List<Object> list, Object element) {
        int count=0;
        if (list.contains(element.toString())) {
            for (int i = list.indexOf(element.toString()); i < list.size(); i++) {
                if (list.get(i).equals(element.toString())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds one column per factor found in the conditions of the conditionId rows. Row i holds
     * the level of the i-th matched condition, cast by FactorType.getCastedValue, or null when
     * that condition has no level for the factor. Conditions [Treatment=Drug, Dose=10] and
     * [Treatment=Placebo] give Treatment [Drug, Placebo] and Dose [10, null]. A factor named
     * "Default" makes the whole call return an empty list, discarding columns already built.
     */
    public static List<DataColumn> getSampleFactorsAnnotations(DataContainer columnsInfo, List<DataColumn> annotations) {
        final ArrayLongList conditionIDs = (ArrayLongList) columnsInfo.getColumn("conditionId").getData();
        // With no annotations given, name clashes are checked against the container's own columns.
        if(annotations == null || annotations.isEmpty()) {
            annotations = columnsInfo.getDataColumns();
        }
        final Session session = ServiceFactory.getInstance().openSession();
        final Query query = session.getNamedQuery("findConditionsByIds");
        query.setParameterList("ids", conditionIDs);
        final List<Condition> conditions = query.list();
        final List<Condition> result = new LinkedList<Condition>();
        // Puts conditions in conditionId order, taking the first loaded match per id. An id with
        // no loaded condition adds no entry, and rowIndex below counts these entries.
        for (final Long id : conditionIDs) {
            for (final Condition condition : conditions) {
                if (id.longValue() == condition.getId()) {
                    result.add(condition);
                    break;
                }
            }
        }

        int rowIndex = 0;
        Map<Long, DataColumn> resultMap = new LinkedHashMap<>();
        for (Condition condition : result) {
            for (Level level : condition.getLevels()) {
                final String levelName = level.getLevelName();
                final FactorType factorType = level.getFactor().getFactorType();
                if (resultMap.get(level.getFactor().getId()) == null) {
                    // A new factor column is pre-filled with nulls for every conditionId row so
                    // set(rowIndex) can write any row; rows never set stay null.
                    final PrimitiveList data = createListWithNullValues(conditionIDs.size());
                    data.set(rowIndex, FactorType.getCastedValue(levelName, factorType));
                    String factorName = level.getFactor().getFactorName();
                    if(factorName.equals("Default")){
                        session.close();
                        return new ArrayList<>();
                    }
                    DataColumn factorColumn = new DataColumn(factorName, data);
                    // The suffix is counted only against non-external given annotations, not
                    // against other factor columns.
                    int repeatCount = AnnotationUtil.getRepeatCount(factorColumn, annotations, false);
                    if (repeatCount != 0) {
                        factorColumn.setName(factorColumn.getName() + "_" + repeatCount);
                    }
                    resultMap.put(level.getFactor().getId(), factorColumn);
                } else{
                    final DataColumn factorColumn = resultMap.get(level.getFactor().getId());
                    factorColumn.getData().set(rowIndex, FactorType.getCastedValue(levelName, factorType));
                }
            }
            rowIndex++;
        }
        session.close();
        return new ArrayList<>(resultMap.values());
    }

    private static PrimitiveList createListWithNullValues(int size) {
        PrimitiveList list = new ArrayObjectList();
        for (int i = 0; i < size; i++) {
            list.add(null);
        }
        return list;
    }

    /**
     * Returns no columns unless the experiment is merged, cross-RLF or multiplexed. Probe IDs come
     * from the probeId column for merged experiments and from the container's id column otherwise.
     * Each built column holds one value per probe returned by ProbeUtil.findProbesByIDs, in that
     * list's order. An experiment that is both merged and multiplexed gets both kinds of column.
     */
    public static List<DataColumn> getCodesetGeneAnnotations(final DataContainer rowsInfo,
                                                             final Experiment experiment) {
        if (!experiment.isMerged() && !experiment.isCrossRLF() && !experiment.isMultiplexed()) {
            return new ArrayList<>();
        }
        List<Long> probeIds;
        if (experiment.isMerged()) {
            probeIds = rowsInfo.getColumn("probeId").getData();
        } else {
            probeIds = rowsInfo.getIdColumn();
        }

        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIds);
        List<DataColumn> geneAnnotations = new LinkedList<>();

        if (experiment.isCrossRLF() || experiment.isMerged()) {
            List<Codeset> codesets = experiment.isMerged() ? experiment.getMergedCodesets() : experiment.getCodeset();
            // One column per codeset, named GENE_ANNOTATION plus " of " and the codeset name. For
            // each probe, the first record of that codeset supplies the value, and "" keeps the
            // column as long as the probe list when there is none.
            for (Codeset codeset : codesets) {
                ArrayObjectList<String> data = new ArrayObjectList<String>();
                geneAnnotations.add(new DataColumn(ClusterAnnotations.GENE_ANNOTATION + " of " + codeset.getCodesetName(), data));
                for (Probe probe : probes) {
                    boolean annotationExists = false;
                    for (CodesetRecord codesetRecord : probe.getRecords()) {
                        if (codesetRecord.getCodeset().getId() == codeset.getId()) {
                            data.add(codesetRecord.getAnnotation());
                            annotationExists = true;
                            break;
                        }
                    }
                    if(!annotationExists){
                        data.add("");
                    }
                }
            }
        }
        // Uses only the first codeset. A probe without a matching record gets "", so the column
        // matches the probe list.
        if (experiment.isMultiplexed()) {
            ArrayObjectList<String> data = new ArrayObjectList<String>();
            geneAnnotations.add(new DataColumn(ClusterAnnotations.GENE_ANNOTATION.toString(), data));
            for (Probe probe : probes) {
                boolean annotationExists = false;
                for (CodesetRecord codesetRecord : probe.getRecords()) {
                    if (codesetRecord.getCodeset().getId() == experiment.getCodeset().get(0).getId()) {
                        data.add(codesetRecord.getAnnotation());
                        annotationExists = true;
                        break;
                    }
                }
                if(!annotationExists){
                    data.add("");
                }
            }
        }
        return geneAnnotations;
    }

    /**
     * Accepts only names ending in ".csv" (case-sensitive). The first line fixes the row width:
     * shorter rows are padded with "", longer rows are cut to that width, and all double quotes
     * are removed from cell values. An empty file is reported as a parse error. The result is
     * row-major, with the header in row 0.
     */
    public static Object[][] parseFile(File annotationFile) throws IOException {
        if (!annotationFile.getName().endsWith(".csv")) {
            throw new IOException("Selected file cannot be parsed. Please select file with extension .csv");
        }
        FileReader fileReader = new FileReader(annotationFile);
        BufferedReader br = new BufferedReader(fileReader);
        String line;
        List<Object[]> valuesList = new LinkedList<>();
        int length = 0;
        boolean first = true;

        while ((line = br.readLine()) != null) {
            // split on commas that are not inside quoted fields
            final Object[] values = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            if (first) {
                length = values.length;
                first = false;
            }
            // String.split drops trailing empty fields, so a row "x,," yields one value and is
            // padded back to the width with "". A header ending in commas sets a width that leaves
            // those trailing columns out.
            final Object[] rowResult = new Object[length];
            for (int i = 0; i < length; i++) {
                if (i < values.length) {
                    // Quotes are stripped only after splitting, so a quoted field keeps its inner
                    // commas but loses its quote characters.
                    rowResult[i] =  values[i].toString().replaceAll("\"", "");
                } else {
                    rowResult[i] = "";
                }
            }
            valuesList.add(rowResult);
        }
        // Checked before valuesList.get(0) below, which needs at least one row.
        if (valuesList.isEmpty()) {
            br.close();
            throw new IOException("Selected file cannot be parsed. The file is empty.");
        }
        // Every row array already has the header width, and this array has exactly the list's
        // size, so toArray places the row arrays straight into it.
        Object[][] result = new Object[valuesList.size()][valuesList.get(0).length];
        valuesList.toArray(result);
        br.close();
        return result;
    }

    /**
     * Transposes the parsed rows into one column per header cell, named by that cell, holding
     * every later row's value as a string. A header-only file gives columns with no values.
     */
    public static List<DataColumn> getAnnotations(File file) throws IOException {
        Object[][] values = parseFile(file);
        List<DataColumn> annotations = new LinkedList<>();
        for (int i = 0; i < values[0].length; i++) {
            final ArrayObjectList data = new ArrayObjectList();
            DataColumn annotation = new DataColumn(values[0][i].toString(), data);
            for (int j = 1; j < values.length; j++) {
                data.add(values[j][i].toString());
            }
            annotations.add(annotation);
        }
        return annotations;
    }

    /**
     * Here values[i] is a column with its name at index 0, and the name cell is included in the
     * set. A data value equal to the column name, or any two blanks, therefore makes the result
     * false. Example: [ID, A, B, A] has 4 entries but 3 distinct values, so it is not unique.
     */
    public static boolean checkAnnotationForUnique(Object[][] values, String idColumnNameInFile) {
        int idColumnIndex = getIdColumnIndex(values, idColumnNameInFile);
        if (idColumnIndex == -1) {
            throw new NoSuchElementException("Annotations array doesn't have column with name: " + idColumnNameInFile);
        } else {
            Set<Object> set = new HashSet<>();
            Collections.addAll(set, values[idColumnIndex]);
            return values[idColumnIndex].length == set.size();
        }
    }
}
