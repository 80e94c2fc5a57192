/*
 * JPA entity for the gene_label table: a generated numeric id, a name and a many-to-one link to
 * one CodesetV3.
 */
package com.lorrivik.model.migration.ver3.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "gene_label")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GeneLabelV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    @Column(name="name")
    private String name;

    @ManyToOne
    private CodesetV3 codeset;
}
