/*
 * Collects fixed column label strings as constants, usable by any implementing class or by a
 * qualified reference.
 */
package com.lorrivik.ui.component.tableModel;

/**
 * Interface fields are implicitly public, static and final, so each of these is a compile-time
 * constant.
 */
public interface NormalizedDataColumn {
    String NORMALIZED_DATA_NAME = "Normalized Data Name";
    String TREATMENT_GROUP = "Treatment Group";
    String LANE_SAMPLE_NAME = "Lane Sample Name";
    String CARTRIDGE_ID = "Cartridge ID";
    String LANE_NUMBER = "Lane Number";
    String SAMPLE_NAME = "Sample Name";
    String SAMPLE_ID = "Sample ID";
    String DESCRIPTION = "Description";
    String BLANK_LANE_FLAG = "Blank Lane Flag";
    String QC_FLAG = "QC Flag";
    String NORMALIZATION_FLAG = "Normalization Flag";
    String POSITIVE_NORMALIZATION_FACTOR = "Positive Normalization Factor";
    String CONTENT_NORMALIZATION_FACTOR = "Content Normalization Factor";
    String POSITIVE_NORMALIZATION_FLAG = "Positive Normalization Flag";
    String CONTENT_NORMALIZATION_FLAG = "Content Normalization Flag";
    /**
     * Marked deprecated, so any new use draws a compiler warning.
     */
    @Deprecated
    String ASSAY_TYPE = "Assay Type";
    String GENE_RLF = "Gene RLF";
    String GENDER = "Gender";
    String COMMENTS = "Comments";
    String SCANNER_ID = "Scanner ID";
    String POSITIVE_CONTROL_QC = "Positive Control QC";
    String IMAGING_QC = "Imaging QC";
    String FM_DETECTION_QC = "0.5fM Detection QC";
    String BINDING_DENSITY = "Binding Density";
    String SAMPLE_ANNOTATIONS = "Sample Annotations";
    String FRAGMENTATION_QC = "Fragmentation QC";
    String INVARIANT_QC = "INVARIANT_QC";

}
