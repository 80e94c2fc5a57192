/*
 * JPA entity for the normalization_factor table: a numeric factor value tied to one
 * NormalizationParameterV3. The Lombok all-args constructor takes id, normalizationParameter and
 * factorValue in that order.
 */
package com.lorrivik.model.migration.ver3.entity;

import javax.persistence.CascadeType;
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
@Table(name = "normalization_factor")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class NormalizationFactorV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    /**
     * Cascades every operation except REMOVE: deleting this factor leaves its parameter, which
     * other factors may share.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    private NormalizationParameterV3 normalizationParameter;

    /**
     * A primitive double cannot hold null, so a factor built with the no-arg constructor has the
     * value 0.0 until it is set.
     */
    @Column(name = "factor_value")
    private double factorValue;

}
