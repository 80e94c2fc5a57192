/*
 * Builds the sample (column) and gene (row) annotation columns shown for an experiment, and
 * matches CSV annotations supplied by the user against them. On the sample path, container columns
 * are cloned and lane-derived columns added, then only those named in a rebuilt info list are kept
 * and renamed; QC columns from per-analyte producers and factor columns read through a Hibernate
 * session follow, and all-empty columns are dropped at the end. The gene path works the same way
 * with a gene info list plus per-codeset annotations. The two static info lists are shared state
 * that the prepare methods clear and refill, and getShortName reads whatever the last sample call
 * left there.
 */
package com.lorrivik.services.util;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AnnotationDescription;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
import com.lorrivik.services.annotation.AnnotationProducer;
import com.lorrivik.services.annotation.impl.AmplificationControlQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.AmplificationControlQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.BindingDensityQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.BindingDensityQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.CarryOverContaminationQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.CarryOverContaminationQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.FmDetectionQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.FmDetectionQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.FragmentationQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.FragmentationQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.ImagingQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.ImagingQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.InvariantQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.InvariantQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.LaneTemperaturePosAQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.LaneTemperaturePosDQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.LaneTemperatureQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.LigationQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.LigationQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.PositiveControlQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.PositiveControlQCFlagAnnotationProducer;
import com.lorrivik.services.annotation.impl.SampleAmplifiabilityQCAnnotationProducer;
import com.lorrivik.services.annotation.impl.SampleAmplifiabilityQCFlagAnnotationProducer;
import com.lorrivik.services.pipeline.algorithm.ClusterAnnotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
import org.joda.primitives.list.impl.ArrayBooleanList;
import org.joda.primitives.list.impl.ArrayDoubleList;
import org.joda.primitives.list.impl.ArrayFloatList;
import org.joda.primitives.list.impl.ArrayIntList;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;
import org.joda.primitives.listiterator.LongListIterator;

/**
 * Stateless apart from the two static info lists, which every prepare call overwrites, so two
 * preparations running at once would share and clear the same lists.
 */
public class AnnotationUtil {

    /**
     * Position of the column name inside each inner array passed to getIdColumnIndex; the
     * remaining elements of that array are the column's values.
     */
    public static final int INDEX_OF_COLUMN_NAME = 0;
    /**
     * Names rejected by checkAnnotationsByName. The match is exact and case-sensitive, so "TRUE"
     * is rejected while "true" passes.
     */
    public static final List<String> RESERVED_WORDS = Lists.newArrayList(
            "if", "else", "repeat", "while", "function", "for", "in", "next", "break", "TRUE", "FALSE",
            "NULL", "Inf", "NA_integer", "NA_real", "NA_complex", "NA_character"
    );
    /**
     * Ordered short-name to display-name mapping for sample annotations. Its order sets the order
     * of the kept columns, and getShortName uses it to map display names back to container column
     * names.
     */
    public static final List<AnnotationInfo> SAMPLE_ANNOTATION_INFO_LIST = new LinkedList<>();
    /**
     * Ordered short-name to display-name mapping for gene annotations, rebuilt by
     * fillGeneAnnotationInfoList for each experiment.
     */
    public static final List<AnnotationInfo> GENE_ANNOTATION_INFO_LIST = new LinkedList<>();

