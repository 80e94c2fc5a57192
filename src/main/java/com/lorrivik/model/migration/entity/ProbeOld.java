/*
 * Persistent JPA entity for a row of the probe table: name, sequence, species, gene name and
 * genome coordinates, linked to a GeneOld and, lazily, to the codeset records that use it. migrate
 * copies every scalar field into a new current-model Probe. When the probe has no name, it derives
 * one from the coordinates or accepts a control-style gene name. The one-argument overload also
 * attaches a current-model Gene.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Probe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "probe")
public class ProbeOld extends com.lorrivik.model.Entity {
    /**
     * Match pos_ or neg_ followed by any one character; migrate applies them to the lower-cased
     * gene name.
     */
    static final String patternPos = "pos_(.)";
    static final String patternNeg = "neg_(.)";
    static final Pattern rPos = Pattern.compile(patternPos);
    static final Pattern rNeg = Pattern.compile(patternNeg);
    private static final String NEG_ = "neg_";
    private static final String POS_ = "pos_";
    private static final String POS = "pos_";

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "probe_name", length = 4000)
    private String probeName;

    @Column(name = "sequence", length = 4000)
    private String sequence;

    @Column(name = "species_name", length = 4000)
    private String speciesName;

    @Column(name = "gene_name", length = 4000)
    private String geneName;

    @Column(name = "genome_strand", length = 4000)
    private String genomeStrand;

    @Column(name = "genome_build", length = 4000)
    private String genomeBuild;

    @Column(name = "chromosome", length = 4000)
    private String chromosome;

    @Column(name = "start_pos")
    private int startPos;

    @Column(name = "end_pos")
    private int endPos;

    @ManyToOne
    private GeneOld gene;

    /**
     * Inverse side owned by CodesetRecordOld.probe, loaded only when accessed.
     */
    @OneToMany(mappedBy = "probe", fetch = FetchType.LAZY)
    private List<CodesetRecordOld> records = new ArrayList<CodesetRecordOld>();


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getProbeName() {
        return probeName;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public String getSpeciesName() {
        return speciesName;
    }

    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    public String getGeneName() {
        return geneName;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public String getGenomeStrand() {
        return genomeStrand;
    }

    public void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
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

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public GeneOld getGene() {
        return gene;
    }

    public void setGene(GeneOld gene) {
        this.gene = gene;
    }

    public List<CodesetRecordOld> getRecords() {
        return records;
    }

    public void setRecords(List<CodesetRecordOld> records) {
        this.records = records;
    }

    /**
     * All fields are copied first, so the fallback below only fills in a missing name. With a null
     * name and a chromosome present, the name becomes gene|strand|chromosome:start-end, so ABC, +,
     * chr1, 100 and 150 give ABC|+|chr1:100-150, and null parts print as null. Otherwise a gene
     * name starting with pos_ or neg_ in any case, followed by at least one more character,
     * becomes the name in its original case. POS_A qualifies, while neg_ alone or any other gene
     * name leaves the name null.
     */
    public Probe migrate() {
        Probe probe = new Probe();
        probe.setChromosome(getChromosome());
        probe.setEndPos(getEndPos());
        probe.setStartPos(getStartPos());
        probe.setGeneName(getGeneName());
        probe.setGenomeBuild(getGenomeBuild());
        probe.setGenomeStrand(getGenomeStrand());
        probe.setProbeName(getProbeName());
        probe.setSpeciesName(getSpeciesName());
        probe.setSequence(getSequence());
        if (probeName == null) {
            String s;
            if (probe.getChromosome() != null) {
                probe.setProbeName(probe.getGeneName() + "|" + probe.getGenomeStrand() + "|" + probe.getChromosome() + ":" + probe.getStartPos() + "-" + probe.getEndPos());
            } else if (geneName != null) {
                s = geneName.toLowerCase();
                if (s.startsWith(POS_) || s.startsWith(NEG_)) {
                    Matcher mPos = rPos.matcher(s);
                    Matcher mNeg = rNeg.matcher(s);
                    // find scans the whole string, but the prefix check above already ensures a
                    // match unless nothing, or only a line terminator, follows the prefix.
                    if (mPos.find() || mNeg.find()) {
                        probe.setProbeName(geneName);
                    }
                }
            }
        }

        return probe;

    }

    /**
     * Same as migrate() but also links the new probe to the given current-model gene.
     */
    public Probe migrate(Gene gene) {
        Probe probe = migrate();
        probe.setGene(gene);
        return probe;
    }
}
