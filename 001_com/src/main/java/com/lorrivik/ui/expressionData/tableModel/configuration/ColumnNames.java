/*
 * Enumerates the fixed attribute columns a table configuration can add. Each value carries a
 * ColumnConfiguration built from a variable name, a header text and a description. Every constant
 * passes ColumnDescription.ATTRIBUTE.getValue() as its description. The three getters delegate to
 * that configuration, so callers such as ConfigurationUtil.addConfigurationColumn read all three
 * strings through the enum value.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

public enum ColumnNames {
    ACCESSION_NUMBER("accessionNumber", "Region Name", ColumnDescription.ATTRIBUTE.getValue()),
    CHROMOSOME("chromosome", "Chromosome", ColumnDescription.ATTRIBUTE.getValue()),
    NUMBER_OF_PROBES("numberOfProbes", "Number Of Probes", ColumnDescription.ATTRIBUTE.getValue()),
    GENOMIC_COORDINATES("genomicCoordinates", "Genomic Coordinates", ColumnDescription.ATTRIBUTE.getValue()),
    ANNOTATION("annotation", "Annotation", ColumnDescription.ATTRIBUTE.getValue()),

    /**
     * PROBE_NAME_CNV, NS_PROBE_ID_CNV and PROBE_NAME all bind to the same variable name,
     * probeName, and differ only in header text. Choosing one of them changes the header shown,
     * not the variable the column is built from.
     */
    PROBE_NAME_CNV("probeName", "Probe Name", ColumnDescription.ATTRIBUTE.getValue()),
    NS_PROBE_ID_CNV("probeName", "NS Probe ID", ColumnDescription.ATTRIBUTE.getValue()),
    GENOME_STRAND("genomeStrand", "Genome Strand", ColumnDescription.ATTRIBUTE.getValue()),
    GENOME_BUILD("genomeBuild", "Genome Build", ColumnDescription.ATTRIBUTE.getValue()),
    START_POSITION("startPosition", "Start Position", ColumnDescription.ATTRIBUTE.getValue()),
    END_POSITION("endPosition", "End Position", ColumnDescription.ATTRIBUTE.getValue()),

    PROBE_NAME("probeName", "Probe Name", ColumnDescription.ATTRIBUTE.getValue()),
    GENE_NAME("geneName", "Gene Name", ColumnDescription.ATTRIBUTE.getValue()),
    /**
     * Shares the accessionNumber variable with ACCESSION_NUMBER; only the header differs,
     * Accession # instead of Region Name.
     */
    ACCESSION_NUMBER_WITH_SHARP("accessionNumber", "Accession #", ColumnDescription.ATTRIBUTE.getValue()),
    PROTEIN_NAME("proteinName", "Protein Name", ColumnDescription.ATTRIBUTE.getValue()),
    CD_NAME("cdName", "CD Name", ColumnDescription.ATTRIBUTE.getValue()),
    HUGO_NAME("hugoName", "HUGO Name", ColumnDescription.ATTRIBUTE.getValue()),
    CLONE_NAME("cloneName", "Clone Name", ColumnDescription.ATTRIBUTE.getValue()),
    CORRECTION_NUMBER("correctionNumber", "Correction #", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_NAME("className", "Class Name", ColumnDescription.ATTRIBUTE.getValue()),
    SPECIES_NAME("speciesName", "Species Name", ColumnDescription.ATTRIBUTE.getValue()),
    SEQUENCE("sequence", "Target Sequence", ColumnDescription.ATTRIBUTE.getValue()),
    COMMENTS("comments", "Comments", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_SOURCE("classSource", "Class Source", ColumnDescription.ATTRIBUTE.getValue()),
    POSITIVE_FLAG("positiveFlag", "Positive Flag", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_ACTIVE("classActive", "Class Active", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_PREPARER("classPreparer", "Class Preparer", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_DATE("classDate", "Class Date", ColumnDescription.ATTRIBUTE.getValue()),

    AVERAGE_COUNT("averageCount", "Avg Count", ColumnDescription.ATTRIBUTE.getValue()),
    MIN_COUNT("minCount", "Min Count", ColumnDescription.ATTRIBUTE.getValue()),
    MAX_COUNT("maxCount", "Max Count", ColumnDescription.ATTRIBUTE.getValue()),
    CV("cv", "%CV", ColumnDescription.ATTRIBUTE.getValue()),
    ;

    /**
     * Built once per constant in the constructor and final, so the strings of a constant cannot
     * change at run time.
     */
    private final ColumnConfiguration configuration;


    /**
     * Argument order is variable name, then header text, then description, the same order
     * ColumnConfiguration receives them in.
     */
    ColumnNames(String nameVariable, String nameColumn, String description) {
        this.configuration = new ColumnConfiguration(nameVariable, nameColumn, description);
    }

    public String getNameVariable() {
        return configuration.getNameVariable();
    }

    public String getColumnName() {
        return configuration.getColumnName();
    }

    public String getDescription() {
        return configuration.getDescription();
    }
}
