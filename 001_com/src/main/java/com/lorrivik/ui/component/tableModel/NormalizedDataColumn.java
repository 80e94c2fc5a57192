/*
 * Display labels for the normalized-data table columns. The table models match these strings
 * against column names and filter arrays: SAMPLE_ANNOTATIONS turns on the annotation columns in
 * the merged build, and LANE_SAMPLE_NAME picks the column hidden by default.
 */
package com.lorrivik.ui.component.tableModel;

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
    String PROTEIN_NORMALIZATION_FLAG = "Protein Normalization Flag";
    String MIRNA_NORMALIZATION_FLAG = "miRNA Normalization Flag";
    String GX_NORMALIZATION_FLAG = "GX Normalization Flag";
    String POSITIVE_NORMALIZATION_FACTOR = "Positive Normalization Factor";
    String MIRNA_POSITIVE_NORMALIZATION_FACTOR = "miRNA Positive Normalization Factor";
    String GX_POSITIVE_NORMALIZATION_FACTOR = "GX Positive Normalization Factor";
    String CONTENT_NORMALIZATION_FACTOR = "Content Normalization Factor";
    String PROTEIN_CONTENT_NORMALIZATION_FACTOR = "Protein Content Normalization Factor";
    String MIRNA_CONTENT_NORMALIZATION_FACTOR = "miRNA Content Normalization Factor";
    String GX_CONTENT_NORMALIZATION_FACTOR = "GX Content Normalization Factor";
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
    /**
     * Unlike the other labels, this value is the literal text "INVARIANT_QC", so a filter must
     * hold exactly that string to match it.
     */
    String INVARIANT_QC = "INVARIANT_QC";
}
