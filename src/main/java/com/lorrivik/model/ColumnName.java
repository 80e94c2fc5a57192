/*
 * Defines experiment table columns, each with a display label and the data kinds it belongs to,
 * and builds ordered column lists from them. The lists come from three sources: a fixed pair for
 * raw data, a filter over declaration order for normalized data, and a fixed list extended by
 * analyte type. Each list method returns a new mutable list, so callers can add to or reorder it
 * without affecting later calls.
 */
package com.lorrivik.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public enum ColumnName {
    /**
     * Declaration order matters: getNormalizedDataColumnNames returns its columns in the order the
     * constants are written here.
     */
    SAMPLE_ID("Sample ID", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    SAMPLE_NAME("Sample Name", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    SAMPLE_ANNOTATIONS("Sample Annotations", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    SAMPLE_AMPLIFIABILITY_QC_FLAG("Sample Amplifiability QC Flag", ExperimentDataKind.RAW),
    SAMPLE_AMPLIFIABILITY_QC("Sample Amplifiability QC", ExperimentDataKind.RAW),
    SAMPLE_AMPLIFIABILITY_QC_THRESHOLD("Sample Amplifiability QC Threshold", ExperimentDataKind.RAW),
    LANE_TEMPERATURE_QC_FLAG("Lane Temperature QC Flag", ExperimentDataKind.RAW),
    /**
     * Labels can differ from the constant names, as in this entry and the next, and in IMAGINE_QC
     * ("Imaging QC") and FM_DETECTION_QC ("Limit of Detection QC"). Anything that matches columns
     * by label must use these strings.
     */
    LANE_TEMPERATURE_POS_A_QC("SNV_POS ratio QC", ExperimentDataKind.RAW),

    LANE_TEMPERATURE_POS_D_QC("SNV_POS/SNV_NEG ratio QC", ExperimentDataKind.RAW),
    LANE_SAMPLE_NAME("Lane Sample Name", ExperimentDataKind.NORMALIZED),
    FILE_NAME("File Name", ExperimentDataKind.RAW),
    FILE_VERSION("File Version", ExperimentDataKind.RAW),
    NORMALIZATION_FLAG("Normalization Flag", ExperimentDataKind.NORMALIZED),
    NORMALIZED_DATA_NAME("Normalized Data Name", ExperimentDataKind.NORMALIZED),
    POSITIVE_NORMALIZATION_FACTOR("Positive Normalization Factor", ExperimentDataKind.NORMALIZED),
    CONTENT_NORMALIZATION_FACTOR("Content Normalization Factor", ExperimentDataKind.NORMALIZED),
    DESCRIPTION("Description", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    TREATMENT_GROUP("Treatment Group", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    GENDER("Gender", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    CARTRIDGE_ID("Cartridge ID", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    LANE_NUMBER("Lane Number", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    IMPORT_DATE("Import Date", ExperimentDataKind.RAW),
    ASSAY_TYPE("Assay Type", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    ANALYTE_TYPES("Analyte Types", ExperimentDataKind.RAW),
    GENE_RLF("Gene RLF", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    BLANK_LANE_FLAG("Blank Lane Flag", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    QC_FLAG("QC Flag", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    IMAGINE_QC("Imaging QC", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    PERCENT_PROBES_ABOVE_THRESHOLD("% Probes Above Threshold", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED),
    IMAGINE_QC_FLAG("Imaging QC Flag", ExperimentDataKind.RAW),
    IMAGINE_QC_THRESHOLD("Imaging QC Threshold", ExperimentDataKind.RAW),
    BINDING_DENSITY("Binding Density", ExperimentDataKind.RAW),
    BINDING_DENSITY_QC("Binding Density QC", ExperimentDataKind.RAW),
    BINDING_DENSITY_QC_FLAG("Binding Density QC Flag", ExperimentDataKind.RAW),
    BINDING_DENSITY_QC_THRESHOLD("Binding Density QC Threshold", ExperimentDataKind.RAW),
    POSITIVE_CONTROL_QC("Positive Control QC", ExperimentDataKind.RAW),
    POSITIVE_CONTROL_QC_FLAG("Positive Control QC Flag", ExperimentDataKind.RAW),
    POSITIVE_CONTROL_QC_THRESHOLD("Positive Control QC Threshold", ExperimentDataKind.RAW),
    FM_DETECTION_QC("Limit of Detection QC", ExperimentDataKind.RAW),
    FM_DETECTION_QC_FLAG("Limit of Detection QC Flag", ExperimentDataKind.RAW),
    FM_DETECTION_QC_THRESHOLD("0.5fM Detection QC Threshold", ExperimentDataKind.RAW),
    FRAGMENTATION_QC("Fragmentation QC", ExperimentDataKind.RAW),
    FRAGMENTATION_QC_FLAG("Fragmentation QC Flag", ExperimentDataKind.RAW),
    FRAGMENTATION_QC_THRESHOLD("Fragmentation QC Threshold", ExperimentDataKind.RAW),
    INVARIANT_QC("Invariant QC", ExperimentDataKind.RAW),
    INVARIANT_QC_FLAG("Invariant QC Flag", ExperimentDataKind.RAW),
    INVARIANT_QC_THRESHOLD("Invariant QC Threshold", ExperimentDataKind.RAW),
    AMPLIFICATION_CONTROL_QC("Amplification Control QC", ExperimentDataKind.RAW),
    AMPLIFICATION_CONTROL_QC_FLAG("Amplification Control QC Flag", ExperimentDataKind.RAW),
    AMPLIFICATION_CONTROL_QC_THRESHOLD("Amplification Control QC Threshold", ExperimentDataKind.RAW),
    CARRY_OVER_CONTAMINATION_QC_FLAG("CarryOver Contamination QC Flag", ExperimentDataKind.RAW),
    CARRY_OVER_CONTAMINATION_QC("CarryOver Contamination QC", ExperimentDataKind.RAW),
    CARRY_OVER_CONTAMINATION_QC_THRESHOLD("CarryOver Contamination QC Threshold", ExperimentDataKind.RAW),
    LIGATION_QC("Ligation QC", ExperimentDataKind.RAW),
    LIGATION_QC_FLAG("Ligation QC Flag", ExperimentDataKind.RAW),
    LIGATION_QC_THRESHOLD("Ligation QC Threshold", ExperimentDataKind.RAW),
    SCANNER_ID("Scanner ID", ExperimentDataKind.RAW),
    STAGE_POSITION("Stage Position", ExperimentDataKind.RAW),
    FOV_COUNT("FOV Count", ExperimentDataKind.RAW),
    FOV_COUNTED("FOV Counted", ExperimentDataKind.RAW),
    OWNER("Owner", ExperimentDataKind.RAW),
    COMMENTS("Comments", ExperimentDataKind.RAW),
    SCANNED_DATE("Scanned Date", ExperimentDataKind.RAW),
    SUBCODE_SET("Subcode Set", ExperimentDataKind.RAW),
    TEXT("Text", ExperimentDataKind.RAW),
    BATCH_ID("Batch ID", ExperimentDataKind.RAW),
    SNV_SPECIFIC_QC_FLAG("SNV Specific QC Flag", ExperimentDataKind.RAW, ExperimentDataKind.NORMALIZED);


    private final String label;
    /**
     * The kinds passed to the constructor. A column belongs to every kind listed here, and an
     * entry with no kinds would appear in no filtered listing.
     */
    private final ExperimentDataKind[] dataKinds;

    /**
     * Returns only these two columns, chosen by hand rather than filtered by the RAW kind, so
     * adding a RAW constant does not change this list.
     */
    public static List<ColumnName> getRawDataColumnNames() {
        return Lists.newArrayList(SAMPLE_ID, FILE_NAME);
    }

    /**
     * Includes every constant whose kinds contain NORMALIZED, in declaration order. The list
     * therefore starts SAMPLE_ID, SAMPLE_NAME, SAMPLE_ANNOTATIONS, LANE_SAMPLE_NAME.
     */
    public static List<ColumnName> getNormalizedDataColumnNames() {
        return filterDataColumnsByDataKind(ExperimentDataKind.NORMALIZED);
    }

    /**
     * Starts from a fixed list of 20 columns in the order written here, which ignores both
     * declaration order and data kinds. analyteTypes must not be null, because contains is called
     * on it.
     */
    public static List<ColumnName> getColumnNames(List<AnalyteType> analyteTypes) {
        List<ColumnName> columnNames = Lists.newArrayList(SAMPLE_ID, NORMALIZED_DATA_NAME, SAMPLE_NAME,
                DESCRIPTION, COMMENTS, GENDER, SCANNER_ID, GENE_RLF,
                ASSAY_TYPE, QC_FLAG, POSITIVE_CONTROL_QC, IMAGINE_QC,
                FM_DETECTION_QC, CARTRIDGE_ID, BINDING_DENSITY, SAMPLE_ANNOTATIONS, TREATMENT_GROUP, POSITIVE_NORMALIZATION_FACTOR,
                CONTENT_NORMALIZATION_FACTOR, NORMALIZATION_FLAG);

        // Only CNV adds columns: its two QC columns go at the end, giving 22 entries. Any mix of
        // types without CNV returns the base 20.
        if (analyteTypes.contains(AnalyteType.CNV)) {
            columnNames.add(FRAGMENTATION_QC);
            columnNames.add(INVARIANT_QC);
        }

        return columnNames;
    }

    /**
     * ArrayUtils.contains compares by equals, so a column that lists both RAW and NORMALIZED
     * matches either kind. SAMPLE_ID passes for NORMALIZED, while FILE_NAME, which lists only RAW,
     * does not.
     */
    private static List<ColumnName> filterDataColumnsByDataKind(ExperimentDataKind dataKind) {
        List<ColumnName> columnNames = new ArrayList<>();
        for (ColumnName columnName : ColumnName.values()) {
            if (ArrayUtils.contains(columnName.getDataKinds(), dataKind)) {
                columnNames.add(columnName);
            }
        }

        return columnNames;
    }

    /**
     * The varargs let each constant list any number of kinds; every constant above passes at least
     * one.
     */
    ColumnName(String label, ExperimentDataKind... dataKinds) {
        this.label = label;
        this.dataKinds = dataKinds;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the stored array itself, the same one on every call.
     */
    public ExperimentDataKind[] getDataKinds() {
        return dataKinds;
    }

}
