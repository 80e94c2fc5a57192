/*
 * Persists one probe with its name, identifier, sequence, species, gene name and genome location.
 * It is linked to a gene, to the gene labels that name it per codeset, and to codeset records.
 * getGeneNameByCodesets builds a display name from the labels whose codeset is among those given,
 * while getGeneName returns the stored geneName field unchanged.
 */
package com.lorrivik.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "probe")
@NamedQueries({
        // Join-fetches the gene with each probe so it is loaded by the same query.
        @NamedQuery(name = "fetchProbeByIds", query = "from Probe e join fetch e.gene where e.id in (:probeIds)"),
        @NamedQuery(name = "findProbesByIds", query = "from Probe p where p.id in (:ids) order by p.id")
})
public class Probe extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "probe_name", length = 4000)
    private String probeName;

    @Column(name = "probe_identifier", length = 4000)
    private String probeIdentifier;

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
    private Gene gene;

    // Loaded together with the probe, since getGeneNameByCodesets and toString read this list.
    @OneToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<GeneLabel> geneLabels = new ArrayList<>();

    // Inverse of CodesetRecord.probe, loaded only on first access.
    @OneToMany(mappedBy = "probe", fetch = FetchType.LAZY)
    private List<CodesetRecord> records = new ArrayList<>();

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProbeIdentifier() {
        return probeIdentifier;
    }

    public void setProbeIdentifier(String probeIdentifier) {
        this.probeIdentifier = probeIdentifier;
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

    // Collects each distinct label name whose codeset id matches one of the given codesets, in
    // codeset order and then label order, and joins them with "; ". For codesets A and B and
    // labels (A, "X"), (B, "Y"), (B, "X") the result is "X; Y". With no codesets or no match the
    // result is "".
    public String getGeneNameByCodesets(Codeset... codesets) {

        List<String> names = new ArrayList<>();

        for (Codeset codeset : codesets) {
            for (GeneLabel geneLabel : geneLabels) {
                // Matches on id values rather than object identity, so codeset objects loaded
                // separately still match.
                if (geneLabel.getCodeset().getId() == codeset.getId()) {
                    String geneLabelName = geneLabel.getName();
                    // The list lookup drops repeats while keeping first-seen order; each check
                    // scans the whole list.
                    if (!names.contains(geneLabelName)) {
                        names.add(geneLabelName);
                    }
                }
            }
        }

        // A single name is returned as is, skipping the builder.
        if (names.size() == 1) {
            return names.get(0);
        }

        StringBuilder geneName = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            geneName.append(name);
            if (i != names.size() - 1) {
                geneName.append("; ");
            }
        }

        return geneName.toString();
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

    // Never returns null. With no linked gene it returns a new, empty Gene that is not attached to
    // this probe, so changes made to it are not kept.
    public Gene getGene() {
        return gene != null ? gene : new Gene();
    }

    public void setGene(Gene gene) {
        this.gene = gene;
    }

    public List<GeneLabel> getGeneLabels() {
        return geneLabels;
    }

    public void setGeneLabels(List<GeneLabel> geneLabels) {
        this.geneLabels = geneLabels;
    }

    public List<CodesetRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CodesetRecord> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        // Prints the whole label list, so output length grows with the number of labels.
        return "Probe{" +
                "id=" + id +
                ", geneName='" + geneName + '\'' +
                ", geneLabels=" + geneLabels +
                ", probeName='" + probeName + '\'' +
                '}';
    }
}
