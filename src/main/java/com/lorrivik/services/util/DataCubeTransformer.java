/*
 * Post-processes a loaded DataCube in place through static methods, each of which reads its row or
 * column type and any other attributes it needs from the cube's attribute map before acting. The
 * usual pattern updates the row or column annotation entities first, then replaces the matching
 * named DataColumn with a freshly built list, so the entity view and the columnar view stay
 * aligned by index. Methods that need stored records (lanes, lane samples, normalized data,
 * probes) fetch them through util lookups. They use the given Hibernate Session when it is not
 * null and the session-less overload otherwise. transformAnnotations instead decodes integer-coded
 * annotation columns into enum constants or booleans.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayBooleanList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class DataCubeTransformer {

    /**
     * Removes the trailing "1" from the Endogenous, Invariant, Housekeeping, Positive, Negative
     * and RestrictionSite class names of non-gene rows in multiplexed data cubes.
     */
    public static void cutClassNameNumber(DataCube dataCube) {
        RowType rowType = RowType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString()
        );
        // Parsed with Boolean.parseBoolean, so only a case-insensitive "true" counts as
        // multiplexed; a raw "1" would read as false.
        boolean nPlex = Boolean.parseBoolean(
                dataCube.getAttributes().get(DataCubeAttribute.CODESET_MULTIPLEXED.toString()).toString()
        );
        // Gene-level cubes and non-multiplexed cubes are left untouched.
        if (!rowType.equals(RowType.GENE) && nPlex) {
            List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
            PrimitiveList<String> data = new ArrayObjectList<String>();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                String className = rowAnnotation.getClassName();
                if (className != null && !className.isEmpty()) {
                    String classNameInLowerCase = className.toLowerCase();
                    // The check is case-insensitive, but the cut on the next step keeps the
                    // original casing, e.g. "Housekeeping1" becomes "Housekeeping".
                    if (classNameInLowerCase.startsWith("endogenous1") ||
                            classNameInLowerCase.startsWith("invariant1") ||
                            classNameInLowerCase.startsWith("housekeeping1") ||
                            classNameInLowerCase.startsWith("positive1") ||
                            classNameInLowerCase.startsWith("negative1") ||
                            classNameInLowerCase.startsWith("restrictionsite1")) {
                        String cutClassName = className.substring(0, className.length() - 1);
                        rowAnnotation.setClassName(cutClassName);
                    }
                }
                // Every row contributes its class name, changed or not, so the list has one entry
                // per row in entity order and can replace the whole className column; null and
                // empty names pass through as they are.
                data.add(rowAnnotation.getClassName());
            }
            dataCube.getRowsInfo().getColumn("className").setData(data);
        }
    }

    /**
     * Fills the genomic coordinates for the rows if all data needed for the creation is presented.
     */
    public static void generateGenomicCoordinates(DataCube dataCube) {
        RowType rowType = RowType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
        PrimitiveList<String> data = new ArrayObjectList<String>();
        boolean changed = false;
        if (!rowType.equals(RowType.GENE)) {
            List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                // Rows without a chromosome are skipped, and when ProbeUtil returns null the row
                // keeps whatever coordinates it already had.
                if (rowAnnotation.getChromosome() != null) {
                    String genomicCoordinates = ProbeUtil.calculateGenomicCoordinates(rowAnnotation);
                    if (genomicCoordinates != null) {
                        rowAnnotation.setGenomicCoordinates(genomicCoordinates);
                        changed = true;
                    }
                }
                // Added for every row, so the list stays index-aligned with the entities even for
                // rows that were not recalculated.
                data.add(rowAnnotation.getGenomicCoordinates());
            }
            // The column is replaced only when at least one row received new coordinates;
            // otherwise its data is left as loaded.
            if (changed) {
                dataCube.getRowsInfo().getColumn("genomicCoordinates").setData(data);
            }
        }
    }

    /**
     * With a null session the lane lookup falls back to LaneUtil's session-less overload.
     */
    public static void generateQCAndNormalizedFlags(DataCube dataCube) {
        generateQCAndNormalizedFlags(dataCube, null);
    }

    public static void generateQCAndNormalizedFlags(DataCube dataCube, Session session) {
        ColumnType columnType = ColumnType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.COLUMN_TYPE.toString()).toString());

        //lane holds info about qcFlag and is needed for the LaneSample and Normalized data cubes
        List<Long> laneIDs = new ArrayList<Long>();
        List<Lane> lanes = new ArrayList<Lane>();
        // Only lane-sample and normalized columns take their QC flag from the owning lane; COMBINE
        // and RATIO columns use the flag value stored with the column.
        if (columnType == ColumnType.LANE_SAMPLE || columnType == ColumnType.NORMALIZE) {
            // The TreeSet drops repeated lane ids and sorts them, so each lane is fetched once;
            // e.g. lane ids 7, 3, 7 give the list [3, 7].
            laneIDs.addAll(new TreeSet<Long>(dataCube.getColumnsInfo().getColumn("laneId").getData()));
            if (session != null) {
                // lanes is read by position below, so this relies on the lookup returning exactly
                // one lane per id, in laneIDs order.
                lanes.addAll(LaneUtil.findLanesByIDs(laneIDs, session));
            } else {
                lanes.addAll(LaneUtil.findLanesByIDs(laneIDs));
            }
        }

        switch (columnType) {
            case LANE_SAMPLE:
                List<LaneSampleColumn> laneSampleColumns = dataCube.getColumnsInfo().getEntities();
                for (LaneSampleColumn laneSampleColumn : laneSampleColumns) {
                    // indexOf maps the column's lane id to its position in laneIDs, which is also
                    // the position of its Lane in lanes; e.g. lane 7 with laneIDs [3, 7] reads
                    // lanes.get(1).
                    int index = laneIDs.indexOf(laneSampleColumn.getLaneId());
                    boolean qcFlag = lanes.get(index).isQcFlagUp();
                    laneSampleColumn.setQcFlag(qcFlag);
                    laneSampleColumn.setNormOrQcFlag(qcFlag);
                }
                break;
            case NORMALIZE:
                List<NormalizeColumn> normalizeColumns = dataCube.getColumnsInfo().getEntities();
                for (NormalizeColumn normalizeColumn : normalizeColumns) {
                    int index = laneIDs.indexOf(normalizeColumn.getLaneId());
                    boolean qcFlag = lanes.get(index).isQcFlagUp();
                    normalizeColumn.setQcFlag(qcFlag);
                    normalizeColumn.setNormOrQcFlag(qcFlag);
                }
                break;
            case COMBINE:
                List<CombineColumn> combineColumns = dataCube.getColumnsInfo().getEntities();
                for (CombineColumn combineColumn : combineColumns) {
                    // QCFlag.isFlagUp decides from the column's stored flag value, and both flags
                    // get the same result.
                    if (QCFlag.isFlagUp(combineColumn.getQcFlagInTable())) {
                        combineColumn.setQcFlag(true);
                        combineColumn.setNormOrQcFlag(true);
                    } else {
                        combineColumn.setQcFlag(false);
                        combineColumn.setNormOrQcFlag(false);
                    }
                }
                break;
            case RATIO:
                List<RatioColumn> ratioColumns = dataCube.getColumnsInfo().getEntities();
                for (RatioColumn ratioColumn : ratioColumns) {
                    if (QCFlag.isFlagUp(ratioColumn.getQcFlagInTable())) {
                        ratioColumn.setQcFlag(true);
                        ratioColumn.setNormOrQcFlag(true);
                    } else {
                        ratioColumn.setQcFlag(false);
                        ratioColumn.setNormOrQcFlag(false);
                    }
                }
                break;
        }
        // Runs for every column type, including ones the switch does not handle, so the qcFlag and
        // normOrQcFlag columns are rebuilt from the entities' current values in entity order.
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        PrimitiveList<Boolean> qcData = new ArrayObjectList<Boolean>();
        PrimitiveList<Boolean> normOrQcData = new ArrayObjectList<Boolean>();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            qcData.add(columnAnnotation.getQcFlag());
            normOrQcData.add(columnAnnotation.getNormOrQcFlag());
        }
        dataCube.getColumnsInfo().getColumn("qcFlag").setData(qcData);
        dataCube.getColumnsInfo().getColumn("normOrQcFlag").setData(normOrQcData);
    }

    public static void setSampleNames(DataCube dataCube) {
        // Delegates with a null session, so the lookups use their session-less overloads.
        setSampleNames(dataCube, null);
    }

    public static void setSampleNames(DataCube dataCube, Session session) {
        ColumnType columnType = ColumnType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.COLUMN_TYPE.toString()).toString());

        // Only LANE_SAMPLE and NORMALIZE cubes get sample names; other column types are left
        // unchanged.
        switch (columnType) {
            case LANE_SAMPLE:
                List<Long> laneSampleIDs = dataCube.getColumnsInfo().getIdColumn();
                List<LaneSample> laneSamples;
                if (session != null) {
                    laneSamples = LaneSampleUtil.findLaneSampleByIDs(laneSampleIDs, session);
                } else {
                    laneSamples = LaneSampleUtil.findLaneSampleByIDs(laneSampleIDs);
                }
                List<LaneSampleColumn> laneSampleColumns = dataCube.getColumnsInfo().getEntities();
                // Names are assigned by position, so the i-th fetched lane sample must correspond
                // to the i-th column id; the lookup has to return records in the order of the id
                // list.
                for (int i = 0; i < laneSampleColumns.size(); i++) {
                    LaneSampleColumn laneSampleColumn = laneSampleColumns.get(i);
                    laneSampleColumn.setSampleName(laneSamples.get(i).getSampleName());
                }
                break;
            case NORMALIZE:
                List<Long> normalizedDataIDs = dataCube.getColumnsInfo().getIdColumn();
                List<NormalizedData> normalizedDataList;
                if (session != null) {
                    normalizedDataList = NormalizedDataUtil.findNormalizedDataByIDs(normalizedDataIDs, session);
                } else {
                    normalizedDataList = NormalizedDataUtil.findNormalizedDataByIDs(normalizedDataIDs);
                }
                List<NormalizeColumn> normalizeColumns = dataCube.getColumnsInfo().getEntities();
                // Same positional pairing as above, here between normalized data records and
                // column ids.
                for (int i = 0; i < normalizeColumns.size(); i++) {
                    NormalizeColumn normalizeColumn = normalizeColumns.get(i);
                    normalizeColumn.setSampleName(normalizedDataList.get(i).getSampleName());
                }
                break;
        }
    }

    /**
     * For CNV and SNV data cubes replaces probe identifiers and probe names of non-gene rows with their parsed form.
     * @param dataCube - CNV/SNV data cube to transform.
     */
    public static void cutProbeName(DataCube dataCube) {
        // Analyte types are stored as JSON in the ANALYTE_TYPES attribute.
        List<AnalyteType> analyteTypes = AnalyteTypeUtil.fromJSON(
                dataCube.getAttributes().get(DataCubeAttribute.ANALYTE_TYPES.toString()).toString()
        );
        RowType rowType = RowType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
        // Runs only for non-gene rows of cubes containing CNV or SNV analytes.
        if (rowType != RowType.GENE && AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes,
                AnalyteType.CNV, AnalyteType.SNV)) {
            List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
            PrimitiveList<String> probeIdentifiers = new ArrayObjectList<String>();
            PrimitiveList<String> probeNames = new ArrayObjectList<String>();
            // Each row's identifier and name are parsed separately. Each is written both to the
            // entity and to a list aligned with entity order, and those lists then replace the
            // probeIdentifier and probeName columns.
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                String probeIdentifier = ProbeUtil.parseProbeName(rowAnnotation.getProbeIdentifier());
                probeIdentifiers.add(probeIdentifier);
                rowAnnotation.setProbeIdentifier(probeIdentifier);
                String probeName = ProbeUtil.parseProbeName(rowAnnotation.getProbeName());
                probeNames.add(probeName);
                rowAnnotation.setProbeName(probeName);
            }
            dataCube.getRowsInfo().getColumn("probeIdentifier").setData(probeIdentifiers);
            dataCube.getRowsInfo().getColumn("probeName").setData(probeNames);
        }
    }

    public static void setGeneNamesForProbes(DataCube dataCube, List<Codeset> codesets) {
        // Delegates with a null session, so ProbeUtil uses its session-less lookup.
        setGeneNamesForProbes(dataCube, codesets, null);
    }

    public static void setGeneNamesForProbes(DataCube dataCube, List<Codeset> codesets, Session session) {
        DataContainer rowsInfo = dataCube.getRowsInfo();

        RowType rowType = RowType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
        if (rowType != RowType.GENE) {
            List<Long> ids;

            // In PROBE cubes the row id is the probe id; other non-gene row types carry it in the
            // probeId column, where the same probe can appear in more than one row.
            if (rowType == RowType.PROBE) {
                ids = rowsInfo.getIdColumn();
            } else {
                ids = rowsInfo.getColumn("probeId").getData();
            }
            // A null or empty id list leaves the cube unchanged and skips the lookup.
            if (ids != null && !ids.isEmpty()) {
                List<Probe> probes;
                if (session != null) {
                    probes = ProbeUtil.findProbesByIDs(ids, session);
                } else {
                    probes = ProbeUtil.findProbesByIDs(ids);
                }
                // Sized to the codesets list, so toArray fills this same array on each iteration
                // instead of allocating a new one.
                Codeset[] codesetArray = new Codeset[codesets.size()];
                DataColumn geneNameColumn = rowsInfo.getColumn("geneName");
                for (Probe probe : probes) {
                    long probeId = probe.getId();
                    // indexOf returns the first row whose id equals this probe id, so the name is
                    // written to that row only. The column cell and the entity at the same index
                    // are updated together to keep them aligned.
                    int probeIndex = ids.indexOf(probeId);
                    String geneName = probe.getGeneNameByCodesets(codesets.toArray(codesetArray));

                    geneNameColumn.getData().set(probeIndex, geneName);

                    RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(probeIndex);
                    rowAnnotation.setGeneName(geneName);
                }
            }
        }
    }

    /**
     * Converts integer-coded annotations: columns backed by an enum become enum constants,
     * flag columns backed by QCFlag become boolean values.
     */
    public static void transformAnnotations(List<DataColumn> annotations) {
        for (DataColumn annotation : annotations) {
            // Columns whose name contains "flag" in any case take the QCFlag branch; all others
            // may be decoded into enum constants.
            if (!annotation.getName().toLowerCase().contains("flag")) {
                // Only columns declaring an enum class and holding Integer data are converted;
                // each integer is an ordinal, e.g. 2 becomes the third constant and -1 becomes
                // null.
                if (annotation.getEnumClass() != null && annotation.getDataClass().equals(Integer.class)) {

                    PrimitiveList<Enum> data = new ArrayObjectList<Enum>();
                    for (Object value : annotation.getData()) {
                        data.add(getEnum(value, annotation.getEnumClass()));
                    }
                    annotation.setData(data);
                }
            } else if (annotation.getEnumClass() != null && annotation.getEnumClass().equals(QCFlag.class)) {

                // Flag values become primitive booleans: an Integer is decoded as a QCFlag
                // ordinal, -1 maps to false, and any non-Integer value is cast to Boolean as it
                // is.
                PrimitiveList<Boolean> data = new ArrayBooleanList();
                for (Object value : annotation.getData()) {
                    if (value.getClass().equals(Integer.class)) {
                        QCFlag qcFlag = (QCFlag) getEnum(value, annotation.getEnumClass());
                        if (qcFlag != null) {
                            data.add(QCFlag.isFlagUp(qcFlag));
                        } else {
                            data.add(false);
                        }
                    } else {
                        data.add((Boolean) value);
                    }
                }
                annotation.setData(data);
            }
        }
    }

    /**
     * Only Integer values are accepted. -1 means no value and yields null, and any other integer
     * is used as an ordinal; a non-Integer value throws RuntimeException naming the value.
     */
    private static Enum getEnum(Object value, Class<Enum> enumClass) {
        if (value.getClass().equals(Integer.class)) {
            Integer index = (Integer) value;
            if (index != -1) {
                return getInstance(index, enumClass);
            } else {
                return null;
            }
        } else {
            throw new RuntimeException("Can't instantiate enum from " + value + " value.");
        }
    }

    /**
     * Looks up the constant by ordinal in declaration order; an index outside 0 to the constant
     * count minus one throws ArrayIndexOutOfBoundsException.
     */
    public static <T extends Enum<T>> T getInstance(Integer index, Class<T> enumClass) {
        return enumClass.getEnumConstants()[index];
    }
}
