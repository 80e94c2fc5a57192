/*
 * Maps the factor table: a named factor with a unit and a type, belonging to one ExperimentV3 and
 * owning LevelV3 rows that point back through their factor field.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.FactorType;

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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "factor")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FactorV3 extends com.lorrivik.model.Entity {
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
    private ExperimentV3 experiment;
    /**
     * Loaded lazily; LevelV3 holds the foreign key.
     */
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<LevelV3> levels = new ArrayList<>();
}
