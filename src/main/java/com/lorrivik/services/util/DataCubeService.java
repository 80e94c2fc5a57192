/*
 * Reorders, filters, reads, writes and merges DataCube objects whose rows are probe, gene or
 * record annotations and whose columns are sample annotations. Sorting builds an index permutation
 * from a comparator and hands it to DataCube.sort, while the filter methods collect row primary
 * IDs and pass them to getDataCubeFilteredByFeatures, which trims the cube. Reading resolves a
 * cube's file path from the experiment's pipeline runs through a Hibernate session, loads it with
 * the experiment's codesets and runs DataCubeTransformer steps over it. mergeDataCubes reads one
 * cube per merged experiment, folds them pairwise with a DataCubeMerger, replaces overlapping
 * cells with medians and rewrites column entities. Every method is static and keeps no state
 * between calls.
 */
package com.lorrivik.services.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixBoolean;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.datacube.MatrixString;
import com.lanteno.datacube.internal.DataCubePersister;
import com.lanteno.datacube.internal.impl.AnnotationWrapper;
import com.lanteno.datacube.internal.impl.DBLocalDataCubePersister;
import com.lanteno.datacube.internal.impl.Delimiter;
import com.lanteno.datacube.internal.impl.LocalDataCubePersister;
import com.lanteno.datacube.internal.impl.LocalDataCubeToCSVPersister;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.AnalyteTypeAnnotation;
import com.lorrivik.model.annotation.ClassNameAnnotation;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.CustomLocalDataCubePersister;
import com.lorrivik.services.DataCubeDescription;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.merging.abstraction.DataCubeMerger;
import com.lorrivik.services.merging.abstraction.Matchable;
import com.lorrivik.services.merging.abstraction.Mergeable;
import com.lorrivik.services.merging.abstraction.MergingParameters;
import com.lorrivik.services.merging.abstraction.MergingParametersImpl;
import com.lorrivik.services.merging.abstraction.Position;
import com.lorrivik.services.merging.impl.ColumnEntityMatcher;
import com.lorrivik.services.merging.impl.LaneSampleColumnEntityMerger;
import com.lorrivik.services.merging.impl.NormalizeColumnEntityMerger;
import com.lorrivik.services.merging.impl.RowEntityMatcher;
import com.lorrivik.services.merging.impl.RowEntityMerger;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.comparator.RowAnnotationComparator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * The class provides different operations with {@link DataCube}: save, read,
 * sort, trim and other.
 */
public class DataCubeService {
    /**
     * Sorts rows with RowAnnotationComparator, using the analyte type order stored as JSON in the
     * ANALYTE_TYPES attribute. The new order goes to DataCube.sort as an array of old row indexes.
     * The index map is keyed by the row entities, so it assumes they are distinct under equals and
     * hashCode.
     */
    public static DataCube sortProbeDataCube(DataCube dataCube) {
        List<RowAnnotation> entities = Lists.newArrayList(dataCube.getRowsInfo().getEntities());

        // Save initial entity order to sort datacube later
        Map<RowAnnotation, Integer> map = Maps.newHashMap();
        for (int i = 0; i < entities.size(); i++) {
            map.put(entities.get(i), i);
        }

        int[] newOrder = new int[entities.size()];
        // The attribute value is cast to String, so the cube must hold the analyte types as a JSON
        // string under this key.
        List<AnalyteType> analyteTypes = AnalyteTypeUtil.fromJSON((String) dataCube.getAttributes().get(
                DataCubeAttribute.ANALYTE_TYPES.toString()));
        Collections.sort(entities, RowAnnotationComparator.create(analyteTypes));
        // For each sorted position, this records the row's original index. For example, rows [C,
        // A, B] sorted to [A, B, C] give newOrder [1, 2, 0].
        for (int i = 0; i < entities.size(); i++) {
            newOrder[i] = map.get(entities.get(i));
        }

        return dataCube.sort(newOrder);
    }

    /**
     * Does the same work as sortProbeDataCube, but the analyte type order comes from the caller
     * rather than the cube's attribute, because a merged experiment supplies its own list.
     */
    public static DataCube sortProbeDataCubeForMergedExperiment(DataCube dataCube, List<AnalyteType> analyteTypes) {
        List<RowAnnotation> entities = Lists.newArrayList(dataCube.getRowsInfo().getEntities());

        // Save initial entity order to sort data cube later
        Map<RowAnnotation, Integer> map = Maps.newHashMap();
        for (int i = 0; i < entities.size(); i++) {
            map.put(entities.get(i), i);
        }

        int[] newOrder = new int[entities.size()];
        Collections.sort(entities, RowAnnotationComparator.create(analyteTypes));
        for (int i = 0; i < entities.size(); i++) {
            newOrder[i] = map.get(entities.get(i));
        }

        return dataCube.sort(newOrder);
    }

    /**
     * Sorts gene-level rows with GeneComparator and applies the permutation, built the same way as
     * for probe cubes, through DataCube.sort.
     */
    public static DataCube sortGeneDataCube(DataCube dataCube) {
        List<GeneRow> entities = Lists.newArrayList(dataCube.getRowsInfo().getEntities());

        // Save initial entity order to sort data cube later
        Map<GeneRow, Integer> map = Maps.newHashMap();
        for (int i = 0; i < entities.size(); i++) {
            map.put(entities.get(i), i);
        }

        Collections.sort(entities, new GeneComparator());

        int[] newOrder = new int[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            newOrder[i] = map.get(entities.get(i));
        }

        return dataCube.sort(newOrder);
    }

