/*
 * Persists one experimental factor with name, unit, type and levels, owned by an experiment. The
 * named query fetch-joins levels and uses distinct so each factor appears once despite one row per
 * level. createCopy gives an unsaved clone without levels, accept passes a visitor to the factor
 * and then each level, and toString formats the name with its unit for display.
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
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "factor")
@NamedQueries({
        @NamedQuery(name = "findFactorsByExperiment",
                query = "select distinct f from Factor f left join fetch f.levels where f.experiment = :experiment")
})
public class Factor extends com.lorrivik.model.Entity implements Cloneable{

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "factor_name", length = 4000)
    private String factorName; // name

    @Column(name = "unit_name", length = 4000)
    private String unitName; // unit

    @Column(name = "factor_type")
    private FactorType factorType;

    @Column(name = "default_factor", nullable = false)
    private boolean defaultFactor = false;

    @ManyToOne
    private Experiment experiment;

    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<Level> levels = new ArrayList<>();

    public Factor(String factorName, FactorType factorType) {
        this.factorName = factorName;
        this.factorType = factorType;
    }

    // Shallow clone: the copy keeps the same experiment, name, unit and type, gets id 0 so a new
    // key is generated on save, and starts with no levels.
    public Factor createCopy() {
        Factor factor;
        try {
            factor = (Factor) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        factor.setId(0);
        factor.setLevels(new ArrayList<>());

        return factor;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
        List<Level> levels = getLevels();
        for (Level level : levels) {
            level.accept(visitor);
        }
    }

    // Equal only when id, name and level list all match, so two unsaved factors (both id 0) with
    // the same name and levels compare equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Factor factor = (Factor) o;
        return id == factor.id &&
                factorName.equals(factor.factorName) &&
                levels.equals(factor.levels);
    }

    // Appends a non-blank unit in parentheses, e.g. "Dose" with unit "mg" gives "Dose (mg)"; a
    // null or whitespace-only unit leaves the name alone.
    @Override
    public String toString() {
        String factorName = getFactorName();
        String unitName = getUnitName();
        if (unitName != null && unitName.trim().length() > 0) {
            factorName = factorName + " (" + unitName + ")";
        }
        return factorName;
    }
}
