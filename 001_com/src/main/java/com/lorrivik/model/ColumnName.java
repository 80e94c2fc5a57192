/*
 * Names data columns, each with a display label and the experiment data kinds, raw or normalized,
 * it belongs to. Static helpers build column lists: a fixed pair for raw data, every constant
 * tagged normalized in declaration order, and a fixed list that grows when CNV is among the
 * codeset types. Each helper returns a new mutable list, so a caller's edits do not reach later
 * calls.
 */
package com.lorrivik.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public enum ColumnName {
    SAMPLE_ID("Sample ID", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    FILE_NAME("File Name", ExperimentDataKind.RAW),
    NORMALIZED_DATA_NAME("Normalized Data Name", ExperimentDataKind.NORMALIZED),
    DESCRIPTION("Description", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    TREATMENT_GROUP("Treatment Group", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    GENDER("Gender", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    SAMPLE_NAME("Sample Name", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    CARTRIDGE_ID("Cartridge ID", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    LANE_NUMBER("Lane Number", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    IMPORT_DATE("Import Date", ExperimentDataKind.RAW),
    ASSAY_TYPE("Assay Type", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    GENE_RLF("Gene RLF", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    BLANK_LANE_FLAG("Blank Lane Flag", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    QC_FLAG("QC Flag", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    IMAGINE_QC_FLAG("Imaging QC Flag", ExperimentDataKind.RAW),
    BINDING_DENSITY_QC_FLAG("Binding Density QC Flag", ExperimentDataKind.RAW),
    POSITIVE_CONTROL_QC_FLAG("Positive Control QC Flag", ExperimentDataKind.RAW),
    FM_DETECTION_QC_FLAG("0.5fm Detection QC Flag", ExperimentDataKind.RAW),
    FRAGMENTATION_QC_FLAG("Fragmentation QC Flag", ExperimentDataKind.RAW),
    INVARIANT_QC_FLAG("Invariant QC Flag", ExperimentDataKind.RAW),
    FILE_VERSION("File Version", ExperimentDataKind.RAW),
    SCANNER_ID("Scanner ID", ExperimentDataKind.RAW),
    STAGE_POSITION("Stage Position", ExperimentDataKind.RAW),
    BINDING_DENSITY("Binding Density", ExperimentDataKind.RAW),
    FOV_COUNT("FOV Count", ExperimentDataKind.RAW),
    FOV_COUNTED("FOV Counted", ExperimentDataKind.RAW),
    OWNER("Owner", ExperimentDataKind.RAW),
    COMMENTS("Comments", ExperimentDataKind.RAW),
    BINDING_DENSITY_QC("Binding Density QC", ExperimentDataKind.RAW),
    POSITIVE_CONTROL_QC("Positive Control QC", ExperimentDataKind.RAW),
    FM_DETECTION_QC("0.5fm Detection QC", ExperimentDataKind.RAW),
    FRAGMENTATION_QC("Fragmentation QC", ExperimentDataKind.RAW),
    INVARIANT_QC("Invariant QC", ExperimentDataKind.RAW),
    LANE_SAMPLE_NAME("Lane Sample Name", ExperimentDataKind.NORMALIZED),
    NORMALIZATION_FLAG("Normalization Flag", ExperimentDataKind.NORMALIZED),
    POSITIVE_NORMALIZATION_FACTOR("Positive Normalization Factor", ExperimentDataKind.NORMALIZED),
    CONTENT_NORMALIZATION_FACTOR("Content Normalization Factor", ExperimentDataKind.NORMALIZED),
    IMAGINE_QC("Imaging QC", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    SAMPLE_ANNOTATIONS("Sample Annotations", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED);

    private final String label;
    /**
     * Holds the varargs given to the constructor, so a column tagged with both kinds has two
     * entries. getDataKinds returns this array itself, so writing into it changes later filtering.
     */
    private final ExperimentDataKind[] dataKinds;

    /**
     * Returns only SAMPLE_ID and FILE_NAME, not every RAW-tagged column, so it is not the raw
     * counterpart of getNormalizedDataColumnNames.
     */
    public static List<ColumnName> getRawDataColumnNames() {
        return Lists.newArrayList(SAMPLE_ID, FILE_NAME);
    }

    public static List<ColumnName> getNormalizedDataColumnNames() {
        return filterDataColumnsByDataKind(ExperimentDataKind.NORMALIZED);
    }

    /**
     * The base order is the listed order, not declaration order. CNV appends FRAGMENTATION_QC and
     * INVARIANT_QC at the end, giving 22 columns instead of 20. Other codeset types change
     * nothing, an empty list gives the base 20, and a null list throws NullPointerException.
     */
    public static List<ColumnName> getColumnNames(List<CodesetType> codesetTypes) {
        final List<ColumnName> columnNames = Lists.newArrayList(SAMPLE_ID, NORMALIZED_DATA_NAME, SAMPLE_NAME,
                DESCRIPTION, COMMENTS, GENDER, SCANNER_ID, GENE_RLF, ASSAY_TYPE, QC_FLAG, POSITIVE_CONTROL_QC,
                IMAGINE_QC, FM_DETECTION_QC, CARTRIDGE_ID, BINDING_DENSITY, SAMPLE_ANNOTATIONS, TREATMENT_GROUP,
                POSITIVE_NORMALIZATION_FACTOR, CONTENT_NORMALIZATION_FACTOR, NORMALIZATION_FLAG);

        if (codesetTypes.contains(CodesetType.CNV)) {
            columnNames.add(FRAGMENTATION_QC);
            columnNames.add(INVARIANT_QC);
        }

        return columnNames;
    }

    /**
     * Scans values() in declaration order and keeps each constant whose kinds contain dataKind.
     * For NORMALIZED that is 18 columns: SAMPLE_ID and NORMALIZED_DATA_NAME are kept, FILE_NAME
     * and IMPORT_DATE are skipped. A new constant joins the result as soon as it is tagged with
     * the kind.
     */
    private static List<ColumnName> filterDataColumnsByDataKind(ExperimentDataKind dataKind) {
        final List<ColumnName> columnNames = new ArrayList<>();
        for (ColumnName columnName : ColumnName.values()) {
            if (ArrayUtils.contains(columnName.getDataKinds(), dataKind)) {
                columnNames.add(columnName);
            }
        }
        return columnNames;
    }

    /**
     * A constant built with no kinds would get an empty array and match no filter.
     */
    ColumnName(String label, ExperimentDataKind... dataKinds) {
        this.label = label;
        this.dataKinds = dataKinds;
    }

    public String getLabel() {
        return label;
    }

    public ExperimentDataKind[] getDataKinds() {
        return dataKinds;
    }
}