    /**
     * Only the array length is checked against the row count; the values are passed to
     * DataCube.sort unchanged.
     */
    public static DataCube sortDataCubeUsingRowIndexes(DataCube dataCube, int[] sortedIndexes) {
        if (sortedIndexes.length != dataCube.getRowCount()) {
            throw new IllegalArgumentException("SortedID size != rowCount of dataCube");
        }

        return dataCube.sort(sortedIndexes);
    }

    /**
     * Keeps only the rows whose class code is in this list and drops every other row, for example
     * POSITIVE and NEGATIVE rows.
     */
    public static DataCube getDataCubeWithoutControls(DataCube dataCube) {
        return getDataCubeFilteredByClassCodes(dataCube, ClassCode.INVARIANT, ClassCode.HOUSEKEEPING,
                ClassCode.ENDOGENOUS, ClassCode.LIGATION, ClassCode.PROTEIN, ClassCode.SNV_VAR, ClassCode.SNV_REF,
                ClassCode.SNV_WT, ClassCode.SNV_MUT, ClassCode.SNP_WT, ClassCode.SNP_MUT);
    }

    /**
     * Returns a cube holding every row except those coded POSITIVE or NEGATIVE.
     */
    public static DataCube getDataCubeWithoutPosNegControls(DataCube dataCube) {
        return getDataCubeExceptClassCodes(dataCube, ClassCode.POSITIVE, ClassCode.NEGATIVE);
    }

    /**
     * Collects the primary IDs of the rows whose normalized class code is among the arguments and
     * trims the cube to those rows. If nothing matches, the result is a new, empty DataCube with
     * none of the source sheets or attributes.
     */
    public static DataCube getDataCubeFilteredByClassCodes(DataCube dataCube, ClassCode... classCodes) {
        List<Long> featureIDs = new ArrayLongList();
        List<ClassNameAnnotation> classNameAnnotations = dataCube.getRowsInfo().getEntities();
        for (ClassNameAnnotation classNameAnnotation : classNameAnnotations) {
            String className = classNameAnnotation.getClassName();
            // The class name passes through the two NumberUtil helpers before the ClassCode
            // lookup, so names that differ only in the parts those helpers strip map to the same
            // code.
            ClassCode classCode = ClassCode.getClassCode(NumberUtil.removeSFromStringEnd(NumberUtil
                    .getStringWithoutEndingNumber(className)));
            if (ArrayUtils.contains(classCodes, classCode)) {
                featureIDs.add(classNameAnnotation.getPrimaryId());
            }
        }
        // The non-empty check is needed because getDataCubeFilteredByFeatures also returns an
        // empty cube for an empty ID list, so both paths give the same result.
        if (featureIDs.size() != 0) {
            return getDataCubeFilteredByFeatures(dataCube, featureIDs);
        }
        return new DataCube();
    }

    /**
     * Works as the inverse of getDataCubeFilteredByClassCodes: it keeps the rows whose normalized
     * class code is not among the arguments. If every row matches, the result is a new, empty
     * DataCube.
     */
    public static DataCube getDataCubeExceptClassCodes(DataCube dataCube, ClassCode... classCodes) {
        List<Long> featureIDs = new ArrayLongList();
        List<ClassNameAnnotation> classNameAnnotations = dataCube.getRowsInfo().getEntities();
        for (ClassNameAnnotation classNameAnnotation : classNameAnnotations) {
            String className = classNameAnnotation.getClassName();
            ClassCode classCode = ClassCode.getClassCode(NumberUtil.removeSFromStringEnd(NumberUtil
                    .getStringWithoutEndingNumber(className)));
            if (!ArrayUtils.contains(classCodes, classCode)) {
                featureIDs.add(classNameAnnotation.getPrimaryId());
            }
        }
        if (featureIDs.size() != 0) {
            return getDataCubeFilteredByFeatures(dataCube, featureIDs);
        }
        return new DataCube();
    }

    public static DataCube getDataCubeFilteredByAnalyteTypes(DataCube dataCube, AnalyteType... analyteTypes) {
        List<Long> featureIDs = new ArrayLongList();
        List<AnalyteTypeAnnotation> analyteTypeAnnotations = dataCube.getRowsInfo().getEntities();
        for (AnalyteTypeAnnotation analyteTypeAnnotation : analyteTypeAnnotations) {
            // AnalyteType.valueOf throws IllegalArgumentException when a row's analyte type string
            // is not an enum constant name, so one unknown value aborts the whole filter.
            if (ArrayUtils.contains(analyteTypes, AnalyteType.valueOf(analyteTypeAnnotation.getAnalyteType()))) {
                featureIDs.add(analyteTypeAnnotation.getPrimaryId());
            }
        }
        if (featureIDs.size() != 0) {
            return getDataCubeFilteredByFeatures(dataCube, featureIDs);
        }
        return new DataCube();
    }

    /**
     * Keeps the rows whose analyte type is not among the arguments, using the same valueOf lookup
     * and the same empty-cube result as the filter above.
     */
    public static DataCube getDataCubeExceptAnalyteTypes(DataCube dataCube, AnalyteType... analyteTypes) {
        List<Long> featureIDs = new ArrayLongList();
        List<AnalyteTypeAnnotation> analyteTypeAnnotations = dataCube.getRowsInfo().getEntities();
        for (AnalyteTypeAnnotation analyteTypeAnnotation : analyteTypeAnnotations) {
            if (!ArrayUtils.contains(analyteTypes, AnalyteType.valueOf(analyteTypeAnnotation.getAnalyteType()))) {
                featureIDs.add(analyteTypeAnnotation.getPrimaryId());
            }
        }
        if (featureIDs.size() != 0) {
            return getDataCubeFilteredByFeatures(dataCube, featureIDs);
        }
        return new DataCube();
    }

