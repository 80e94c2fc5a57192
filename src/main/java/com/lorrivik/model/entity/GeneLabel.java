package com.lorrivik.model.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The gene name a codeset gives a probe; one probe may carry a different name in each codeset.
 */
@Entity
@Table(name = "gene_label")
@Getter
@Setter
@NoArgsConstructor
public class GeneLabel extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "name")
    private String name;

    /**
     * Many labels may point at the same codeset; the label row holds the link.
     */
    @ManyToOne
    private Codeset codeset;

    /**
     * The id stays 0 until the label is persisted and a key is generated.
     */
    public GeneLabel(String name, Codeset codeset) {
        this.name = name;
        this.codeset = codeset;
    }
}
