/*
 * Lists cluster annotation kinds with their display labels; toString returns a label and
 * fromString maps a label back to a constant.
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
    PROTEIN_NAME("Protein Name"),
    BATCH_ID("Batch ID");
    private String name;

    ClusterAnnotations(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in declaration order and returns the first whose label equals the
     * argument, or null if none does. Because RAW_NAME and NORMALIZE_NAME share "File Name", that
     * label always yields RAW_NAME.
     */
    public static ClusterAnnotations fromString(String name) {
        for (ClusterAnnotations annotation : ClusterAnnotations.values()) {
            if (annotation.name.equals(name)) return annotation;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
