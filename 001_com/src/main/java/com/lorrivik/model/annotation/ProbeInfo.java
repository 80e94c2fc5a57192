/*
 * Holds one probe's attributes (identifier, name, strand, species, sequence, genome build,
 * chromosome, start and end positions and gene id), each bound to a table column through
 * @EmbeddableEntityField. Values are read and written only through plain getters and setters. No
 * accessor validates, converts or derives anything, so whatever the mapping layer or a caller
 * stores is returned unchanged. Unset fields keep Java defaults: null for strings and 0 for the
 * numbers.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntityField;

public class ProbeInfo{

    /**
     * The column name comes from the annotation, not from the field name, so this field reads
     * column id even though it is called probeId.
     */
    @EmbeddableEntityField(column="id")
    private long probeId;

    @EmbeddableEntityField(column="probe_name")
    private String probeName;

    @EmbeddableEntityField(column="genome_strand")
    private String genomeStrand;

    @EmbeddableEntityField(column="species_name")
    private String speciesName;

    @EmbeddableEntityField(column="sequence")
    private String sequence;

    @EmbeddableEntityField(column="genome_build")
    private String genomeBuild;

    @EmbeddableEntityField(column="chromosome")
    private String chromosome;

    /**
     * Positions are int while the identifiers are long, so a coordinate beyond Integer.MAX_VALUE
     * cannot be held here.
     */
    @EmbeddableEntityField(column="start_pos")
    private int startPosition;

    @EmbeddableEntityField(column="end_pos")
    private int endPosition;

    @EmbeddableEntityField(column="gene_id")
    private long geneId;

    /**
     * Every getter and setter is pass-through; none rejects null or checks that the start position
     * is at most the end position.
     */
    public long getProbeId() {
        return probeId;
    }

    public void setProbeId(long probeId) {
        this.probeId = probeId;
    }

    public String getProbeName() {
        return probeName;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public String getGenomeStrand() {
        return genomeStrand;
    }

    public void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
    }

    public String getSpeciesName() {
        return speciesName;
    }

    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getGenomeBuild() {
        return genomeBuild;
    }

    public void setGenomeBuild(String genomeBuild) {
        this.genomeBuild = genomeBuild;
    }

    public String getChromosome() {
        return chromosome;
    }

    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public long getGeneId() {
        return geneId;
    }

    public void setGeneId(long geneId) {
        this.geneId = geneId;
    }
}
