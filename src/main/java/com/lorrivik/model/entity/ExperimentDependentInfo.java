/*
 * Stores, for one lane sample within one experiment, the percentage of probes above a threshold;
 * Experiment reaches these rows through its experimentDependentInfo list, and the named query
 * fetches them by experiment.
 */
package com.lorrivik.model.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "experiment_dependent_info")
@NamedQueries({
        // Compares by entity reference, so the experiment passed should be one already persisted.
        @NamedQuery(name = "findExperimentDependentInfoByExperiment",
                query = "from ExperimentDependentInfo di where di.experiment = :experiment"),
})
public class ExperimentDependentInfo extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @ManyToOne
    private LaneSample laneSample;

    @ManyToOne
    private Experiment experiment;

    // Stays -1 only when built through the no-arg constructor; the three-argument constructor
    // always overwrites it.
    @Column(name = "percent_probes_above_threshold", nullable = false)
    private float percentProbesAboveThreshold = -1;

    public ExperimentDependentInfo(LaneSample laneSample, Experiment experiment, float percentProbesAboveThreshold) {
        this.laneSample = laneSample;
        this.experiment = experiment;
        this.percentProbesAboveThreshold = percentProbesAboveThreshold;
    }
}
