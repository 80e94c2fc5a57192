/*
 * Maps a named row of the level table to the FactorV1 it belongs to; a level is meant to be stored
 * only together with its factor.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity @Table(name = "level") public class LevelV1 extends com.lorrivik.model.Entity {
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private long id;
    @Column(name = "level_name", length = 4000) private String levelName;

    /**
     * optional = false declares the reference mandatory, so a generated schema makes its foreign
     * key column NOT NULL and the provider may refuse a level whose factor is null.
     */
    @ManyToOne(optional = false) private FactorV1 factor;

    @Override public long getId() {
        return id;
    }

    public String getLevelName() {
        return levelName;
    }

    public FactorV1 getFactor() {
        return factor;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setFactor(FactorV1 factor) {
        this.factor = factor;
    }

    public LevelV1() {
    }

    /**
     * Assigns the factor as given without checking it, so a null passes through here unnoticed.
     */
    @ConstructorProperties({ "id", "levelName", "factor" }) public LevelV1(long id, String levelName, FactorV1 factor) {
        this.id = id;
        this.levelName = levelName;
        this.factor = factor;
    }
}
