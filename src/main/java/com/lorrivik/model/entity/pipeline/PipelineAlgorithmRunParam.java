/*
 * Holds the value one algorithm parameter took in one algorithm run. That value is a reference to
 * a stored AlgorithmParamValue, a free-text custom value, or both, since nothing here limits it to
 * one. Rows are normally reached through PipelineAlgorithmRun's cascaded parameter list.
 */
package com.lorrivik.model.entity.pipeline;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Each parameter appears at most once per algorithm run.
 */
@Entity
@Table(name="pipeline_algorithm_run_param", uniqueConstraints = {
        @UniqueConstraint(name = "pipeline_algorithm_run_param_ak", columnNames = {"pipeline_algorithm_run_id", "algorithm_param_id"})
})
public class PipelineAlgorithmRunParam extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    // A plain string column with no check against the parameter's DataType.
    @Column(name = "custom_value")
    private String customValue;

    // This is the owning side of PipelineAlgorithmRun's parameter list, so setting this field is
    // what links the row to a run in the database.
    @JoinColumn(name = "pipeline_algorithm_run_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private PipelineAlgorithmRun pipelineAlgorithmRun;

    @JoinColumn(name = "algorithm_param_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false)
    private AlgorithmParam algorithmParam;

    // The only optional link: null is allowed, so a row may carry just customValue.
    @JoinColumn(name = "algorithm_param_value_id", referencedColumnName = "id", nullable = true)
    @ManyToOne()
    private AlgorithmParamValue algorithmParamValue;

    public PipelineAlgorithmRunParam() {
    }

    // Leaves both the chosen value and customValue null; the run and parameter are required before
    // persisting.
    public PipelineAlgorithmRunParam(PipelineAlgorithmRun pipelineAlgorithmRun, AlgorithmParam algorithmParam) {
        this.pipelineAlgorithmRun = pipelineAlgorithmRun;
        this.algorithmParam = algorithmParam;
    }

    public PipelineAlgorithmRunParam(PipelineAlgorithmRun pipelineAlgorithmRun, AlgorithmParam algorithmParam, AlgorithmParamValue algorithmParamValue) {
        this.pipelineAlgorithmRun = pipelineAlgorithmRun;
        this.algorithmParam = algorithmParam;
        this.algorithmParamValue = algorithmParamValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public PipelineAlgorithmRun getPipelineAlgorithmRun() {
        return pipelineAlgorithmRun;
    }

    public void setPipelineAlgorithmRun(PipelineAlgorithmRun pipelineAlgorithmRun) {
        this.pipelineAlgorithmRun = pipelineAlgorithmRun;
    }

    public AlgorithmParam getAlgorithmParam() {
        return algorithmParam;
    }

    public void setAlgorithmParam(AlgorithmParam algorithmParam) {
        this.algorithmParam = algorithmParam;
    }

    public AlgorithmParamValue getAlgorithmParamValue() {
        return algorithmParamValue;
    }

    public void setAlgorithmParamValue(AlgorithmParamValue algorithmParamValue) {
        this.algorithmParamValue = algorithmParamValue;
    }
}
