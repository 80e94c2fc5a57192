/*
 * Holds the display names of the codeset record columns as string constants.
 * CodesetRecordAttribute implements this interface, so it and its subclasses can use the names
 * unqualified. The registry in that class is keyed by attribute name, and its lookups spell out
 * the same strings.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord;

public interface CodesetRecordAttributeConstants {
    /**
     * ALL is a TreeMap in natural String order, so lookups are exact and case-sensitive; each
     * value must match the name an attribute registers under, or get returns null.
     */
    String ATTR_PROBE_NAME = "Probe Name";
    String ATTR_REGION_NAME = "Region Name";
    String ATTR_CLASS_NAME = "Class Name";
    String ATTR_GENE_NAME = "Gene Name";
    String ATTR_ACCESSION_NUMBER = "Accession #";
    String ATTR_AVERAGE_COUNT = "Avg Count";
    String ATTR_MIN_COUNT = "Min Count";
    String ATTR_MAX_COUNT = "Max Count";
    String ATTR_AVERAGE_RATIO = "Avg Ratio";
    String ATTR_PERCENT_SAMPLES_ABOVE_THRESHOLD = "% Samples above Threshold";
    String ATTR_MIN_RATIO = "Min Ratio";
    String ATTR_MAX_RATIO = "Max Ratio";
    String ATTR_CV = "%CV";
    String ATTR_ANNOTATION = "Annotation";
    String ATTR_ANALYTE_TYPE = "Analyte Type";
    String ATTR_COMMENTS = "Comments";
    String ATTR_CLASS_SOURCE = "Class Source";
    String ATTR_GENOMIC_COORDINATES = "Genomic Coordinates";

    String ATTR_POSITIVE_FLAG = "Positive Flag";
    String ATTR_CLASS_ACTIVE = "Class Active";
    String ATTR_CLASS_PREPARER = "Class Preparer";
    String ATTR_CLASS_DATE = "Class Date";

    String ATTR_TARGET_SEQUENCE = "Target Sequence";
    String ATTR_SPECIES_NAME = "Species Name";
    String ATTR_GENOME_STRAND = "Genome Strand";
    String ATTR_GENOME_BUILD = "Genome Build";
    String ATTR_CHROMOSOME = "Chromosome";
    String ATTR_START_POSITION = "Start Position";
    String ATTR_END_POSITION = "End Position";

    String ATTR_PROTEIN_NAME = "Protein Name";
    String ATTR_CD_NAME = "CD Name";
    String ATTR_HUGO_NAME = "HUGO Name";
    String ATTR_CLONE_NAME = "Clone Name";
    String ATTR_CORRECTION_NUMBER = "Correction #";

    String NS_PROBE_ID_COLUMN = "NS Probe ID";
}
