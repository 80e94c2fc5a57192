/*
 * Carries one probe's identity and genome placement: its id, identifier, name, strand, species,
 * sequence, build, chromosome, start and end positions, and gene id. Each field is tagged with
 * @EmbeddableEntityField naming only a column, with no table. Callers read and write the values
 * through plain getters and setters.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntityField;

public class ProbeInfo {
    /**
     * Only a column name is given here, unlike the table-qualified tags in ProbeRow, which name
     * the same columns for PROBE.
     */
    @EmbeddableEntityField(column = "id")
    private long probeId;
    @EmbeddableEntityField(column = "probe_identifier")
    private String probeIdentifier;
    @EmbeddableEntityField(column = "probe_name")
    private String probeName;
    @EmbeddableEntityField(column = "genome_strand")
    private String genomeStrand;
    @EmbeddableEntityField(column = "species_name")
    private String speciesName;
    @EmbeddableEntityField(column = "sequence")
    private String sequence;
    @EmbeddableEntityField(column = "genome_build")
    private String genomeBuild;
    @EmbeddableEntityField(column = "chromosome")
    private String chromosome;
    /**
     * Start and end are independent ints defaulting to 0. The setters store any values given, so
     * start may exceed end.
     */
    @EmbeddableEntityField(column = "start_pos")
    private int startPosition;
    @EmbeddableEntityField(column = "end_pos")
    private int endPosition;
    /**
     * A long id that defaults to 0 when never set.
     */
    @EmbeddableEntityField(column = "gene_id")
    private long geneId;

    public long getProbeId() {
        return probeId;
    }

    public String getProbeIdentifier() {
        return probeIdentifier;
    }

    public String getProbeName() {
        return probeName;
    }

    public String getGenomeStrand() {
        return genomeStrand;
    }

    public String getSpeciesName() {
        return speciesName;
    }

    public String getSequence() {
        return sequence;
    }

    public String getGenomeBuild() {
        return genomeBuild;
    }

    public String getChromosome() {
        return chromosome;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public long getGeneId() {
        return geneId;
    }

    /**
     * Each setter assigns its argument directly, with no checks, and null is stored as given for
     * the String fields.
     */
    public void setProbeId(long probeId) {
        this.probeId = probeId;
    }

    public void setProbeIdentifier(String probeIdentifier) {
        this.probeIdentifier = probeIdentifier;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
    }

    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setGenomeBuild(String genomeBuild) {
        this.genomeBuild = genomeBuild;
    }

    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setGeneId(long geneId) {
        this.geneId = geneId;
    }
}
