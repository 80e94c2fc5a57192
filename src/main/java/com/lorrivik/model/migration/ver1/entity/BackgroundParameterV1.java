/*
 * Maps the version 1 background_parameter table: one settings row per experiment and set number,
 * holding a deviation value, an enabled flag, a calculation type and the codeset records it
 * applies to.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.migration.ver1.BackgroundCalculationType;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "background_parameter")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class BackgroundParameterV1 extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * The field defaults apply only through the no-arg constructor; the Lombok all-args
     * constructor takes every value, including these, from its arguments.
     */
    @Column(name = "user_defined_stdv")
    private Double userDefinedStdv = 2.0;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    @Column(name = "set_number", nullable = false)
    private Integer setNumber = 1;

    @ManyToOne
    private ExperimentV1 experiment;

    /**
     * Saved as the enum ordinal by default, so reordering BackgroundCalculationType changes what
     * stored rows mean.
     */
    @Column(name = "background_calculation_type")
    private BackgroundCalculationType calculationType = BackgroundCalculationType.Avg;

    /**
     * Eager, so every loaded parameter pulls its linked records through the
     * background_parameter_to_records join table; the HashSet drops duplicates according to
     * CodesetRecordV1's equals and hashCode.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "background_parameter_to_records",
            joinColumns = @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false)
    )
    private Set<CodesetRecordV1> codesetRecords = new HashSet<>();

}
