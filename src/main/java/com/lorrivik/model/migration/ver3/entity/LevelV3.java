/*
 * JPA entity for the level table: a named level that belongs to exactly one FactorV3.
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
@Table(name = "level")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LevelV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "level_name", length = 4000)
    private String levelName;

    /**
     * optional = false makes the factor required, so a level cannot be saved without one and the
     * provider may fetch it with an inner join.
     */
    @ManyToOne(optional = false)
    private FactorV3 factor;
}
