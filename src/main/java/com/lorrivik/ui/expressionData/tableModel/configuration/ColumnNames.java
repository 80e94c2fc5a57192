/*
 * Fixed catalogue of table columns. Each constant wraps a ColumnConfiguration holding its variable
 * name, header text and description. ConfigurationUtil reads these three values to register a
 * column with a DataCubeTransformConfiguration. Variable names are not unique across constants, so
 * a constant cannot be found from its variable name alone.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

public enum ColumnNames {
    /**
     * Shares the variable "accessionNumber" with ACCESSION_NUMBER_WITH_SHARP. The two differ only
     * in header text, "Region Name" versus "Accession #".
     */
    ACCESSION_NUMBER("accessionNumber", "Region Name", ColumnDescription.ATTRIBUTE.getValue()),

    CHROMOSOME("chromosome", "Chromosome", ColumnDescription.ATTRIBUTE.getValue()),
    NUMBER_OF_PROBES("numberOfProbes", "Number Of Probes", ColumnDescription.ATTRIBUTE.getValue()),
    GENOMIC_COORDINATES("genomicCoordinates", "Genomic Coordinates", ColumnDescription.ATTRIBUTE.getValue()),
    ANNOTATION("annotation", "Annotation", ColumnDescription.ATTRIBUTE.getValue()),
    /**
     * Same variable name and header as PROBE_NAME, so both constants register an identical column.
     */
    PROBE_NAME_CNV("probeName", "Probe Name", ColumnDescription.ATTRIBUTE.getValue()),
    NS_PROBE_ID_CNV("probeIdentifier", "NS Probe ID", ColumnDescription.ATTRIBUTE.getValue()),
    GENOME_STRAND("genomeStrand", "Genome Strand", ColumnDescription.ATTRIBUTE.getValue()),
    GENOME_BUILD("genomeBuild", "Genome Build", ColumnDescription.ATTRIBUTE.getValue()),
    START_POSITION("startPosition", "Start Position", ColumnDescription.ATTRIBUTE.getValue()),
    END_POSITION("endPosition", "End Position", ColumnDescription.ATTRIBUTE.getValue()),

    /**
     * Reads the "geneName" variable, the same one as GENE_NAME, but under the header "Probe Name".
     * Choose between the two by the header the table should show.
     */
    PROBE_GENE_NAME("geneName", "Probe Name", ColumnDescription.ATTRIBUTE.getValue()),
    PROBE_NAME("probeName", "Probe Name", ColumnDescription.ATTRIBUTE.getValue()),
    GENE_NAME("geneName", "Gene Name", ColumnDescription.ATTRIBUTE.getValue()),

    ACCESSION_NUMBER_WITH_SHARP("accessionNumber", "Accession #", ColumnDescription.ATTRIBUTE.getValue()),
    PROTEIN_NAME("proteinName", "Protein Name", ColumnDescription.ATTRIBUTE.getValue()),
    CD_NAME("cdName", "CD Name", ColumnDescription.ATTRIBUTE.getValue()),
    HUGO_NAME("hugoName", "HUGO Name", ColumnDescription.ATTRIBUTE.getValue()),
    CLONE_NAME("cloneName", "Clone Name", ColumnDescription.ATTRIBUTE.getValue()),
    CORRECTION_NUMBER("correctionNumber", "Correction #", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_NAME("className", "Class Name", ColumnDescription.ATTRIBUTE.getValue()),
    ANALYTE_TYPE("analyteType", "Analyte Type", ColumnDescription.ATTRIBUTE.getValue()),
    SPECIES_NAME("speciesName", "Species Name", ColumnDescription.ATTRIBUTE.getValue()),
    SEQUENCE("sequence", "Target Sequence", ColumnDescription.ATTRIBUTE.getValue()),
    COMMENTS("comments", "Comments", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_SOURCE("classSource", "Class Source", ColumnDescription.ATTRIBUTE.getValue()),
    POSITIVE_FLAG("positiveFlag", "Positive Flag", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_ACTIVE("classActive", "Class Active", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_PREPARER("classPreparer", "Class Preparer", ColumnDescription.ATTRIBUTE.getValue()),
    CLASS_DATE("classDate", "Class Date", ColumnDescription.ATTRIBUTE.getValue()),

    /**
     * Per-row count statistics. They are described as ATTRIBUTE like every other constant here.
     */
    AVERAGE_COUNT("averageCount", "Avg Count", ColumnDescription.ATTRIBUTE.getValue()),
    MIN_COUNT("minCount", "Min Count", ColumnDescription.ATTRIBUTE.getValue()),
    MAX_COUNT("maxCount", "Max Count", ColumnDescription.ATTRIBUTE.getValue()),
    /**
     * The header is "%CV", with the percent sign in the text itself.
     */
    CV("cv", "%CV", ColumnDescription.ATTRIBUTE.getValue()),
    PERCENT_SAMPLES_ABOVE_THRESHOLD("percentSamplesAboveThreshold", "% Samples above Threshold", ColumnDescription.ATTRIBUTE.getValue());

    /**
     * One ColumnConfiguration is built per constant when the enum class loads, and the getters
     * delegate to it.
     */
    private final ColumnConfiguration configuration;

    /**
     * Every constant passes ColumnDescription.ATTRIBUTE.getValue(), so all descriptions in this
     * enum are equal.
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
