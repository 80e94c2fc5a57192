/*
 * Records one execution of a pipeline against an experiment, with its state, timestamp, optional
 * description and the per-algorithm runs added through addAlgorithm. The two named queries load an
 * experiment's runs with their algorithm runs fetched in the same select. The unique key allows at
 * most one run for each experiment and pipeline pair. A new run starts as CREATED, stamped with
 * the time it was built unless the three-argument constructor supplies a date.
 */
package com.lorrivik.model.entity.pipeline;

import com.lorrivik.model.entity.Experiment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "pipeline_run", uniqueConstraints = {
        @UniqueConstraint(name = "pipeline_run_ak", columnNames = {
                "experiment_id", "pipeline_id"
        })
})
@NamedQueries({
        // distinct collapses the repeated parent rows that the collection fetch join produces;
        // because join fetch is an inner join, runs with no algorithm runs are left out of both
        // queries.
        @NamedQuery(name = "findPipelineRuns", query = "select distinct e from PipelineRun e join fetch e.algorithms where e.experiment = :experiment"),
        @NamedQuery(name = "findPipelineRun", query = "from PipelineRun e join fetch e.algorithms where e.experiment = :experiment and e.pipeline = :pipeline")
})
public class PipelineRun extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    // Stored by ordinal, since run_state has no @Enumerated, so inserting or reordering constants
    // changes what existing rows read back as.
    public enum RunState {
        CREATED,
        RUNNING,
        FAILED,
        PROCESSED
    }

    @Column(name = "run_state", nullable = false)
    private RunState runState = RunState.CREATED;

    // Defaults to the moment the object is built; a null passed through the three-argument
    // constructor or the setter fails the not-null column at flush.
    @Column(name = "run_date", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date runDate = new Date();

    private String description;

    @JoinColumn(name = "pipeline_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false)
    private PipelineData pipeline;

    // Loaded lazily, unlike pipeline, which takes the eager default of @ManyToOne.
    @JoinColumn(name = "experiment_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private Experiment experiment;

    // The child's pipelineRun field owns the link; saving or merging a run cascades to its
    // algorithm runs, while deletion is not cascaded.
    @OneToMany(mappedBy = "pipelineRun", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @Sort(type = SortType.NATURAL)
    private List<PipelineAlgorithmRun> algorithms = new ArrayList<PipelineAlgorithmRun>();

    public PipelineRun() {
    }

    public PipelineRun(PipelineData pipeline, Experiment experiment) {
        this.pipeline = pipeline;
        this.experiment = experiment;
    }

    public PipelineRun(PipelineData pipeline, Experiment experiment, Date runDate) {
        this.pipeline = pipeline;
        this.experiment = experiment;
        this.runDate = runDate;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RunState getRunState() {
        return runState;
    }

    public void setRunState(RunState runState) {
        this.runState = runState;
    }

    public Date getRunDate() {
        return runDate;
    }

    public void setRunDate(Date runDate) {
        this.runDate = runDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PipelineData getPipeline() {
        return pipeline;
    }

    public void setPipeline(PipelineData pipeline) {
        this.pipeline = pipeline;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public List<PipelineAlgorithmRun> getAlgorithms() {
        return algorithms;
    }

    public void setAlgorithms(List<PipelineAlgorithmRun> algorithms) {
        this.algorithms = algorithms;
    }

    // Builds the child from this run and the algorithm and appends it to the live list; persisting
    // the run afterwards also persists the new child through the cascade.
    public void addAlgorithm(PipelineAlgorithm algorithm) {
        this.algorithms.add(new PipelineAlgorithmRun(this, algorithm));
    }
}
