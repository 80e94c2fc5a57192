/*
 * Persistent settings for one background calculation of an experiment: the statistic, a
 * user-defined standard deviation value, an enabled flag, a set number and the codeset records
 * linked to it. createCopy gives an unsaved duplicate that can be attached elsewhere, and accept
 * lets an ExperimentVisitor handle it.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.ExperimentVisitor;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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
 * Class stores background calculation parameters.
 */
@Entity
@Table(name = "background_parameter")
@NamedQueries({
        // Named query loading every background parameter of the experiment bound to :experiment.
        @NamedQuery(name = "findBGParameterByExperiment",
                query = "from BackgroundParameter b where b.experiment = :experiment")
})
public class BackgroundParameter extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue
    private long id;
    // Defaults make a fresh parameter usable without further setup: stdv 2, enabled, set number 1
    // and Avg calculation.
    @Column(name = "user_defined_stdv")
    private Double userDefinedStdv = 2d;
    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;
    @Column(name = "set_number", nullable = false)
    private Integer setNumber = 1;
    @ManyToOne
    private Experiment experiment;
    @Column(name = "background_calculation_type")
    private BackgroundCalculationType calculationType = BackgroundCalculationType.Avg;
    // Loaded eagerly with the parameter, so its records stay readable after the session closes;
    // links are rows in background_parameter_to_records, and the set holds each record once.
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "background_parameter_to_records",
            joinColumns =
            @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns =
            @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
    private Set<CodesetRecord> codesetRecords = new HashSet<CodesetRecord>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Double getUserDefinedStdv() {
        return userDefinedStdv;
    }

    public void setUserDefinedStdv(Double userDefinedStdv) {
        this.userDefinedStdv = userDefinedStdv;
    }

    public BackgroundCalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(BackgroundCalculationType calculationType) {
        this.calculationType = calculationType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public Set<CodesetRecord> getCodesetRecords() {
        return codesetRecords;
    }

    public void setCodesetRecords(Set<CodesetRecord> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    public Integer getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(Integer setNumber) {
        this.setNumber = setNumber;
    }

    // Clones field by field, then resets the id to zero so GenericDao.saveIfNew and saveOrUpdate
    // treat the copy as new.
    public BackgroundParameter createCopy() {
        final BackgroundParameter backgroundParameter;
        try {
            // clone copies references, so the copy points at the same experiment object as the
            // original.
            backgroundParameter = (BackgroundParameter) clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked so callers need no catch.
            throw new RuntimeException(e);
        }
        backgroundParameter.setId(0);
        // A fresh set replaces the cloned reference; without it, adding or removing records on the
        // copy would change the original's set too. The records themselves are shared.
        backgroundParameter.setCodesetRecords(new HashSet<CodesetRecord>());
        backgroundParameter.getCodesetRecords().addAll(getCodesetRecords());
        return backgroundParameter;
    }

    // Double dispatch: the static type of this selects visit(BackgroundParameter).
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

}
