/*
 * Maps a persisted factor row with its name, unit, type, default flag, owning experiment and
 * lazily loaded levels. accept passes the factor and then each of its levels to an
 * ExperimentVisitor, so a visitor meets a factor before its levels. createCopy gives an unsaved
 * duplicate with no levels. migrate builds the newer Factor entity, including migrated levels
 * linked back to it.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.ExperimentVisitor;
import com.lorrivik.model.migration.FactorType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "factor")
public class FactorOld extends com.lorrivik.model.Entity implements Cloneable {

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
    private ExperimentOld experiment;

    /**
     * The level side owns this link through its factor field; with lazy fetching, the list is
     * loaded when it is first accessed.
     */
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<LevelOld> levels = new ArrayList<LevelOld>();

    public FactorOld() {
    }

    public FactorOld(String factorName, FactorType factorType) {
        this.factorName = factorName;
        this.factorType = factorType;
    }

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

    public ExperimentOld getExperiment() {
        return experiment;
    }

    public void setExperiment(ExperimentOld experiment) {
        this.experiment = experiment;
    }

    public FactorType getFactorType() {
        return factorType;
    }

    public void setFactorType(FactorType factorType) {
        this.factorType = factorType;
    }

    public List<LevelOld> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelOld> levels) {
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
        // A blank or null unit is left out; for example, factor "Time" with unit "h" prints "Time
        // (h)", while unit " " prints "Time".
        if (unitName != null && unitName.trim().length() > 0) {
            factorName = factorName + " (" + unitName + ")";
        }
        return factorName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FactorOld factor = (FactorOld) o;

        // Two factors are equal only when both id and name match, so unsaved copies, which all
        // have id zero, compare equal whenever their names match.
        return (id == factor.id && factorName.equals(factor.factorName));
    }

    public FactorOld createCopy() {
        FactorOld factor;
        try {
            factor = (FactorOld) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        factor.setId(0);
        // The copy gets its own empty list, which the visitor fills with copied levels; the
        // experiment reference stays shared until setExperiment is called.
        factor.setLevels(new ArrayList<LevelOld>());
        return factor;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
        List<LevelOld> levels = getLevels();
        for (LevelOld level : levels) {
            level.accept(visitor);
        }
    }

    public Factor migrate() {
        Factor factor = new Factor();
        factor.setDefaultFactor(isDefaultFactor());
        factor.setFactorName(getFactorName());
        // The old enum is mapped to the new one by constant name, so valueOf throws
        // IllegalArgumentException when the new enum lacks that name.
        factor.setFactorType(com.lorrivik.model.FactorType.valueOf(getFactorType().name()));
        factor.setUnitName(getUnitName());
        List<LevelOld> levelOlds = getLevels();
        for (LevelOld level : levelOlds) {
            Level newLevel = level.migrate();
            // Each migrated level is pointed back at the new factor before it is added, so both
            // sides of the link are set.
            newLevel.setFactor(factor);
            factor.getLevels().add(newLevel);
        }
        return factor;
    }
}
