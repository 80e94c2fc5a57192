/*
 * Persists a gene by accession number with its probes, and carries two fields that live only in
 * memory.
 */
package com.lorrivik.model.entity;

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

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "gene")
public class Gene extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "accession_number", length = 4000)
    private String accessionNumber;

    @OneToMany(mappedBy = "gene", fetch = FetchType.LAZY)
    private List<Probe> probes = new ArrayList<>();

    /**
     * Transient, so never saved or loaded; as a HashSet it keeps each CodesetRecord once, by its
     * equals and hashCode.
     */
    @Transient
    private Set<CodesetRecord> records = new HashSet<>();

    @Transient
    private String className;

}