    /**
     * Keeps the given sample columns and all rows, because the sample IDs go in the trim call's
     * second, column position. The caller's list is sorted in place before trimming.
     */
    public static DataCube getDataCubeFilteredBySamples(DataCube dataCube, List<Long> sampleIDs) {
        if (sampleIDs.size() != 0) {
            List<Long> rowIDs = dataCube.getRowsInfo().getIdColumn();
            Collections.sort(sampleIDs);
            return dataCube.trim(rowIDs, sampleIDs);
        }
        return new DataCube();
    }

    /**
     * Keeps the given feature rows and all columns, because the feature IDs go in the trim call's
     * first, row position. Collections.sort reorders the caller's list in place, and an empty list
     * gives a new, empty DataCube.
     */
    public static DataCube getDataCubeFilteredByFeatures(DataCube dataCube, List<Long> featureIDs) {
        if (featureIDs.size() != 0) {
            List<Long> columnIDs = dataCube.getColumnsInfo().getIdColumn();
            Collections.sort(featureIDs);
            return dataCube.trim(featureIDs, columnIDs);
        }
        return new DataCube();
    }

    /**
     * The persistence configuration takes its row and column annotation classes from the classes
     * of the first row and first column entity, so the cube needs at least one of each. It passes
     * no data source.
     */
    public static void saveDataCube(DataCube dataCube, String pathToDataCube) {
        DatabasePersistenceConfiguration configuration = new DatabasePersistenceConfiguration(dataCube.getRowsInfo()
                .getEntity(0).getClass(), dataCube.getColumnsInfo().getEntity(0).getClass(), null);
        // mkdirs creates the target directory and any missing parents before the persister writes
        // into it.
        File outDir = FileUtil.getActualFile(pathToDataCube);
        outDir.mkdirs();
        DataCubePersister persister = new CustomLocalDataCubePersister(outDir, configuration);
        persister.persist(dataCube);
    }

    public static void saveDataCubeToCSV(DataCube dataCube, List<AnnotationWrapper> rowsAnnotations,
            List<AnnotationWrapper> columnAnnotations, String rowId, String columnId, String pathToSaving) {
        File outDir = FileUtil.getActualFile(pathToSaving);
        outDir.mkdirs();
        LocalDataCubeToCSVPersister persister = new LocalDataCubeToCSVPersister(outDir, Delimiter.COMA, false, true);
        // A null or empty row or column ID header falls back to "Name", and each is handled
        // separately.
        if (rowId == null || rowId.isEmpty()) {
            rowId = "Name";
        }
        if (columnId == null || columnId.isEmpty()) {
            columnId = "Name";
        }
        persister.persist(dataCube, rowsAnnotations, columnAnnotations, rowId, columnId);
    }

    // Replaces special characters in column names and quotes values that contain commas
    public static DataContainer renameDataColumns(List<DataColumn> annotations) {
        DataContainer container = new IdentityDataContainer();
        List<DataColumn> columnsToDelete = new ArrayList<DataColumn>();
        for (DataColumn annotation : annotations) {
            String name = annotation.getName();
            String changedName = StringUtil.replaceAllSpecialCharactersAsDot(name);
            annotation.setName(changedName);
            // Values are changed in place in the caller's DataColumn, so the quoted text stays in
            // the caller's objects as well as in the returned container.
            for (int i = 0; i < annotation.getData().size(); i++) {
                Object value = annotation.getData().get(i);
                // Each value's toString is searched for a comma, so a null data value throws
                // NullPointerException here.
                if (value.toString().contains(",")) {
                    String element = "\"" + value.toString() + "\"";
                    annotation.getData().set(i, element);
                }
            }
            // Looks up the changed name. A repeated name leaves its first column in the container
            // and removes that first column from the caller's list; the later duplicate stays in
            // the list.
            if (container.getColumn(changedName) == null) {
                container.addColumn(annotation);
            } else {
                columnsToDelete.add(container.getColumn(changedName));
            }
        }
        // Removal happens after the loop, so the caller's list is not changed while it is being
        // iterated.
        for (DataColumn dataColumn : columnsToDelete) {
            annotations.remove(dataColumn);
        }
        return container;
    }

    /**
     * Uses the path exactly as given, unlike readDataCubeDescription, which resolves it through
     * FileUtil.getActualFile first.
     */
    public static DataCube readDataCube(String pathToDataCube) {
        return new LocalDataCubePersister(new File(pathToDataCube)).readAll();
    }

    public static Optional<DataCubeDescription> readDataCubeDescription(String pathToDataCube) {
        return new CustomLocalDataCubePersister(FileUtil.getActualFile(pathToDataCube)).readDataCubeDescription();
    }
    
    /**
     * Loads the cube through the database-backed persister, using the ServiceFactory data source
     * and the chosen annotation classes, then mutates it with the DataCubeTransformer steps.
     */
    private static DataCube readDataCube(File target, List<Codeset> codesets, 
            Class<? extends AnnotationEntity> rowAnnotation, Class<? extends AnnotationEntity> columnAnnotation) {
        DatabasePersistenceConfiguration configuration =
                new DatabasePersistenceConfiguration(rowAnnotation, columnAnnotation, ServiceFactory.getInstance().getDataSource());
        DataCubePersister persister = new DBLocalDataCubePersister(target, configuration);
        DataCube dataCube = persister.readAll();
        // A null result from the persister becomes a RuntimeException that names the absolute
        // path, so callers never get a null cube.
        if (dataCube == null) {
            throw new RuntimeException("Can't read DataCube from: " + target.getAbsolutePath());
        }
        // The return values of these transformer calls are ignored, so they act on the loaded cube
        // itself, one after another in this fixed order.
        DataCubeTransformer.cutClassNameNumber(dataCube);
        DataCubeTransformer.generateGenomicCoordinates(dataCube);
        DataCubeTransformer.generateQCAndNormalizedFlags(dataCube);
        DataCubeTransformer.cutProbeName(dataCube);
        DataCubeTransformer.setGeneNamesForProbes(dataCube, codesets);
        DataCubeTransformer.setSampleNames(dataCube);

        return dataCube;
    }

