/*
 * Maps one row of the background_parameter table to an object. The row holds user-set float
 * values, an enabled flag, a link to its experiment, two enum settings, and the codeset records
 * and lanes it applies to. The entity is read and written through JPA/Hibernate by field access,
 * and every member is a plain getter or setter with no logic. The two collections go through join
 * tables and load eagerly together with the parameter.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.migration.ver3.BackgroundCalculationType;
import com.lorrivik.model.migration.ver3.BackgroundType;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * The fully qualified superclass avoids a name clash with the imported javax.persistence.Entity
 * annotation.
 */
@Entity
@Table(name = "background_parameter")
public class BackgroundParameterV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    /**
     * Defaults of 0, 0 and 1 apply only to instances made by the no-argument constructor; the full
     * constructor replaces them with whatever it is passed, null included.
     */
    @Column(name = "user_defined_stdv")
    private Float userDefinedStdv = 0f;

    @Column(name = "user_definable_value")
    private Float userDefinableValue = 0f;

    @Column(name = "user_definable_multiplier")
    private Float userDefinableMultiplier = 1f;

    /**
     * A primitive with a NOT NULL column, so a loaded row can never leave this unset; new objects
     * start disabled.
     */
    @Column(name = "enabled", nullable = false)
    private boolean enabled = false;

    /**
     * Many parameters may point at one experiment; the foreign-key column takes its JPA default
     * name, derived from this field name.
     */
    @ManyToOne
    private ExperimentV3 experiment;

    @Column(name = "background_type")
    private BackgroundType type = BackgroundType.BlankLine;

    @Column(name = "background_calculation_type")
    private BackgroundCalculationType calculationType = BackgroundCalculationType.None;

    /**
     * LazyCollectionOption.FALSE makes Hibernate load these records whenever the parameter loads.
     * Because this is a Set, a record added twice is kept once by its equals/hashCode.
     */
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "background_parameter_to_records"
            , joinColumns = @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false)
            , inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false)
    )
    private Set<CodesetRecordV3> codesetRecords = new HashSet<>();

    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "background_parameter_to_lanes"
            , joinColumns = @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false)
            , inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false)
    )
    private List<LaneV3> lanes = new ArrayList<>();

    /**
     * Overrides the base entity's id accessor with the generated key, which stays 0 until the row
     * is saved.
     */
    @Override
    public long getId() {
        return id;
    }

    public Float getUserDefinedStdv() {
        return userDefinedStdv;
    }

    public Float getUserDefinableValue() {
        return userDefinableValue;
    }

    public Float getUserDefinableMultiplier() {
        return this.userDefinableMultiplier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ExperimentV3 getExperiment() {
        return experiment;
    }

    public BackgroundType getType() {
        return type;
    }

    public BackgroundCalculationType getCalculationType() {
        return calculationType;
    }

    public Set<CodesetRecordV3> getCodesetRecords() {
        return codesetRecords;
    }

    public List<LaneV3> getLanes() {
        return lanes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserDefinedStdv(Float userDefinedStdv) {
        this.userDefinedStdv = userDefinedStdv;
    }

    public void setUserDefinableValue(Float userDefinableValue) {
        this.userDefinableValue = userDefinableValue;
    }

    public void setUserDefinableMultiplier(Float userDefinableMultiplier) {
        this.userDefinableMultiplier = userDefinableMultiplier;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExperiment(ExperimentV3 experiment) {
        this.experiment = experiment;
    }

    public void setType(BackgroundType type) {
        this.type = type;
    }

    public void setCalculationType(BackgroundCalculationType calculationType) {
        this.calculationType = calculationType;
    }

    public void setCodesetRecords(Set<CodesetRecordV3> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    public void setLanes(List<LaneV3> lanes) {
        this.lanes = lanes;
    }

    /**
     * JPA needs this no-argument constructor to build instances when it loads rows.
     */
    public BackgroundParameterV3() {
    }

    @ConstructorProperties({"id", "userDefinedStdv", "userDefinableValue", "userDefinableMultiplier", "enabled", "experiment", "type", "calculationType", "codesetRecords", "lanes"})
    public BackgroundParameterV3(long id, Float userDefinedStdv, Float userDefinableValue, Float userDefinableMultiplier, boolean enabled, ExperimentV3 experiment, BackgroundType type, BackgroundCalculationType calculationType, Set<CodesetRecordV3> codesetRecords, List<LaneV3> lanes) {
        this.id = id;
        this.userDefinedStdv = userDefinedStdv;
        this.userDefinableValue = userDefinableValue;
        this.userDefinableMultiplier = userDefinableMultiplier;
        this.enabled = enabled;
        this.experiment = experiment;
        this.type = type;
        this.calculationType = calculationType;
        this.codesetRecords = codesetRecords;
        this.lanes = lanes;
    }
}
