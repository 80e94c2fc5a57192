/*
 * Records the execution of one pipeline step inside one pipeline run: its state, an optional
 * result file path and the parameter values used. Runs are ordered by their step's orderNo, both
 * in findPipelineAlgorithmRuns and through compareTo, so a run's steps come back in pipeline
 * order. Parameter rows are cascaded, so saving or deleting a run carries its parameters with it.
 */
package com.lorrivik.model.entity.pipeline;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * At most one row exists per step per pipeline run.
 */
@Entity
@Table(name="pipeline_algorithm_run", uniqueConstraints = {
        @UniqueConstraint(name = "pipeline_algorithm_run_ak", columnNames = {"pipeline_run_id", "pipeline_algorithm_id"})
})
@NamedQueries({
        // The two lookups by algorithm filter on the pipeline run's pipeline and experiment and
        // match the algorithm either as an entity or by its code. Uniqueness is per pipeline run,
        // so more than one pipeline run for the same pair could yield more than one row.
        @NamedQuery(name = "findPipelineAlgorithmRuns",
                query = "from PipelineAlgorithmRun e where e.pipelineRun = :pipelineRun order by e.pipelineAlgorithm.orderNo"),
        @NamedQuery(name = "findPipelineAlgorithmRunByAlgorithm",
                query = "from PipelineAlgorithmRun e where e.pipelineRun.pipeline = :pipeline and e.pipelineRun.experiment = :experiment " +
                        "and e.pipelineAlgorithm.algorithm = :algorithm"),
        @NamedQuery(name = "findPipelineAlgorithmRunByAlgorithmCode",
                query = "from PipelineAlgorithmRun e where e.pipelineRun.pipeline = :pipeline and e.pipelineRun.experiment = :experiment " +
                        "and e.pipelineAlgorithm.algorithm.code = :algorithmCode")
})
public class PipelineAlgorithmRun extends com.lorrivik.model.Entity implements Comparable<PipelineAlgorithmRun> {

    @Id
    @GeneratedValue
    private long id;

    // Stored as ordinals by default, so constant order is part of the saved data; new runs start
    // at CREATED.
    public enum RunState {
        CREATED,
        RUNNING,
        FAILED,
        PROCESSED
    }

    @Column(name = "run_state", nullable = false)
    private RunState runState = RunState.CREATED;

    // Holds up to 4000 characters and stays null until a path is set.
    @Column(name = "file_path", length = 4000)
    private String filePath;

    @JoinColumn(name = "pipeline_run_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private PipelineRun pipelineRun;

    @JoinColumn(name = "pipeline_algorithm_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false)
    private PipelineAlgorithm pipelineAlgorithm;

    // CascadeType.ALL with eager fetch means params load with the run and are persisted, merged
    // and removed along with it. Each param's pipelineAlgorithmRun field owns the link, so it has
    // to point back to this run.
    @OneToMany(mappedBy = "pipelineAlgorithmRun", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private List<PipelineAlgorithmRunParam> pipelineAlgorithmRunParams = new ArrayList<>();

    public PipelineAlgorithmRun() {
    }

    public PipelineAlgorithmRun(PipelineRun pipelineRun, PipelineAlgorithm pipelineAlgorithm) {
        this.pipelineRun = pipelineRun;
        this.pipelineAlgorithm = pipelineAlgorithm;
    }

    public PipelineAlgorithmRun(RunState runState, PipelineRun pipelineRun, PipelineAlgorithm pipelineAlgorithm) {
        this.runState = runState;
        this.pipelineRun = pipelineRun;
        this.pipelineAlgorithm = pipelineAlgorithm;
    }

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public PipelineRun getPipelineRun() {
        return pipelineRun;
    }

    public void setPipelineRun(PipelineRun pipelineRun) {
        this.pipelineRun = pipelineRun;
    }

    public PipelineAlgorithm getPipelineAlgorithm() {
        return pipelineAlgorithm;
    }

    public void setPipelineAlgorithm(PipelineAlgorithm pipelineAlgorithm) {
        this.pipelineAlgorithm = pipelineAlgorithm;
    }

    public List<PipelineAlgorithmRunParam> getPipelineAlgorithmRunParams() {
        return pipelineAlgorithmRunParams;
    }

    public void setPipelineAlgorithmRunParams(List<PipelineAlgorithmRunParam> pipelineAlgorithmRunParams) {
        this.pipelineAlgorithmRunParams = pipelineAlgorithmRunParams;
    }

    @Override
    public int compareTo(PipelineAlgorithmRun pipelineAlgorithmRun) {
        // Example: orderNo 2 against 5 gives -3, so this run sorts first; equal orderNo gives 0.
        // Both runs need a non-null pipelineAlgorithm.
        return this.pipelineAlgorithm.getOrderNo() - pipelineAlgorithmRun.getPipelineAlgorithm().getOrderNo();
    }
}