    public static DataCube readDataCube(Experiment experiment, ExperimentDataKind dataKind) {
        return readDataCube(FileUtil.getActualFile(getPathToDataCube(experiment, dataKind)), experiment, dataKind);
    }

    public static DataCube readDataCube(File target, Experiment experiment, ExperimentDataKind dataKind) {
        // Chooses the row annotation class for the reader. Any path containing "gene.datacube"
        // selects GeneRow even for cross-RLF or multiplexed experiments; otherwise those
        // experiments use ProbeRow and all other experiments use RecordRow.
        boolean probeLevel = experiment.isCrossRLF() || experiment.isMultiplexed();
        boolean geneLevel = target.getAbsolutePath().contains("gene.datacube");
        // Merged experiments supply the combined codesets from ExperimentUtil, and all other
        // experiments supply their own codesets for the gene name lookup.
        return readDataCube(target, ExperimentUtil.isMerged(experiment) ? ExperimentUtil.getMergedCodesets(experiment)
                : experiment.getCodesets(), getRowAnnotationClass(probeLevel, geneLevel), getColumnAnnotationClass(dataKind));
    }

    /**
     * Gene level is tested first, so it takes precedence when both flags are true.
     */
    private static Class<? extends AnnotationEntity> getRowAnnotationClass(boolean probeLevel, boolean geneLevel) {
        if (geneLevel) {
            return GeneRow.class;
        }
        if (probeLevel) {
            return ProbeRow.class;
        }
        return RecordRow.class;
    }

    /**
     * Maps each data kind to its column annotation class.
     */
    private static Class<? extends AnnotationEntity> getColumnAnnotationClass(ExperimentDataKind dataKind) {
        switch (dataKind) {
            case RAW:
                return LaneSampleColumn.class;
            case NORMALIZED:
                return NormalizeColumn.class;
            case COMBINED:
                return CombineColumn.class;
            case RATIO:
                return RatioColumn.class;
            // Any data kind not listed gives null, which the reader then receives as its column
            // annotation class.
            default:
                return null;
        }
    }

    /**
     * The sheet must be a MatrixFloat, or the cast throws ClassCastException. Clone copies only
     * the outer array, so the returned rows are the sheet's own row arrays, and writing to them
     * changes the sheet.
     */
    public static float[][] getFloatMatrix(DataCube dataCube, String sheetName) {
        Matrix matrix = dataCube.getSheet(sheetName);
        return ((MatrixFloat) matrix).getPrimitiveMatrix().clone();
    }

    public static boolean[][] getBooleanMatrix(DataCube dataCube, String sheetName) {
        Matrix matrix = dataCube.getSheet(sheetName);
        return ((MatrixBoolean) matrix).getPrimitiveMatrix().clone();
    }

    public static String[][] getStringMatrix(DataCube dataCube, String sheetName) {
        Matrix matrix = dataCube.getSheet(sheetName);
        return ((MatrixString) matrix).getPrimitiveMatrix().clone();
    }

    /**
     * Copies every attribute of the reference cube into the target as its toString form. A null
     * attribute value throws NullPointerException here.
     */
    public static void copyAttributes(DataCube referenceDataCube, DataCube actualDataCube) {
        SortedMap<String, Serializable> attributes = referenceDataCube.getAttributes();
        for (String key : attributes.keySet()) {
            Object value = attributes.get(key);
            actualDataCube.setAttribute(key, value.toString());
        }
    }

    /**
     * Opens a session only for this lookup. The finally block clears and closes it even when the
     * query throws.
     */
    public static String getPathToDataCube(Experiment experiment, ExperimentDataKind dataKind) {
        Session session = ServiceFactory.getInstance().openSession();
        try {
            return getPathToDataCube(experiment, dataKind, session);
        } finally {
            session.clear();
            session.close();
        }
    }

