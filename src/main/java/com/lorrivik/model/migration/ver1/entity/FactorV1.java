/*
 * Maps a factor row, holding a name, a unit, a type and a default marker, linked to one experiment
 * and to the levels that refer back to it. The experiment link is owned here and matches
 * ExperimentV1.factors, while levels is the inverse side of a factor field on LevelV1.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.FactorType;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "factor")
public class FactorV1 extends com.lorrivik.model.Entity {

    private @Id @GeneratedValue(strategy = GenerationType.IDENTITY) long id;

    private @Column(name = "factor_name", length = 4000) String factorName;
    private @Column(name = "unit_name", length = 4000) String unitName;
    private @Column(name = "factor_type") FactorType factorType;
    private @Column(name = "default_factor") boolean defaultFactor = false;

    /**
     * The owning side of the experiment relation; it sets no optional flag, so a factor may be
     * saved without an experiment.
     */
    @ManyToOne
    private ExperimentV1 experiment;

    /**
     * Loaded lazily from level rows whose factor column names this factor; setting a level's
     * factor field, not adding to this list, is what records the link.
     */
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<LevelV1> levels = new ArrayList<>();

    @Override
    public long getId() {
        return id;
    }

    public String getFactorName() {
        return factorName;
    }

    public String getUnitName() {
        return unitName;
    }

    public FactorType getFactorType() {
        return factorType;
    }

    public boolean isDefaultFactor() {
        return defaultFactor;
    }

    public ExperimentV1 getExperiment() {
        return experiment;
    }

    public List<LevelV1> getLevels() {
        return levels;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setFactorType(FactorType factorType) {
        this.factorType = factorType;
    }

    public void setDefaultFactor(boolean defaultFactor) {
        this.defaultFactor = defaultFactor;
    }

    public void setExperiment(ExperimentV1 experiment) {
        this.experiment = experiment;
    }

    public void setLevels(List<LevelV1> levels) {
        this.levels = levels;
    }

    public FactorV1() {
    }

    /**
     * Replaces the false default flag and the empty levels list with the values passed in, so a
     * null levels argument stays null.
     */
    @ConstructorProperties({"id", "factorName", "unitName", "factorType", "defaultFactor", "experiment", "levels"})
    public FactorV1(long id, String factorName, String unitName, FactorType factorType, boolean defaultFactor, ExperimentV1 experiment, List<LevelV1> levels) {
        this.id = id;
        this.factorName = factorName;
        this.unitName = unitName;
        this.factorType = factorType;
        this.defaultFactor = defaultFactor;
        this.experiment = experiment;
        this.levels = levels;
    }
}
