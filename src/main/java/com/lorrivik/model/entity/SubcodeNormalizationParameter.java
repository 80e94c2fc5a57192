/*
 * Persists one normalization parameter for an experiment: a baseline flag, a number stored in the
 * set_number column, an enabled switch and a set of LaneSample rows linked through a join table.
 * The named query loads all such rows for one Experiment. createCopy builds an unsaved duplicate
 * with its own lane list.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The query compares the experiment association directly, so callers bind an Experiment entity,
 * not an id, to :experiment.
 */
@Entity
@Table(name="subset_parameter")
@NamedQueries(@NamedQuery(name = "findSubsetParametersByExperiment",
        query = "from SubcodeNormalizationParameter n where n.experiment = :experiment"))
public class SubcodeNormalizationParameter extends com.lorrivik.model.Entity implements Cloneable {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "baseline_flag")
    private boolean baselineFlag;

    @Column(name = "set_number")
    private long subcodeNumber;

    /**
     * Defaults to true, so a newly built parameter is enabled until setEnabled(false) is called.
     */
    @Column(name = "enabled")
    private boolean enabled = true;

    /**
     * No mappedBy, so this side owns the join table and changes to this list are what get written
     * there; both join columns are non-null.
     */
    @ManyToMany
    @JoinTable(
            name="subset_parameter_to_lane",
            joinColumns={@JoinColumn(name="subset_id", referencedColumnName="id", nullable = false)},
            inverseJoinColumns={@JoinColumn(name="lane_id", referencedColumnName="id", nullable = false)}
    )
    private List<LaneSample> lanes = new ArrayList<>();

    @ManyToOne
    private Experiment experiment;


    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    public boolean getBaselineFlag() {
        return baselineFlag;
    }


    public void setBaselineFlag(boolean baselineFlag) {
        this.baselineFlag = baselineFlag;
    }


    public List<LaneSample> getLanes() {
        return lanes;
    }

    public void setLanes(List<LaneSample> lanes) {
        this.lanes = lanes;
    }


    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public long getSubcodeNumber() {
        return subcodeNumber;
    }

    public void setSubcodeNumber(long subcodeNumber) {
        this.subcodeNumber = subcodeNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SubcodeNormalizationParameter createCopy() {
        SubcodeNormalizationParameter clone;
        try {
            clone = (SubcodeNormalizationParameter) clone();
        } catch (CloneNotSupportedException e) {
            // shouldn't happen
            throw new RuntimeException(e);
        }
        // Zeroing the id leaves the copy with no id of its own, so a new id is generated when it
        // is persisted.
        clone.setId(0);
        // A fresh list keeps the copy from sharing the original's list object: it holds the same
        // LaneSample references, but later additions or removals on one list do not show in the
        // other.
        clone.setLanes(new ArrayList<>());
        clone.getLanes().addAll(getLanes());
        // Baseline flag and subcode number are set again explicitly; enabled and experiment are
        // not, so they keep whatever clone() gave the copy.
        clone.setBaselineFlag(getBaselineFlag());
        clone.setSubcodeNumber(getSubcodeNumber());
        return clone;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }
}
