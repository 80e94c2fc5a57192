/*
 * Maps a row of lane_set_annotation: one set's annotation text, tied many-to-one to its lane. The
 * id comes from the database identity column, so it reads 0 until the row is inserted.
 */
package com.lorrivik.model.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The annotation text of one set (by set number) of a multiplexed lane.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "lane_set_annotation")
public class LaneSetAnnotation extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "set_number")
    private int setNumber;

    @Column(name = "set_annotation", length = 4000)
    private String setAnnotation;

    /**
     * No join column is named, so the JPA default foreign-key column holds the lane's id.
     */
    @ManyToOne
    private Lane lane;
}
