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

/**
 * A numeric factor value tied to one normalization parameter.
 */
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
     * CascadeType.ALL includes REMOVE: deleting this factor deletes its parameter, even if other
     * factors share it.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private NormalizationParameterV3 normalizationParameter;

    @Column(name = "factor_value")
    private double factorValue;

}
