/*
 * Maps the legacy normalization_factor_value table: one numeric factor for a given normalization
 * type and set number, belonging to one normalized data record. It holds data only and has no
 * conversion method of its own.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.NormalizationType;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "normalization_factor_value")
public class NormalizationFactorValueOld extends com.lorrivik.model.Entity {
    
    @Id
    @GeneratedValue
    private long id;
    
    @Column(name = "normalization_type")
    private NormalizationType type;
    
    @Column(name = "set_number")
    private int setNumber;
    
    /**
     * A primitive double, so an instance whose value was never set reads 0.0.
     */
    @Column(name = "factor_value")
    private double value;
    
    /**
     * Persist and merge cascade to the normalized data record, so saving or merging this value
     * does the same to its parent.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private NormalizedDataOld normalizedData;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public NormalizationType getType() {
        return type;
    }

    public void setType(NormalizationType type) {
        this.type = type;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public NormalizedDataOld getNormalizedData() {
        return normalizedData;
    }

    public void setNormalizedData(NormalizedDataOld normalizedData) {
        this.normalizedData = normalizedData;
    }
}