    /**
     * Finds the file path of the cube produced by the pipeline algorithm that matches the data
     * kind. The first matching algorithm run, in query order, wins, and null is returned when no
     * run matches.
     */
    public static String getPathToDataCube(Experiment experiment, ExperimentDataKind dataKind, Session session) {
        String dataCubePath = null;

        Query query = session.getNamedQuery("findPipelineRuns");
        // The query runs against the first entry of the experiment's experiment list, not the
        // experiment itself, so that list must not be empty.
        experiment = experiment.getExperiments().get(0);
        query.setParameter("experiment", experiment);
        List<PipelineRun> runs = query.list();

        List<PipelineRun> result = new ArrayList<PipelineRun>();

        // Removes duplicate runs by equals while keeping query order, so the first occurrence of
        // each run decides priority.
        for (PipelineRun run : runs) {
            if (!result.contains(run)) {
                result.add(run);
            }
        }

        for (PipelineRun run : result) {
            String pipelineCode = run.getPipeline().getCode();
            if (pipelineCode.equals("PROBE_ANALYSIS")) {
                for (PipelineAlgorithmRun algorithmRun : run.getAlgorithms()) {
                    String algorithmCode = algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode();
                    // In probe analysis, RAW comes from changeDataCubeFromLanesToLaneSamples,
                    // NORMALIZED from subcodeNormalize, COMBINED from probeCombine and RATIO from
                    // probeRatio. The break stops at the first matching algorithm within the run.
                    if ((dataKind == ExperimentDataKind.RAW && algorithmCode.equals("changeDataCubeFromLanesToLaneSamples"))
                            || (dataKind == ExperimentDataKind.NORMALIZED && algorithmCode.equals("subcodeNormalize"))
                            || (dataKind == ExperimentDataKind.COMBINED && algorithmCode.equals("probeCombine"))
                            || (dataKind == ExperimentDataKind.RATIO && algorithmCode.equals("probeRatio"))) {
                        dataCubePath = algorithmRun.getFilePath();
                        break;
                    }
                }
            }
            // Gene pipelines have no RAW mapping, so a RAW request can only be met by a
            // PROBE_ANALYSIS run. Because this check is not in an else branch, a path already
            // found in this run could be replaced here only if the pipeline code matched both
            // branches.
            if (pipelineCode.equals("GENE_ANALYSIS") || pipelineCode.equals("GENE_RATIO_ANALYSIS")) {
                for (PipelineAlgorithmRun algorithmRun : run.getAlgorithms()) {
                    String algorithmCode = algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode();
                    if ((dataKind == ExperimentDataKind.NORMALIZED && algorithmCode.equals("geneSqueeze"))
                            || (dataKind == ExperimentDataKind.COMBINED && algorithmCode.equals("geneCombine"))
                            || (dataKind == ExperimentDataKind.RATIO && algorithmCode.equals("geneRatio"))) {
                        dataCubePath = algorithmRun.getFilePath();
                        break;
                    }
                }
            }
            // The first run that produced a path ends the search, so later runs cannot override
            // it.
            if (dataCubePath != null) {
                break;
            }
        }
        return dataCubePath;
    }

    /**
     * Picks a sheet: RAW uses the raw data sheet, RATIO uses the p-values sheet when pValuesMatrix
     * is true, and every other case, including RATIO without p-values, uses the default sheet.
     */
    public static Matrix<Float> getActualMatrix(DataCube dataCube, ExperimentDataKind dataKind, boolean pValuesMatrix) {
        if (dataKind == ExperimentDataKind.RAW) {
            return dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
        } else if ((dataKind == ExperimentDataKind.RATIO) && pValuesMatrix) {
            return dataCube.getSheet(MatrixName.P_VALUES_SHEET.getName());
        } else {
            return dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
        }
    }

    public static Matrix<Float> getActualMatrix(DataCube dataCube, ExperimentDataKind dataKind) {
        return getActualMatrix(dataCube, dataKind, false);
    }

    /**
     * Collapses probe rows into one row per gene by averaging each column over all rows that share
     * the gene ID. It keeps the first qualifying row annotation as the gene's row and reuses the
     * source cube's columns info object.
     */
    public static DataCube rebuildDataCubeByGenes(DataCube dataCube, ExperimentDataKind dataKind) {
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        String sheetName;
        if (dataKind == ExperimentDataKind.RAW) {
            sheetName = MatrixName.RAW_DATA_SHEET.getName();
        } else {
            sheetName = MatrixName.DEFAULT_SHEET.getName();
        }

        Matrix matrix = getActualMatrix(dataCube, dataKind);
        // The cast requires a float sheet, and the clone shares row arrays with the source sheet,
        // which is only read here.
        float[][] defaultMatrix = ((MatrixFloat) matrix).getPrimitiveMatrix().clone();

        ArrayLongList geneIDs = new ArrayLongList();
        List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<RowAnnotation>();
        // Gene IDs are collected in first-seen order, taking only rows whose class name starts
        // with the Endogenous, Housekeeping or Invariant label. A later row with an already-seen
        // gene ID is skipped.
        for (RowAnnotation rowAnnotation : rowsInfo.getEntities()) {
            if (!geneIDs.contains(rowAnnotation.getGeneId())
                    && (rowAnnotation.getClassName().startsWith(ClassCode.ENDOGENOUS.getLabel())
                            || rowAnnotation.getClassName().startsWith(ClassCode.HOUSEKEEPING.getLabel()) || rowAnnotation
                            .getClassName().startsWith(ClassCode.INVARIANT.getLabel()))) {
                geneIDs.add(rowAnnotation.getGeneId());
                filteredAnnotationsByGeneId.add(rowAnnotation);
            }
        }

        // The result has one row per collected gene and the same column count as the source cube.
        float[][] resultMatrix = new float[geneIDs.size()][dataCube.getColumnCount()];
        for (int i = 0; i < dataCube.getColumnCount(); i++) {
            for (int j = 0; j < geneIDs.size(); j++) {
                long geneId = geneIDs.getLong(j);
                float sum = 0f;
                int size = 0;
                for (int k = 0; k < dataCube.getRowCount(); k++) {
                    RowAnnotation rowAnnotation = rowsInfo.getEntity(k);
                    if (rowAnnotation.getGeneId() == geneId) {
                        sum = sum + defaultMatrix[k][i];
                        size++;
                    }
                    // The average is rewritten after every row, so the value left is the mean of
                    // all rows that carry this gene ID, from any class. For example, values 2 and
                    // 4 give 3.
                    resultMatrix[j][i] = sum / size;
                }
            }
        }
        DataContainer resultRowsInfo = new IdentityDataContainer();
        for (RowAnnotation rowAnnotation : filteredAnnotationsByGeneId) {
            resultRowsInfo.addEntity(rowAnnotation);
        }
        // The new cube stores its single sheet under the raw sheet name for RAW and the default
        // sheet name otherwise, matching the sheet that getActualMatrix reads.
        DataCube geneDataCube =
                new DataCube(Matrix.factory(resultMatrix), sheetName, resultRowsInfo, dataCube.getColumnsInfo());
        copyAttributes(dataCube, geneDataCube);

        // Rows are marked as features and columns as samples, since the attributes copied above do
        // not set these data types.
        geneDataCube.setRowsDataType(LineDataType.Features);
        geneDataCube.setColumnsDataType(LineDataType.Samples);

        return geneDataCube;
    }

