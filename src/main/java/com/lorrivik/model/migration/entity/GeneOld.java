/*
 * Maps the legacy gene table and turns a loaded row into the current Gene model. migrate builds a
 * new Gene, copies the accession number, and asks each legacy probe to migrate itself against that
 * new gene, so every probe it creates is tied to the new parent rather than to this one. The
 * transient records set is neither stored nor carried over.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Gene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "gene")
public class GeneOld extends com.lorrivik.model.Entity {
    
    @Id
    @GeneratedValue
    private long id;
    
    @Column(name = "accession_number", length = 4000)
    private String accessionNumber;
    
    /**
     * Loaded lazily, so the rows are read when migrate iterates the list. The owning side of the
     * link is the gene field of the probe entity.
     */
    @OneToMany(mappedBy = "gene", fetch = FetchType.LAZY)
    private List<ProbeOld> probes = new ArrayList<ProbeOld>();
    
    @Transient
    private Set<CodesetRecordOld> records = new HashSet<CodesetRecordOld>();

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public List<ProbeOld> getProbes() {
        return probes;
    }

    public void setProbes(List<ProbeOld> probes) {
        this.probes = probes;
    }

    public Set<CodesetRecordOld> getRecords() {
        return records;
    }

    public void setRecords(Set<CodesetRecordOld> records) {
        this.records = records;
    }
    
    public Gene migrate() {
        Gene gene = new Gene();
        
        gene.setAccessionNumber(getAccessionNumber());
        
        List<ProbeOld> probes = getProbes();
        for(ProbeOld probeOld : probes) {
            gene.getProbes().add(probeOld.migrate(gene));
        }
        
        return gene;
    }
}
