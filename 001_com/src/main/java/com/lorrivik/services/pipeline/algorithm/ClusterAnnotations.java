/*
 * Maps each constant to a display label that toString returns, and fromString performs the reverse
 * lookup by label.
 */
package com.lorrivik.services.pipeline.algorithm;

public enum ClusterAnnotations {
    RAW_NAME("File Name"),
    NORMALIZE_NAME("File Name"),
    COMBINE_NAME("Grouped Name"),
    RATIO_NAME("Ratio Name"),
    LANE_SAMPLE_NAME("Lane Sample Name"),
    SAMPLE_ID("Sample ID"),
    DESCRIPTION("Description"),
    RATIO_DESCRIPTION("Ratio Description"),
    GENDER("Gender"),
    TREATMENT_GROUP("Treatment Group"),
    PROBE_NAME("Probe Name"),
    CLASS_NAME("Class Name"),
    GENE_NAME("Gene Name"),
    CODESET_NAME("Codeset Name"),
    ACCESSION_NUMBER("Accession Number"),
    REGION_NAME("Region Name"),
    TARGET_SEQUENCE("Target Sequence"),
    SPECIES_NAME("Species Name"),
    CHROMOSOME("Chromosome"),
    GENE_ANNOTATION("Annotation"),
    GENOMIC_COORDINATES("Genomic Coordinates"),
    NOTHING(""),
    PROTEIN_NAME("Protein Name");

    private String name;

    private ClusterAnnotations(String name) {
        this.name = name;
    }

    /**
     * Returns the first constant, in declaration order, whose label equals the argument, or null
     * if there is none; because RAW_NAME and NORMALIZE_NAME share "File Name", that label always
     * yields RAW_NAME, and a null argument yields null.
     */
    public static ClusterAnnotations fromString(String name) {
        final ClusterAnnotations[] values = ClusterAnnotations.values();
        for (ClusterAnnotations msImageType : values) {
            if (msImageType.name.equals(name)) {
                return msImageType;
            }
        }
        return null;
    }

    /**
     * Returns the label rather than the constant name, so valueOf cannot parse this output; use
     * fromString instead.
     */
    @Override
    public String toString() {
        return name;
    }
}