    /**
     * Adds each annotation column to rows or columns info only when no column of that name exists
     * yet, so existing columns are never replaced and the first of two same-named inputs wins.
     */
    public static void addAnnotations(DataCube dataCube, List<DataColumn> rowAnnotations,
            List<DataColumn> columnAnnotations) {
        DataContainer rowsInfo = dataCube.getRowsInfo();
        DataContainer columnsInfo = dataCube.getColumnsInfo();
        for (DataColumn dataColumn : rowAnnotations) {
            String name = dataColumn.getName();
            if (rowsInfo.getColumn(name) == null) {
                rowsInfo.addColumn(dataColumn);
            }
        }
        for (DataColumn dataColumn : columnAnnotations) {
            String name = dataColumn.getName();
            if (columnsInfo.getColumn(name) == null) {
                columnsInfo.addColumn(dataColumn);
            }
        }
    }

    /**
     * All old sheets are removed, including ones missing from the map, so only renamed sheets
     * survive. The renamed sheets are added after the removal, so a new name that equals an
     * existing old name is kept.
     */
    public static void renameSheets(DataCube dataCube, Map<String, String> names) {
        // The sheet names are copied before iterating, so removing sheets below does not change
        // the set being walked.
        Set<String> sheetNames = new LinkedHashSet<String>(dataCube.getSheetNames());
        Map<String, Matrix> renamedSheets = new LinkedHashMap<String, Matrix>();
        for (String sheetName : sheetNames) {
            // If two old names map to the same new name, the later sheet in the cube's order
            // overwrites the earlier one in this map, so only one sheet survives under that name.
            if (names.containsKey(sheetName)) {
                renamedSheets.put(names.get(sheetName), dataCube.getSheet(sheetName));
            }
        }
        for (String sheetName : sheetNames) {
            dataCube.removeSheet(sheetName);
        }
        for (Map.Entry<String, Matrix> renamedSheet : renamedSheets.entrySet()) {
            dataCube.addSheet(renamedSheet.getKey(), renamedSheet.getValue());
        }
    }

    /**
     * Keeps every row whose className column value is not exactly one of the given names, a
     * case-sensitive exact match. It then trims by the kept row indexes, passing null for the
     * columns.
     */
    public static DataCube excludeRowsByClassName(DataCube dataCube, String... classNames) {
        DataColumn classNameColumn = dataCube.getRowsInfo().getColumn("className");
        List<String> classNameList = Arrays.asList(classNames);
        PrimitiveList classNamesAll = classNameColumn.getData();
        List<Integer> rowIndexes = new ArrayList<Integer>();
        for (int i = 0; i < classNamesAll.size(); i++) {
            String name = classNamesAll.get(i).toString();
            if (!classNameList.contains(name)) {
                rowIndexes.add(i);
            }
        }
        // Row indexes are collected in ascending order. For example, class names [Endogenous,
        // Extended, Reserved] with Extended and Reserved excluded keep only index 0.
        return dataCube.trimByIndexes(rowIndexes, null);
    }

    /**
     * Drops the rows whose className is exactly "Extended" or "Reserved".
     */
    public static DataCube excludeExtendedAndReservedRows(DataCube dataCube) {
        return excludeRowsByClassName(dataCube, "Extended", "Reserved");
    }

