/*
 * Maps the legacy level table, where each named level belongs to a required factor, and migrates
 * it to the current Level. toString joins the name with the factor's unit, createCopy gives a
 * shallow copy that has not been saved, and accept hands the level to an experiment visitor.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.ExperimentVisitor;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "level")
public class LevelOld extends com.lorrivik.model.Entity implements Cloneable {
    
    @Id
    @GeneratedValue
    private long id;
    
    @Column(name = "level_name", length = 4000)
    private String levelName;
    
    @ManyToOne(optional = false)
    private FactorOld factor;
    
    @Override
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public String getLevelName() {
        return levelName;
    }
    
    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
    
    public FactorOld getFactor() {
        return factor;
    }
    
    public void setFactor(FactorOld factor) {
        this.factor = factor;
    }
    
    /**
     * Returning the level name with unit name if available.
     * 
     * @return The level name with unit name if available.
     */
    @Override
    public String toString() {
        String name = getLevelName();
        // Needs a factor. A non-blank unit is added after a space: level "10" with unit "mg" gives
        // "10 mg", while unit "  " or null gives "10".
        String unitName = getFactor().getUnitName();
        if (unitName != null && unitName.trim().length() > 0) {
            name += " " + unitName;
        }
        
        return name;
    }
    
    public LevelOld createCopy() {
        LevelOld clone;
        try {
            // Object.clone makes a shallow copy, so the copy shares this level's factor. The
            // exception cannot occur because the class implements Cloneable.
            clone = (LevelOld)clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        
        // Id 0 is the value an instance holds before it is saved, so the copy is not tied to this
        // row.
        clone.setId(0L);
        
        return clone;
    }
    
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    public Level migrate() {
        Level level = new Level();
        
        // Only the name is carried over; the factor link is not set here.
        level.setLevelName(getLevelName());
        
        return level;
    }
}
