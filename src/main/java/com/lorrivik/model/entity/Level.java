package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;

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
 * One level (value) of a factor, e.g. "5" of the factor "Dose" with unit "mg".
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "level")
public class Level extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "level_name", length = 4000)
    private String levelName;

    /**
     * Required for saving, and toString reads it, so a level without a factor throws
     * NullPointerException there.
     */
    @ManyToOne(optional = false)
    private Factor factor;

    // The copy shares the factor with the original and gets an id of 0, so it saves as a new row.
    public Level createCopy() {
        Level level;
        try {
            level = (Level) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; wrapped only because the
            // exception is checked.
            throw new RuntimeException(e);
        }
        level.setId(0);
        return level;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    // The level name followed by the factor's unit when it is non-blank, e.g. "5 mg".
    @Override
    public String toString() {
        // A null level name with a unit prints as "null mg"; with no unit the result is null.
        String name = getLevelName();
        String unitName = getFactor().getUnitName();
        if (unitName != null && unitName.trim().length() > 0) {
            name += " " + unitName;
        }
        return name;
    }
}