    /**
     * Builds one cube for a merged experiment by reading each member experiment's cube of the
     * given kind and merging them left to right. The final cube gets median values in overlapping
     * cells, rewritten column entities and codeset attributes. The intermediate pairwise merges
     * are recorded in the returned MergedData.
     */
    public static MergedData mergeDataCubes(Experiment experiment, ExperimentDataKind dataKind) {
        List<DataCube<AnnotationEntity, AnnotationEntity>> dataCubes =
                new ArrayList<DataCube<AnnotationEntity, AnnotationEntity>>();

        List<NormalizedData> mergedNormalizedDataList = ExperimentUtil.getNormalizedDataList(experiment);
        List<LaneSample> laneSamples = new ArrayList<LaneSample>();
        for (NormalizedData normalizedData : mergedNormalizedDataList) {
            laneSamples.add(normalizedData.getLane());
        }
        // Lane samples are taken from the merged normalized data and get treatment groups from the
        // experiment's conditions. These treatment groups are later read when building
        // LaneSampleColumn entities.
        LaneUtil.populateLanesWithTreatmentGroups(ExperimentUtil.getConditions(experiment), laneSamples);
        MergedData mergedData = new MergedData();
        // Each member experiment's cube is located and read one at a time. This opens one session
        // per path lookup and happens before the empty check below.
        for (Experiment mergedExperiment : ExperimentUtil.getMergedExperiments(experiment)) {
            String pathToDataCube = DataCubeService.getPathToDataCube(mergedExperiment, dataKind);
            File target = FileUtil.getActualFile(pathToDataCube);
            DataCube dataCube = readDataCube(target, mergedExperiment, dataKind);
            dataCubes.add(dataCube);
        }

        CodesetSamplePattern fakeSample = CodesetSamplePatternUtil.createFakeSample();
        Mergeable<AnnotationEntity, MergingParameters> rowEntityMerger = new RowEntityMerger();
        Mergeable<AnnotationEntity, MergingParameters> columnEntityMerger;
        // RAW columns are merged as lane samples and every other kind as normalized columns. Both
        // mergers receive the merged normalized data and the same sample from createFakeSample.
        if (dataKind == ExperimentDataKind.RAW) {
            columnEntityMerger = new LaneSampleColumnEntityMerger(mergedNormalizedDataList, fakeSample);
        } else {
            columnEntityMerger = new NormalizeColumnEntityMerger(mergedNormalizedDataList, fakeSample);
        }
        Matchable<AnnotationEntity> rowEntityMatcher = new RowEntityMatcher();
        Matchable<AnnotationEntity> columnEntityMatcher = new ColumnEntityMatcher();

        // No member cubes is an error. One member cube is returned as loaded, without sample
        // naming, median values, entity rewriting or the attributes set at the end.
        if (dataCubes.size() == 0) {
            throw new IllegalArgumentException("There are not DataCubes to merge");
        }
        if (dataCubes.size() == 1) {
            mergedData.setMergedDataCube(dataCubes.get(0));
            return mergedData;
        }

        DataCubeMerger dataCubeMerger =
                new DataCubeMerger(rowEntityMatcher, columnEntityMatcher, rowEntityMerger, columnEntityMerger);

        // One parameters object is shared by every pairwise merge, and its position values are
        // read at the end to compute the medians.
        MergingParameters parameters = new MergingParametersImpl();
        parameters.setDoScalingEnabled(experiment.isDoScalingEnabled());

        DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube = null;
        int i = 0;
        // Folds the cubes pairwise: the running result is merged with the next cube on each pass,
        // and the method returns once the last cube has been merged.
        while (i < dataCubes.size()) {
            if (mergedDataCube == null) {
                mergedDataCube = dataCubes.get(i);
            }
            // Only the first cube is named through its own member records. Later running results
            // are intermediate merge outputs and are named through the parent records' own IDs.
            boolean merged = i >= 1;
            setSampleNames(mergedDataCube, mergedNormalizedDataList, merged, dataKind);
            mergedDataCube = removeColumnsWithoutSampleName(mergedDataCube);

            // Prepare another DataCube for merging:
            i++;
            // The next cube is always named through the member records, since it comes straight
            // from one experiment. Columns left without a sample name are dropped before the
            // merge.
            DataCube<AnnotationEntity, AnnotationEntity> second = dataCubes.get(i);
            setSampleNames(second, mergedNormalizedDataList, false, dataKind);
            second = removeColumnsWithoutSampleName(second);

            DataCube<AnnotationEntity, AnnotationEntity> intermediateDataCube =
                    dataCubeMerger.merge(mergedDataCube, second, parameters);
            // Each pairwise step keeps the two inputs, the result and the scale factor, common ID
            // and common value maps read from the shared parameters at that moment.
            IntermediateData intermediateData =
                    new IntermediateData(mergedDataCube, second, intermediateDataCube,
                            parameters.getDefaultMergedColumnIdToScaleFactorMap(), parameters.getCommonRowPrimaryIDMap(),
                            parameters.getCommonColumnPrimaryIDMap(), parameters.getDefaultCommonValuesMap());
            mergedData.addIntermediateResults(intermediateData);
            mergedDataCube = intermediateDataCube;

            // Reached only after the last cube has been merged. From here the running result is
            // finalized and returned.
            if (i == dataCubes.size() - 1) {
                Set<String> sheetNames = mergedDataCube.getSheetNames();
                ArrayLongList rowIDs = (ArrayLongList) mergedDataCube.getRowsInfo().getIdColumn();
                ArrayLongList columnIDs = (ArrayLongList) mergedDataCube.getColumnsInfo().getIdColumn();
                for (String sheetName : sheetNames) {
                    Matrix<Float> matrix = mergedDataCube.getSheet(sheetName);
                    for (int j = 0; j < rowIDs.size(); j++) {
                        long rowID = rowIDs.get(j);
                        for (int k = 0; k < columnIDs.size(); k++) {
                            long columnID = columnIDs.get(k);
                            // Each cell whose position has collected values in the parameters is
                            // replaced by their median; cells with no values keep the merged
                            // value.
                            List<Float> values = parameters.getValuesInPosition(new Position(rowID, columnID), sheetName);
                            if (!values.isEmpty()) {
                                // The values are unboxed to double for Apache Commons Math Median.
                                // For example, 2, 5, 9 give 5, and 2, 4 give 3.
                                float median = (float) new Median().evaluate(ArrayUtil.unboxToPrimitive(values, double[].class));
                                matrix.setItem(j, k, median);
                            }
                        }
                    }
                }

                // For RAW, every column whose ID matches a member lane sample gets a
                // LaneSampleColumn built from the parent lane sample's ID, lane, treatment group
                // and the fake sample. Columns with no match keep their entity.
                if (dataKind == ExperimentDataKind.RAW) {
                    for (LaneSample laneSample : laneSamples) {
                        for (LaneSample sample : laneSample.getMergedLaneSamples()) {
                            int index = columnIDs.indexOf(sample.getId());
                            if (index != -1) {
                                LaneSampleColumn laneSampleColumn =
                                        new LaneSampleColumn(laneSample.getId(), laneSample.getLane().getId(),
                                                fakeSample.getId(), laneSample.getTreatmentGroup().getId());
                                mergedDataCube.getColumnsInfo().setEntityAt(laneSampleColumn, index);
                            }
                        }
                    }
                }
                // For NORMALIZED, matched columns get a NormalizeColumn keyed by the parent
                // normalized data. COMBINED and RATIO cubes keep the entities the merger produced.
                if (dataKind == ExperimentDataKind.NORMALIZED) {
                    for (NormalizedData normalizedData : mergedNormalizedDataList) {
                        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
                            int index = columnIDs.indexOf(data.getId());
                            if (index != -1) {
                                NormalizeColumn normalizeColumn =
                                        new NormalizeColumn(normalizedData.getId(), normalizedData.getLane().getLane()
                                                .getId(), normalizedData.getLane().getId(), normalizedData.getLane()
                                                .getTreatmentGroup().getId(), fakeSample.getId());

                                // The merged flag is true only when the parent has one member per
                                // merged experiment. For example, with 3 experiments and 2 members
                                // it is false.
                                int size = ExperimentUtil.getMergedExperiments(experiment).size();
                                normalizeColumn.setMergedFlag(normalizedData.getMergedNormalizedData().size() == size);
                                mergedDataCube.getColumnsInfo().setEntityAt(normalizeColumn, index);
                            }
                        }
                    }
                }

                // RAW is tagged LANE_SAMPLE and every other kind NORMALIZE. The multi-RLF
                // attribute is always "true" for a merged result, and the other flags come from
                // the experiment.
                mergedDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(),
                        (dataKind == ExperimentDataKind.RAW) ? ColumnType.LANE_SAMPLE : ColumnType.NORMALIZE);
                mergedDataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), RowType.CODESET_RECORD);
                mergedDataCube.setAttribute(DataCubeAttribute.ANALYTE_TYPES.toString(),
                        AnalyteTypeUtil.toJSON(ExperimentUtil.getAnalyteTypes(experiment)));
                mergedDataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED.toString(), experiment.isMultiplexed()
                        ? "true" : "false");
                mergedDataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED_32.toString(),
                        experiment.isMultiplexed32() ? "true" : "false");
                mergedDataCube.setAttribute(DataCubeAttribute.CODESET_CROSS_RLF.toString(), experiment.isCrossRLF() ? "true"
                        : "false");
                mergedDataCube.setAttribute(DataCubeAttribute.CODESET_MULTI_RLF.toString(), "true");

                // The final naming uses the parent records' own IDs, which now match the rewritten
                // column entities.
                setSampleNames(mergedDataCube, mergedNormalizedDataList, true, dataKind);
                mergedData.setMergedDataCube(mergedDataCube);
                return mergedData;
            }
        }
        return mergedData;
    }

    /**
     * Keeps only columns whose ColumnAnnotation has a non-empty sample name. Every column entity
     * must be a ColumnAnnotation, or the cast throws ClassCastException.
     */
    public static DataCube<AnnotationEntity, AnnotationEntity> removeColumnsWithoutSampleName(
            DataCube<AnnotationEntity, AnnotationEntity> dataCube) {
        List<Long> colIds = new ArrayList<Long>();
        for (int i = 0; i < dataCube.getColumnCount(); i++) {
            ColumnAnnotation columnAnnotation = (ColumnAnnotation) dataCube.getColumnsInfo().getEntity(i);
            if (StringUtil.isNotEmpty(columnAnnotation.getSampleName())) {
                colIds.add(columnAnnotation.getPrimaryId());
            }
        }
        return dataCube.trimByColIds(colIds);
    }

    /**
     * Copies each normalized data record's sample name onto matching columns in place. With merged
     * true, columns are matched by the record's own ID (its lane sample ID for RAW); with merged
     * false, they are matched through each of its member records.
     */
    public static void setSampleNames(DataCube dataCube, List<NormalizedData> normalizedDataList, boolean merged,
            ExperimentDataKind dataKind) {
        DataContainer columnsInfo = dataCube.getColumnsInfo();
        ArrayLongList ids = (ArrayLongList) columnsInfo.getIdColumn();
        for (NormalizedData normalizedData : normalizedDataList) {
            // Merged cubes carry the parent IDs, so a RAW column with the parent's lane sample ID,
            // or another column with the parent's normalized data ID, receives the parent's sample
            // name.
            if (merged) {
                if (dataKind == ExperimentDataKind.RAW) {
                    int index = ids.indexOf(normalizedData.getLane().getId());
                    if (index != -1) {
                        ColumnAnnotation columnAnnotation = (ColumnAnnotation) columnsInfo.getEntity(index);
                        columnAnnotation.setSampleName(normalizedData.getSampleName());
                    }
                } else {
                    int index = ids.indexOf(normalizedData.getId());
                    if (index != -1) {
                        ColumnAnnotation columnAnnotation = (ColumnAnnotation) columnsInfo.getEntity(index);
                        columnAnnotation.setSampleName(normalizedData.getSampleName());
                    }
                }
            } else {
                // Unmerged cubes carry member IDs. For example, a parent named S1 with members
                // whose IDs are 11 and 12 names the columns with ID 11 or 12 "S1".
                for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
                    if (dataKind == ExperimentDataKind.RAW) {
                        int index = ids.indexOf(data.getLane().getId());
                        if (index != -1) {
                            ColumnAnnotation columnAnnotation = (ColumnAnnotation) columnsInfo.getEntity(index);
                            columnAnnotation.setSampleName(normalizedData.getSampleName());
                        }
                    } else {
                        int index = ids.indexOf(data.getId());
                        if (index != -1) {
                            ColumnAnnotation columnAnnotation = (ColumnAnnotation) columnsInfo.getEntity(index);
                            columnAnnotation.setSampleName(normalizedData.getSampleName());
                        }
                    }
                }
            }
        }
    }
}
