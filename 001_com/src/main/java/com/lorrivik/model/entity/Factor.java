/*
 * Persists a factor of an experiment together with its lazily loaded levels, and supports copying
 * through createCopy and accept. accept visits the factor first and then each level in list order,
 * which lets ExperimentCopyVisitor register the factor copy before any level copy looks it up.
 * Equality combines the id, the name and the level list.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.FactorType;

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

@Entity
@Table(name = "factor")
@NamedQueries({
        @NamedQuery(name = "findFactorsByExperiment", query="from Factor f left join fetch f.levels where f.experiment = :experiment")
})
public class Factor extends com.lorrivik.model.Entity implements Cloneable {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "factor_name", length = 4000)
    private String factorName;

    @Column(name = "unit_name", length = 4000)
    private String unitName;

    @Column(name = "factor_type")
    private FactorType factorType;

    @Column(name = "default_factor")
    private boolean defaultFactor = false;

    @ManyToOne
    private Experiment experiment;

    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<Level> levels = new ArrayList<Level>();

    public Factor() {

    }

    public Factor(String factorName, FactorType factorType) {
        this.factorName = factorName;
        this.factorType = factorType;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFactorName() {
        return factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public FactorType getFactorType() {
        return factorType;
    }

    public void setFactorType(FactorType factorType) {
        this.factorType = factorType;
    }

    public List<Level> getLevels() {
        return levels; 
    }

    public void setLevels(List<Level> levels) {
        this.levels = levels;
    }

    public boolean isDefaultFactor() {
        return defaultFactor;
    }

    public void setDefaultFactor(boolean defaultFactor) {
        this.defaultFactor = defaultFactor;
    }

    @Override
    public String toString() {
        String factorName = getFactorName();
        String unitName = getUnitName();
        // The unit is appended only when it has non-blank text: name Dose with unit mg gives Dose
        // (mg), while a unit of spaces leaves Dose.
        if(unitName != null && unitName.trim().length() > 0) {
            factorName = factorName + " (" + unitName + ")";
        }
        return factorName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Factor factor = (Factor) o;

        // Once the ids match, this factor's factorName must be non-null. Two unsaved factors, both
        // with id 0, are equal only if their names and their level lists (by Level.equals) match.
        if (id != factor.id) return false;
        if (!factorName.equals(factor.factorName)) return false;
        return levels.equals(((Factor) o).levels);
    }

    public Factor createCopy() {
        Factor factor = null;
        try {
            factor = (Factor) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        factor.setId(0);
        // Fields not reset here keep their cloned values, including the experiment reference,
        // which ExperimentCopyVisitor replaces. Id 0 marks the copy as unsaved, and levels start
        // empty so the visitor can fill them.
        factor.setLevels(new ArrayList<Level>());
        return factor;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
        final List<Level> levels = getLevels();
        for (Level level : levels) {
            level.accept(visitor);
        }
    }
}
