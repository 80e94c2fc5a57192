/*
 * Maps rows of the gene table to objects holding an accession string, the probes linked to the
 * gene, and an in-memory set of codeset records. Probes are read from the database only when first
 * accessed. Records are never stored and start empty for each new object.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity @Table(name = "gene") public class GeneV1 extends com.lorrivik.model.Entity {
    /**
     * Stays 0 on a new gene until the database assigns an identity value on insert.
     */
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private long id;
    @Column(name = "accession_number", length = 4000) private String accessionNumber;

    /**
     * ProbeV1.gene owns the foreign key, so adding a probe to this list alone writes nothing; each
     * probe must point at this gene.
     */
    @OneToMany(mappedBy = "gene", fetch = FetchType.LAZY) private List<ProbeV1> probes = new ArrayList<ProbeV1>();

    @Transient private Set<CodesetRecordV1> records = new HashSet<>();

    @Override public long getId() {
        return id;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public List<ProbeV1> getProbes() {
        return probes;
    }

    public Set<CodesetRecordV1> getRecords() {
        return records;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public void setProbes(List<ProbeV1> probes) {
        this.probes = probes;
    }

    public void setRecords(Set<CodesetRecordV1> records) {
        this.records = records;
    }

    public GeneV1() {
    }

    /**
     * Keeps the collections passed in as given, so a null argument leaves that field null instead
     * of the empty default.
     */
    @ConstructorProperties({ "id", "accessionNumber", "probes", "records" }) public GeneV1(long id, String accessionNumber, List<ProbeV1> probes, Set<CodesetRecordV1> records) {
        this.id = id;
        this.accessionNumber = accessionNumber;
        this.probes = probes;
        this.records = records;
    }
}