    /**
     * Clears and rebuilds the sample list for this experiment and data kind. Only entries whose
     * short name exists as a container column, or is added from lanes, survive renameAnnotation;
     * the others are silently skipped.
     */
    private static void fillSampleAnnotationInfoList(Experiment experiment, ExperimentDataKind kind) {
        // The list is static, so it is cleared first; otherwise entries from an earlier experiment
        // would pile up.
        SAMPLE_ANNOTATION_INFO_LIST.clear();
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("name", "File Name", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("description", "Description", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("batchId", "Batch ID", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("laneSampleName", "Sample Name", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("cartridgeId", "Cartridge Id", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("laneNumber", "Lane Number", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("analyteTypes", "Analyte Types", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("systemType", "System Type", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("geneRLF", "Gene RLF", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("scannerId", "Scanner Id", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("stagePosition", "Stage Position", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("owner", "Owner", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("scannedDate", "Scanned Date", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("comments", "Comments", AnnotationType.Categorical));
        SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("gender", "Gender", AnnotationType.Categorical));
        //list of QC Annotations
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
        // The normalization flag is listed only for normalized data.
        if (kind == ExperimentDataKind.NORMALIZED) {
            SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("normQCFlag", "Normalization Flag", AnnotationType.Boolean));
        }
        // "Is Reference" is listed for raw data, and for normalized data only when the experiment
        // has an SNV analyte type.
        if (kind == ExperimentDataKind.RAW ||
                (kind == ExperimentDataKind.NORMALIZED && AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV))) {
            SAMPLE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("calibrationReferenceFlag", "Is Reference", AnnotationType.Boolean));
        }


    }

    /**
     * Clears and rebuilds the gene list. Which identifier columns appear depends on analyte types,
     * on RLF loading or merging, and on multiplexing.
     */
    private static void fillGeneAnnotationInfoList(Experiment experiment) {
        GENE_ANNOTATION_INFO_LIST.clear();
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.miRNA, AnalyteType.CNV})) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("probeName", "Probe Name", AnnotationType.Categorical));
        }
        // Probe ID is listed when the codeset was loaded from an RLF or the experiment is merged.
        if (experiment.isRlfLoadedCodeSet() || ExperimentUtil.isMerged(experiment)) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("probeIdentifier", "Probe ID", AnnotationType.Categorical));
        }
        // With CNV, the same accessionNumber source column is listed twice, once as "Region Name"
        // here and once as "Accession Number" below, so it yields two renamed copies.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV})) {
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("accessionNumber", "Region Name", AnnotationType.Categorical));
        }
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("geneName", "Gene Name", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("accessionNumber", "Accession Number", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("className", "Class Name", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("analyteType", "Analyte Type", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("codesetName", "Codeset Name", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("genomeStrand", "Genome Strand", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("genomeBuild", "Genome Build", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("chromosome", "Chromosome", AnnotationType.Categorical));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("startPosition", "Start Position", AnnotationType.Continuous));
        GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("endPosition", "End Position", AnnotationType.Continuous));
        // The per-probe "Annotation" column is listed only for single-codeset experiments.
        // Multiplexed and cross-RLF ones get codeset-specific annotation columns from
        // getCodesetGeneAnnotations instead.
        if (!experiment.isMultiplexed() && !experiment.isCrossRLF())
            GENE_ANNOTATION_INFO_LIST.add(new AnnotationInfo("annotation", "Annotation", AnnotationType.Categorical));

    }

    /**
     * Returns the sample annotation columns in this order: renamed container and lane columns in
     * info-list order, then QC columns, then experiment factor columns. Columns with no real
     * values are removed at the end. Each column has one value per ColumnAnnotation whose lane
     * belongs to the experiment.
     */
    public static List<DataColumn> prepareNSolverSampleAnnotations(DataContainer columnsInfo,
                                                                   Experiment experiment,
                                                                   ExperimentDataKind kind) {
        // Must run first, because the loop below iterates the freshly filled static list.
        fillSampleAnnotationInfoList(experiment, kind);
        // For multiplexed experiments, each sample name is prefixed with its 1-based group, e.g.
        // name "s1.RCC" with groupIndex 0 becomes "Set 1 () s1.RCC". The change is written into
        // columnsInfo's own name column. Checking only whether the first name already starts with
        // "Set" keeps a repeated call from adding the prefix twice.
        if (experiment.isMultiplexed()) {
            if (!columnsInfo.getColumn("name").getData().get(0).toString().startsWith("Set")) {
                PrimitiveList nameList = columnsInfo.getColumn("name").getData();
                PrimitiveList groupIndex = columnsInfo.getColumn("groupIndex").getData();
                for (int i = 0; i < nameList.size(); i++) {
                    String name = nameList.get(i).toString();
                    // groupIndex is 0-based, so 1 is added for display.
                    Integer index = Integer.parseInt(groupIndex.get(i).toString()) + 1;
                    nameList.set(i, "Set " + index + " () " + name);
                }
            }
        }
        List<DataColumn> annotations = new LinkedList(columnsInfo.getDataColumns());
        List<DataColumn> resultAnnotationsList = new LinkedList();
        List<Lane> lanes = ExperimentUtil.getLanes(experiment);
        List<ColumnAnnotation> columnAnnotations = columnsInfo.getEntities();
        // Lanes are indexed by id so each column annotation can find its lane in constant time.
        Map<Long, Lane> laneMap = new HashMap();

        for (Lane lane : lanes) {
            laneMap.put(lane.getId(), lane);
        }

        // Lanes in column order. A column whose lane id is absent from the experiment is skipped,
        // so these lists can be shorter than the container columns.
        List<Lane> filteredLanes = new ArrayList<>();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            long laneId = columnAnnotation.getLaneId();
            if (laneMap.containsKey(laneId)) {
                filteredLanes.add(laneMap.get(laneId));
            }
        }

        // Clones keep the renaming and transforming below from touching the container's columns.
        // The insertion order is kept, but the final order comes from the info list.
        Map<String, DataColumn> annotationsMap = new LinkedHashMap();
        for (DataColumn annotation : annotations) {
            annotationsMap.put(annotation.getName(), annotation.clone());
        }

        // Lane-derived columns are put under their short names, replacing any container column
        // with the same key. They are filled below in filteredLanes order.
        ArrayObjectList laneNumberData = new ArrayObjectList();
        annotationsMap.put("laneNumber", new DataColumn("laneNumber", laneNumberData));
        ArrayObjectList analyteTypesData = new ArrayObjectList();
        annotationsMap.put("analyteTypes", new DataColumn("analyteTypes", analyteTypesData));
        ArrayObjectList systemTypeData = new ArrayObjectList();
        annotationsMap.put("systemType", new DataColumn("systemType", systemTypeData));
        ArrayObjectList geneRLFData = new ArrayObjectList();
        annotationsMap.put("geneRLF", new DataColumn("geneRLF", geneRLFData));
        ArrayObjectList ownerData = new ArrayObjectList();
        annotationsMap.put("owner", new DataColumn("owner", ownerData));
        ArrayObjectList scannedDateData = new ArrayObjectList();
        annotationsMap.put("scannedDate", new DataColumn("scannedDate", scannedDateData));
        ArrayObjectList commentsData = new ArrayObjectList();
        annotationsMap.put("comments", new DataColumn("comments", commentsData));

        for (Lane lane : filteredLanes) {
            Codeset codeset = lane.getCodeset();

            laneNumberData.add(lane.getLaneNumber());
            // With no codeset, analyte and system types become "" so every lane-derived column
            // stays as long as filteredLanes.
            if (codeset != null) {
                analyteTypesData.add(AnalyteTypeDetailsUtil.getAnalyteTypesAsString(CodesetUtil.getAnalyteTypeDetailsListExceptSystem(codeset)));
                systemTypeData.add(codeset.getSystemType() != null ? codeset.getSystemType().toString() : "");
            } else {
                analyteTypesData.add("");
                systemTypeData.add("");
            }
            // Nulls are stored as "", which excludeEmptyAnnotations later turns into "NA", or it
            // drops the whole column if every value is empty.
            geneRLFData.add(lane.getGeneRLF() != null ? lane.getGeneRLF() : "");
            ownerData.add(lane.getOwner() != null ? lane.getOwner() : "");
            scannedDateData.add(lane.getScannedDate() != null ? lane.getScannedDate().toString() : "");
            commentsData.add(lane.getComments() != null ? lane.getComments() : "");

        }

        // Only names in the info list are kept, in list order, each renamed to its display name;
        // container columns not listed are dropped here.
        for (AnnotationInfo annotationInfo : SAMPLE_ANNOTATION_INFO_LIST) {
            DataColumn renamedAnnotation = renameAnnotation(annotationsMap, annotationInfo.getShortName(), annotationInfo.getFullName());
            if (renamedAnnotation != null) {
                renamedAnnotation.setDescription(AnnotationDescription.ADDITIONAL_ATTRIBUTES.getLabel());
                resultAnnotationsList.add(renamedAnnotation);
            }

        }

        // Applied only to the renamed columns; the QC and factor columns appended afterwards are
        // not passed through it.
        DataCubeTransformer.transformAnnotations(resultAnnotationsList);

        resultAnnotationsList.addAll(getQCAnnotations(columnsInfo, experiment));

        // The already collected columns are passed in so that a factor whose name clashes with one
        // of them gets a "_n" suffix.
        resultAnnotationsList.addAll(getSampleFactorsAnnotations(columnsInfo, resultAnnotationsList));

        return excludeEmptyAnnotations(resultAnnotationsList);
    }

    /**
     * Builds one column per distinct QC annotation producer found in the lanes' QC details. Each
     * column has one value per filtered lane, taken from producer.getValue. Lanes with no QC
     * details add no producers but still get a value in every column.
     */
    private static List<DataColumn> getQCAnnotations(DataContainer<ColumnAnnotation> colsInfo, Experiment experiment) {
        List<Lane> lanes = ExperimentUtil.getLanes(experiment);
        List<ColumnAnnotation> columnAnnotations = colsInfo.getEntities();
        Map<Long, Lane> laneMap = new HashMap();

        for (Lane lane : lanes) {
            laneMap.put(lane.getId(), lane);
        }
        // Rebuilt the same way as in prepareNSolverSampleAnnotations, so QC values line up row for
        // row with the sample columns.
        List<Lane> filteredLanes = new ArrayList<>();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            long laneId = columnAnnotation.getLaneId();
            if (laneMap.containsKey(laneId)) {
                filteredLanes.add(laneMap.get(laneId));
            }
        }

        // system QC producers go first, then the ones of the other analyte types
        List<AnnotationProducer> uniqueAnnotationProducers = new ArrayList<>();
        // Within each lane, producers for SYSTEM details are added before the others. Across
        // lanes, a later lane's new system producers are appended after earlier lanes' other
        // producers. Duplicates are detected with List.contains, so they depend on
        // AnnotationProducer.equals, because fresh instances are built for every QCDetails.
        for (Lane lane : filteredLanes) {
            if (lane != null && (LaneUtil.getQCDetailsList(lane)) != null) {
                for (QCDetails qcDetails : LaneUtil.getQCDetailsList(lane)) {
                    if (qcDetails.getAnalyteType() != AnalyteType.SYSTEM) continue;
                    List<AnnotationProducer> annotationProducers = getAnnotationProducers(qcDetails);
                    for (AnnotationProducer annotationProducer : annotationProducers) {
                        if (!uniqueAnnotationProducers.contains(annotationProducer)) {
                            uniqueAnnotationProducers.add(annotationProducer);
                        }
                    }
                }
                for (QCDetails qcDetails : LaneUtil.getQCDetailsList(lane)) {
                    if (qcDetails.getAnalyteType() == AnalyteType.SYSTEM) continue;
                    List<AnnotationProducer> annotationProducers = getAnnotationProducers(qcDetails);
                    for (AnnotationProducer annotationProducer : annotationProducers) {
                        if (!uniqueAnnotationProducers.contains(annotationProducer)) {
                            uniqueAnnotationProducers.add(annotationProducer);
                        }
                    }
                }
            }
        }

        List<DataColumn> qcAnnotations = new ArrayList<>();
        for (AnnotationProducer annotationProducer : uniqueAnnotationProducers) {
            ArrayObjectList data = new ArrayObjectList();
            for (Lane filteredLane : filteredLanes) {
                // Values are cast to Comparable, so a producer must return a Comparable (or null)
                // for each lane.
                data.add((Comparable) annotationProducer.getValue(filteredLane));
            }
            DataColumn annotation = new DataColumn(annotationProducer.getName(), data);
            annotation.setDescription(AnnotationDescription.ADDITIONAL_ATTRIBUTES.getLabel());
            qcAnnotations.add(annotation);
        }
        return qcAnnotations;
    }

    /**
     * Maps a QC details entry to the producers for the checks its parameter enables. Within each
     * check the flag producer comes before the value producer, and lane temperature adds a flag
     * plus two value producers. Analyte types without a case get an empty list.
     */
    private static List<AnnotationProducer> getAnnotationProducers(QCDetails qcDetails) {
        List<AnnotationProducer> annotationProducers = new ArrayList<>();
        AnalyteType analyteType = qcDetails.getAnalyteType();
        QCParameter qcParameter = qcDetails.getQcParameter();
        // mRNA, FUSION and PROTEIN share the single 0.5fm detection check; the other types each
        // add their own set of checks.
        switch (analyteType) {
            case mRNA:
            case FUSION:
            case PROTEIN:
                if (qcParameter.isDetectFmQC()) {
                    annotationProducers.add(new FmDetectionQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new FmDetectionQCAnnotationProducer(analyteType));
                }
                break;
            case CNV:
                if (qcParameter.isDetectFmQC()) {
                    annotationProducers.add(new FmDetectionQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new FmDetectionQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isFragmentationQC()) {
                    annotationProducers.add(new FragmentationQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new FragmentationQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isInvQC()) {
                    annotationProducers.add(new InvariantQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new InvariantQCAnnotationProducer(analyteType));
                }
                break;
            case SNV:
                if (qcParameter.isCarryOverQC()) {
                    annotationProducers.add(new CarryOverContaminationQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new CarryOverContaminationQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isAmpControlQC()) {
                    annotationProducers.add(new AmplificationControlQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new AmplificationControlQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isSampleAmpQC()) {
                    annotationProducers.add(new SampleAmplifiabilityQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new SampleAmplifiabilityQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isLaneTemperatureQC()) {
                    annotationProducers.add(new LaneTemperatureQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new LaneTemperaturePosAQCAnnotationProducer(analyteType));
                    annotationProducers.add(new LaneTemperaturePosDQCAnnotationProducer(analyteType));
                }
                break;
            case miRNA:
                if (qcParameter.isDetectFmQC()) {
                    annotationProducers.add(new FmDetectionQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new FmDetectionQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isLigationQC()) {
                    annotationProducers.add(new LigationQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new LigationQCAnnotationProducer(analyteType));
                }
                break;
            case SYSTEM:
                if (qcParameter.isFovQC()) {
                    annotationProducers.add(new ImagingQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new ImagingQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isDensityQC()) {
                    annotationProducers.add(new BindingDensityQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new BindingDensityQCAnnotationProducer(analyteType));
                }
                if (qcParameter.isPosControlQC()) {
                    annotationProducers.add(new PositiveControlQCFlagAnnotationProducer(analyteType));
                    annotationProducers.add(new PositiveControlQCAnnotationProducer(analyteType));
                }
                break;
            default:
                // Returns a new empty list rather than the prepared one. Both are empty, so
                // callers see no difference.
                return Lists.newArrayList();
        }
        return annotationProducers;
    }


    /**
     * Returns gene annotation columns: a unique "Gene Name/Class Name" column first, then the
     * renamed columns in info-list order, then codeset annotation columns. Columns that are all
     * empty are removed.
     */
    public static List<DataColumn> prepareNSolverGeneAnnotations(DataContainer<RowAnnotation> rowsInfo, Experiment experiment) {
        fillGeneAnnotationInfoList(experiment);
        // Container columns are cloned into the map, so renaming never alters rowsInfo.
        List<DataColumn> annotations = new LinkedList(rowsInfo.getDataColumns());
        List<DataColumn> resultAnnotationsList = new LinkedList();

        Map<String, DataColumn> annotationsMap = new LinkedHashMap();
        for (DataColumn annotation : annotations) {
            annotationsMap.put(annotation.getName(), annotation.clone());
        }

        for (AnnotationInfo annotationInfo : GENE_ANNOTATION_INFO_LIST) {
            DataColumn renamedAnnotation = renameAnnotation(annotationsMap, annotationInfo.getShortName(), annotationInfo.getFullName());
            if (renamedAnnotation != null) {
                resultAnnotationsList.add(renamedAnnotation);
            }
        }
        DataCubeTransformer.transformAnnotations(resultAnnotationsList);

        resultAnnotationsList.addAll(getCodesetGeneAnnotations(rowsInfo, experiment));
        // Inserted at index 0 after transformAnnotations has run, so the combined name column is
        // never transformed and always comes first, unless it is later removed as empty.
        resultAnnotationsList.add(0, getGeneNamePlusCodesetNameAnnotation(rowsInfo));

        return excludeEmptyAnnotations(resultAnnotationsList);
    }

    /**
     * Joins gene name and class name per row and makes each value unique with a counter. For
     * example, three rows of "ABC/Endogenous" become "ABC/Endogenous", "ABC/Endogenous_1" and
     * "ABC/Endogenous_2". A null name shows up as "null" in the string.
     */
    private static DataColumn getGeneNamePlusCodesetNameAnnotation(DataContainer<RowAnnotation> rowsInfo) {
        DataColumn<ArrayObjectList<String>> uniqueAnnotation = new DataColumn<>("Gene Name/Class Name");
        List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        ArrayObjectList<String> data = new ArrayObjectList<>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            String concatenatedValue = rowAnnotation.getGeneName() + "/" + rowAnnotation.getClassName();
            String str = concatenatedValue;
            int index = 0;
            // The duplicate check scans the whole list each time, so the cost grows quadratically
            // with the row count.
            while (data.contains(str)) {
                str = concatenatedValue + "_" + ++index;
            }
            data.add(str);
        }
        uniqueAnnotation.setData(data);
        return uniqueAnnotation;
    }


    /**
     * Returns a renamed clone of the column stored under currentName, or null when the map has no
     * such key. The map entry itself keeps its name, so a short name can be renamed twice, as
     * accessionNumber is.
     */
    private static DataColumn renameAnnotation(Map<String, DataColumn> annotationsMap, String currentName, String newName) {
        DataColumn annotation = annotationsMap.get(currentName);
        if (annotation != null) {
            DataColumn renamedAnnotation = annotation.clone();
            renamedAnnotation.setName(newName);
            return renamedAnnotation;
        }
        return null;
    }

    /**
     * Throws UseKeyWordException for the first column whose name, after special characters are
     * replaced by dots, equals a reserved word. The message quotes the name before conversion.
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
     * Keeps columns that can serve as a unique row key: every value is distinct, and none is "" or
     * "NA". For example, [a, b, "", c] gives a set of size 3 against 4 values, so it is rejected.
     * Accepted columns get the IDENTIFIERS description, changed on the passed object itself.
     */
    public static List<DataColumn> getAnnotationToUseAsId(List<DataColumn> annotations) {
        List<DataColumn> filteredAnnotations = new LinkedList();
        for (DataColumn annotation : annotations) {
            PrimitiveList data = annotation.getData();

            LinkedHashSet<Object> uniqueData = new LinkedHashSet(data);
            // Removing "" and "NA" from the set makes any column containing them fail the size
            // check, even when they appear only once.
            uniqueData.removeAll(Lists.newArrayList("", "NA"));

            if (uniqueData.size() == data.size()) {
                annotation.setDescription(AnnotationDescription.IDENTIFIERS.getLabel());
                filteredAnnotations.add(annotation);
            }
        }
        return filteredAnnotations;

    }

    /**
     * Drops columns whose values are all "", "NA" or null, and in each kept column replaces null
     * or empty values with "NA" in its own data. For example, ["", "x", null] is kept and becomes
     * ["NA", "x", "NA"], while ["", "NA"] is dropped.
     */
    private static List<DataColumn> excludeEmptyAnnotations(List<DataColumn> annotations) {
        List<DataColumn> filteredAnnotations = new LinkedList();

        for (DataColumn annotation : annotations) {
            PrimitiveList annotationData = annotation.getData();
            // Works on a copy, because removeAll would otherwise delete values from the column
            // itself and shorten it.
            PrimitiveList data = new ArrayObjectList(annotationData);
            data.removeAll(Lists.newArrayList("", "NA", null));
            if (data.size() > 0) { //do not add empty annotation
                filteredAnnotations.add(annotation);
                //replace all empty values in annotation with "NA"
                for (int i = 0; i < annotationData.size(); i++) {
                    Object value = annotationData.get(i);
                    if (value == null || value.toString().isEmpty()) {
                        annotationData.set(i, "NA");
                    }
                }
            }

        }
        return filteredAnnotations;
    }

    /**
     * Returns the first column whose name equals name exactly, or null; several callers test for
     * that null.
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
     * Merges externally loaded columns into allAnnotations in place: each one replaces an earlier
     * external column of the same name or is appended.
     */
    public static void replaceAllExternalColumnsIfExist(List<DataColumn> allAnnotations, List<DataColumn> externalAnnotations) {
        for (DataColumn externalAnnotation : externalAnnotations) {
            replaceExternalAnnotationWithTheSameName(allAnnotations, externalAnnotation);
        }
    }

    /**
     * Only columns marked "external" can be replaced, so an external column named like a built-in
     * one is appended next to it rather than overwriting it. Only the first match is replaced.
     */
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
     * Aligns columns from a file with the container's rows by an ID column. values holds one array
     * per file column, with the name at index 0 followed by the cells. For each container row, the
     * single file position whose ID equals the row's ID as text is found, then every other file
     * column is rebuilt in container row order. Rows with no ID, a missing ID, or an ID found more
     * than once get "NA".
     */
    public static List<DataColumn> matchAnnotationsByIdColumn(List<DataColumn> annotations,
                                                              Object[][] values,
                                                              String idColumnNameInContainer,
                                                              String idColumnNameInFile) throws AnnotationArrayDoesNotHaveColumnException, DataCubeDoesNotHaveAnnotation, ClassNotFoundException {
        if (AnnotationUtil.getAnnotation(annotations, idColumnNameInContainer) == null) {
            throw new DataCubeDoesNotHaveAnnotation(idColumnNameInContainer);
        }
        // An empty or null file array yields the input list itself rather than new columns.
        if (values == null || values.length == 0) {
            return annotations;
        }

        int idColumnIndex = getIdColumnIndex(values, idColumnNameInFile);

        //here we should check if annotations array does not have column with name idColumnNameInFile
        if (idColumnIndex == -1) {
            throw new AnnotationArrayDoesNotHaveColumnException(idColumnNameInFile);
        }

        // One entry per container row, holding either the matched position within the file column
        // arrays or -1.
        int[] matchIndexes = new int[AnnotationUtil.getAnnotation(annotations, idColumnNameInContainer).size()];
        List<Object> idData = new LinkedList();
        // idData includes the column name at index 0, so matched positions line up directly with
        // each data array.
        Collections.addAll(idData, values[idColumnIndex]);

        List<DataColumn> dataColumns = new LinkedList();
        DataColumn idColumn = AnnotationUtil.getAnnotation(annotations, idColumnNameInContainer);

        int notMatchedCount = 0;
        for (int i = 0; i < idColumn.size(); i++) {
            Object id = idColumn.getData().get(i);
            // A match needs exactly one occurrence in the file. For example, if ID "S2" appears
            // twice in the file column, elementsCount returns 2 and the row gets -1.
            int matchIndex = id.equals("") ?
                    -1 : elementsCount(idData, id) == 1 ? idData.indexOf(id.toString()) : -1;
            if (matchIndex == -1) {
                notMatchedCount++;
            }
            matchIndexes[i] = matchIndex;
        }

        // Stops with an error only when every container row went unmatched; partial matches are
        // accepted.
        if (notMatchedCount == idColumn.size()) {
            throw new RuntimeException("No matches found. Try to select another annotation to use as ID.");
        }

        for (int i = 0; i < values.length; i++) {
            Object[] data = values[i];
            // Each new column takes the file column's name and is marked "external", which
            // replaceExternalAnnotationWithTheSameName and getRepeatCount rely on.
            DataColumn dataColumn = new DataColumn(data[0].toString());
            dataColumn.setAttribute("external", true);
            PrimitiveList matchedData = new ArrayObjectList();
            if (i != idColumnIndex) {
                for (int j = 0; j < matchIndexes.length; j++) {
                    int matchIndex = matchIndexes[j];
                    if (matchIndex != -1) {
                        // Empty file cells become "NA", like unmatched rows.
                        matchedData.add(data[matchIndex].toString().isEmpty() ? "NA" : data[matchIndex]);
                    } else {
                        matchedData.add("NA");
                    }
                }
                dataColumn.setData(matchedData);
                // Same-named non-external columns and external columns already built in this call
                // are both counted. For example, existing "Age" and "Age_1" give 2, so the new
                // column is named "Age_2".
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
     * Returns the position of the first array whose index-0 element equals the name, or -1. The
     * comparison uses equals, so it is case-sensitive.
     */
    private static int getIdColumnIndex(Object[][] values, String idColumnNameInFile) {
        int idColumnIndex = -1;
        for (int i = 0; i < values.length; i++) {
            Object[] objectArray = values[i];
            if (objectArray[INDEX_OF_COLUMN_NAME].equals(idColumnNameInFile)) {
                idColumnIndex = i;
                break;
            }
        }
        return idColumnIndex;
    }

    /**
     * Counts columns whose name clashes with the external column's name. With checkExternalColumns
     * false, columns marked "external" are left out of the count.
     */
    public static int getRepeatCount(DataColumn externalAnnotation, List<DataColumn> annotations, boolean checkExternalColumns) {
        int repeatCount = 0;
        for (DataColumn annotation : annotations) {
            if (checkExternalColumns) {
                repeatCount = incrementRepeatCount(externalAnnotation, repeatCount, annotation);
            } else if (annotation.getAttributes().get("external") == null) {
                repeatCount = incrementRepeatCount(externalAnnotation, repeatCount, annotation);
            }
        }
        return repeatCount;
    }

    /**
     * Names are normalised with the special-character replacement and compared without regard to
     * case. A name containing '_' is compared by its part before the last '_', so both "age" and
     * "Age_3" count as repeats of "Age".
     */
    private static int incrementRepeatCount(DataColumn externalAnnotation, int repeatCount, DataColumn annotation) {
        String convertedName = StringUtil.replaceAllSpecialCharactersAsDot(annotation.getName());
        String convertedExternalName = StringUtil.replaceAllSpecialCharactersAsDot(externalAnnotation.getName());
        int i = convertedName.lastIndexOf('_');
        if (i != -1) {
            String trimmedName = convertedName.substring(0, i);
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
     * Counts entries equal to element's text, starting the scan at its first occurrence. It
     * returns 0 if the text is absent; the callers only test whether the result is 1.
     */
    private static int elementsCount(List<Object> list, Object element) {
        int count = 0;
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
     * Builds one column per experiment factor, with one value per entry of the container's
     * conditionId column. Each level's name is cast to the factor's type, and cells not set by any
     * condition stay null. Returns an empty list as soon as a factor named "Default" is met.
     */
    public static List<DataColumn> getSampleFactorsAnnotations(DataContainer columnsInfo, List<DataColumn> annotations) {
        // The cast requires the conditionId column to be stored as an ArrayLongList.
        ArrayLongList conditionIDs = (ArrayLongList) columnsInfo.getColumn("conditionId").getData();
        // Without columns to compare against, the container's own columns are used for the
        // name-clash count.
        if (annotations == null || annotations.isEmpty()) {
            annotations = columnsInfo.getDataColumns();
        }
        // A session is opened per call and is flushed, cleared and closed in the finally block
        // whatever the outcome.
        Session session = ServiceFactory.getInstance().openSession();
        try {
            Query query = session.getNamedQuery("findConditionsByIds");
            query.setParameterList("ids", conditionIDs);
            List<Condition> conditions = (List<Condition>) query.list();
            List<Condition> result = new LinkedList();
            // The query result is reordered to follow conditionIDs. A repeated id adds its
            // condition again, so the rows stay aligned with the column.
            for (LongListIterator iterator = conditionIDs.iterator(); iterator.hasNext(); ) {
                Long id = iterator.next();
                for (Condition condition : conditions) {
                    if (id.longValue() == condition.getId()) {
                        result.add(condition);
                        break;
                    }
                }
            }
            int rowIndex = 0;
            Map<Long, DataColumn> resultMap = new LinkedHashMap();
            for (Condition condition : result) {
                for (Level level : condition.getLevels()) {
                    String levelName = level.getLevelName();
                    FactorType factorType = level.getFactor().getFactorType();
                    if (resultMap.get(level.getFactor().getId()) == null) {
                        // The first level seen for a factor creates its column, filled with nulls
                        // to the full row count; later conditions only set their own row.
                        PrimitiveList data = createListWithNullValues(conditionIDs.size());
                        data.set(rowIndex, FactorType.getCastedValue(levelName, factorType));
                        String factorName = level.getFactor().getFactorName();
                        // Returning here drops any factor columns already built, so no factor
                        // columns are returned at all.
                        if (factorName.equals("Default")) return new ArrayList<>();
                        DataColumn factorColumn = new DataColumn(factorName, data);
                        factorColumn.setDescription(AnnotationDescription.EXPERIMENT_ANNOTATIONS.getLabel());
                        // Only columns passed in are checked for clashes; two factors with the
                        // same name are not renamed against each other.
                        int repeatCount = getRepeatCount(factorColumn, annotations, false);
                        if (repeatCount != 0) {
                            factorColumn.setName(factorColumn.getName() + "_" + repeatCount);
                        }

                        resultMap.put(level.getFactor().getId(), factorColumn);
                    } else {
                        DataColumn factorColumn = resultMap.get(level.getFactor().getId());
                        factorColumn.getData().set(rowIndex, FactorType.getCastedValue(levelName, factorType));
                    }
                }
                rowIndex++;
            }
            return new ArrayList<>(resultMap.values());
        } finally {
            session.flush();
            session.clear();
            session.close();
        }
    }

    /**
     * Returns a list of nulls of the given length, which factor values then overwrite row by row.
     */
    private static PrimitiveList createListWithNullValues(int size) {
        PrimitiveList list = new ArrayObjectList();
        for (int i = 0; i < size; i++) {
            list.add(null);
        }
        return list;
    }

    /**
     * Returns per-codeset "Annotation" columns for merged, cross-RLF or multiplexed experiments,
     * and an empty list otherwise. Each column has one value per probe returned by
     * findProbesByIDs, with "" where the probe has no record in that codeset.
     */
    public static List<DataColumn> getCodesetGeneAnnotations(DataContainer rowsInfo, Experiment experiment) {
        boolean merged = ExperimentUtil.isMerged(experiment);
        if (!merged && !experiment.isCrossRLF() && !experiment.isMultiplexed()) {
            return new ArrayList<>();
        }

        List<Long> probeIds;

        // Merged containers carry probe ids in a "probeId" column; other containers use their id
        // column.
        if (merged) {
            probeIds = rowsInfo.getColumn("probeId").getData();
        } else {
            probeIds = rowsInfo.getIdColumn();
        }

        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIds);

        List<DataColumn> geneAnnotations = new LinkedList<>();

        if (experiment.isCrossRLF() || merged) {

            // One column per codeset, named like "<GENE_ANNOTATION> of <codeset name>". For a
            // probe, the first record belonging to that codeset supplies the value.
            List<Codeset> codesets = merged ? ExperimentUtil.getMergedCodesets(experiment) : experiment.getCodesets();
            for (Codeset codeset : codesets) {
                ArrayObjectList<String> data = new ArrayObjectList<>();
                geneAnnotations.add(new DataColumn(ClusterAnnotations.GENE_ANNOTATION + " of " + codeset.getCodesetName(), data));

                for (Probe probe : probes) {
                    boolean annotationExists = false;
                    for (CodesetRecord codesetRecord : probe.getRecords()) {
                        // Codeset ids are compared with ==; its result depends on getId's return
                        // type, which is not shown here.
                        if (codesetRecord.getCodeset().getId() == codeset.getId()) {
                            data.add(codesetRecord.getAnnotation());
                            annotationExists = true;
                            break;
                        }
                    }
                    if (!annotationExists) {
                        data.add("");
                    }
                }
            }
        }
        // A multiplexed experiment that is also cross-RLF or merged gets this column in addition
        // to the per-codeset ones.
        if (experiment.isMultiplexed()) {
            ArrayObjectList<String> data = new ArrayObjectList<>();
            geneAnnotations.add(new DataColumn(ClusterAnnotations.GENE_ANNOTATION.toString(), data));
            for (Probe probe : probes) {
                boolean annotationExists = false;
                for (CodesetRecord codesetRecord : probe.getRecords()) {
                    // Multiplexed experiments take annotations from the first codeset only. A
                    // probe with no record there gets "", so this column matches the probe list.
                    if (codesetRecord.getCodeset().getId() == experiment.getCodesets().get(0).getId()) {
                        data.add(codesetRecord.getAnnotation());
                        annotationExists = true;
                        break;
                    }
                }
                if (!annotationExists) {
                    data.add("");
                }
            }
        }
        return geneAnnotations;
    }

    /**
     * Reads a .csv file into rows of strings. The first line fixes the row width: shorter lines
     * are padded with "" and extra fields are dropped. Double quotes are removed from every field.
     * For example, the line a,"b,c",d gives ["a", "b,c", "d"].
     */
    public static Object[][] parseFile(File annotationFile) throws IOException {
        // Only the file name suffix is checked, and the check is case-sensitive, so ".CSV" is
        // rejected.
        if (!annotationFile.getName().endsWith(".csv")) {
            throw new IOException("Selected file cannot be parsed. Please select file with extension .csv");
        }
        FileReader fileReader = new FileReader(annotationFile);
        BufferedReader br = new BufferedReader(fileReader);
        String line;

        List<Object[]> valuesList = new LinkedList();
        int length = 0;
        boolean first = true;
        while ((line = br.readLine()) != null) {
            // A comma splits only when an even number of quotes follows it to the end of the line,
            // that is, when it lies outside a quoted field.
            Object[] values = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"); //split by commas, ignoring commas inside double quotes
            if (first) {
                length = values.length;
                first = false;
            }
            Object[] rowResult = new Object[length];
            for (int i = 0; i < length; i++) {
                if (i < values.length) {
                    rowResult[i] = values[i].toString().replaceAll("\"", "");
                } else {
                    rowResult[i] = "";
                }
            }
            valuesList.add(rowResult);
        }
        // An empty file leaves valuesList empty, and that is reported as a parse error.
        if (valuesList.isEmpty()) {
            br.close();
            throw new IOException("Selected file cannot be parsed. The file is empty.");
        }
        // The array is sized from the first row, which matches all rows because each was built
        // with the same length.
        Object[][] result = new Object[valuesList.size()][valuesList.get(0).length];
        valuesList.toArray(result);

        br.close();

        return result;


    }


    /**
     * Turns the parsed file into one column per header field. The header row names each column and
     * every following row adds one string value, so a header-only file gives columns with no data.
     */
    public static List<DataColumn> getAnnotations(File file) throws IOException {
        Object[][] values = AnnotationUtil.parseFile(file);
        List<DataColumn> annotations = new LinkedList();

        for (int i = 0; i < values[0].length; i++) {
            ArrayObjectList data = new ArrayObjectList();
            DataColumn annotation = new DataColumn(values[0][i].toString(), data);
            for (int j = 1; j < values.length; j++) {
                data.add(values[j][i].toString());
            }
            annotations.add(annotation);
        }
        return annotations;

    }

    /**
     * Reports whether the named file column has no repeated entries, checking with a HashSet. The
     * name at index 0 is part of the check, so a value equal to the name counts as a repeat.
     * Throws NoSuchElementException when the name is absent.
     */
    public static boolean checkAnnotationForUnique(Object[][] values, String idColumnNameInFile) {
        int idColumnIndex = getIdColumnIndex(values, idColumnNameInFile);

        if (idColumnIndex == -1)
            throw new NoSuchElementException("Annotations array doesn't have column with name: " + idColumnNameInFile);
        Set<Object> set = new HashSet<>();
        Collections.addAll(set, values[idColumnIndex]);
        return values[idColumnIndex].length == set.size();

    }

    /**
     * Pads each annotation shorter than the container's row count up to that count. Values come
     * from the container column whose short name maps from the annotation's display name; if there
     * is no such column, the type default of the annotation's list is used. Longer or equal
     * columns are untouched.
     */
    public static void extendAnnotations(DataContainer dataContainer, List<DataColumn> annotations) {
        int rowCount = dataContainer.getRowCount();
        DataColumn dataColumn;
        for (DataColumn annotation : annotations) {
            if (annotation.getData().size() < rowCount) {
                // getShortName maps display names back through the sample list, so this lookup
                // depends on the last prepareNSolverSampleAnnotations call.
                dataColumn = dataContainer.getColumn(getShortName(annotation.getName()));
                if (dataColumn != null) {
                    for (int i = annotation.getData().size(); i < rowCount; i++) {
                        Object value = dataColumn.getData().get(i);
                        Class dataClass = annotation.getDataClass();
                        annotation.getData().add(castTo(value, dataClass));
                    }
                } else {
                    for (int i = annotation.getData().size(); i < rowCount; i++) {
                        annotation.getData().add(getDefaultValue(annotation.getData()));
                    }
                }
            }
        }


    }

    /**
     * Converts Integer values to Boolean only when the target column holds Booleans; all other
     * values pass through unchanged.
     */
    private static Object castTo(Object value, Class type) {
        if (value instanceof Integer && type == Boolean.class) {
            return convertIntToBoolean((Integer) value);
        } else {
            return value;
        }
    }

    /**
     * 1 maps to true; 0 and any other integer map to false.
     */
    private static boolean convertIntToBoolean(int value) {
        return value == 1;
    }

    /**
     * Chooses a padding value that matches the list's element type, so primitive lists are never
     * given a String. Object lists, and any other kind, get "".
     */
    private static Object getDefaultValue(PrimitiveList primitiveList) {
        if(primitiveList instanceof ArrayLongList){
            return 0L;
        }else if(primitiveList instanceof ArrayBooleanList){
            return false;
        } else if(primitiveList instanceof ArrayIntList){
            return 0;
        } else if(primitiveList instanceof ArrayDoubleList){
            return 0.0;
        } else if(primitiveList instanceof ArrayFloatList){
            return 0.0f;
        }else {
            return "";
        }
    }

    /**
     * Reverse lookup from display name to short name in the sample list. Names not in the list
     * come back unchanged, so external and factor columns are looked up under their own names.
     */
    private static String getShortName(String fullName) {
        for (AnnotationInfo annotationInfo : SAMPLE_ANNOTATION_INFO_LIST) {
            if (annotationInfo.getFullName().equals(fullName)) {
                return annotationInfo.getShortName();
            }
        }
        return fullName;
    }


}
