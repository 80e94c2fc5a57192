/*
 * Holds one numeric normalization factor for a set number and a normalization type in the
 * normalization_factor_value table. Each value links many-to-one to a NormalizedDataV1 row. Saving
 * a factor value also saves or merges that parent.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.NormalizationType;

import java.beans.ConstructorProperties;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity @Table(name = "normalization_factor_value") public class NormalizationFactorValueV1 extends com.lorrivik.model.Entity {
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private long id;
    @Column(name = "normalization_type") private NormalizationType type;
    @Column(name = "set_number") private int setNumber;
    /**
     * The field value maps to the column factor_value; as a primitive double it reads 0.0 on a new
     * object and cannot hold null.
     */
    @Column(name = "factor_value") private double value;

    /**
     * PERSIST and MERGE cascade from this side, so persisting a new factor value also inserts an
     * unsaved NormalizedDataV1; removing the value leaves the parent in place.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE }) private NormalizedDataV1 normalizedData;

    @Override public long getId() {
        return id;
    }

    public NormalizationType getType() {
        return type;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public double getValue() {
        return value;
    }

    public NormalizedDataV1 getNormalizedData() {
        return normalizedData;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(NormalizationType type) {
        this.type = type;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setNormalizedData(NormalizedDataV1 normalizedData) {
        this.normalizedData = normalizedData;
    }

    public NormalizationFactorValueV1() {
    }

    @ConstructorProperties({ "id", "type", "setNumber", "value", "normalizedData" }) public NormalizationFactorValueV1(long id, NormalizationType type, int setNumber, double value, NormalizedDataV1 normalizedData) {
        this.id = id;
        this.type = type;
        this.setNumber = setNumber;
        this.value = value;
        this.normalizedData = normalizedData;
    }
}
