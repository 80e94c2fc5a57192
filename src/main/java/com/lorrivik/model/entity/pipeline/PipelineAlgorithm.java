/*
 * Places one algorithm at a numbered position in one pipeline and records whether that step's
 * result is to be written. PipelineData.addAlgorithm is the path that sets the step's pipeline and
 * assigns its order number when the step is appended.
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
 * An algorithm may appear at most once per pipeline; adding the same AlgorithmData twice to one
 * pipeline fails on insert.
 */
@Entity
@Table(name="pipeline_algorithm", uniqueConstraints = {
        @UniqueConstraint(name = "pipeline_algorithm_ak", columnNames = {"pipeline_id", "algorithm_id"})
})
public class PipelineAlgorithm extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    // 1-based; a step built by a constructor without orderNo stays at 1 until addAlgorithm or
    // setOrderNo renumbers it.
    @Column(name = "order_no", nullable = false)
    private int orderNo = 1;

    @Column(name = "should_write_result", nullable = false)
    private boolean shouldWriteResult = false;

    // The algorithm uses the default eager fetch while the pipeline is lazy, so loading a step
    // brings its algorithm but not its pipeline.
    @JoinColumn(name = "algorithm_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false)
    private AlgorithmData algorithm;

    @JoinColumn(name = "pipeline_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private PipelineData pipeline;

    public PipelineAlgorithm() {
    }

    // Leaves pipeline null; pipeline_id is non-null, so the pipeline must be set, for example by
    // PipelineData.addAlgorithm, before the step is persisted.
    public PipelineAlgorithm(AlgorithmData algorithm) {
        this.algorithm = algorithm;
    }

    public PipelineAlgorithm(AlgorithmData algorithm, boolean shouldWriteResult) {
        this.algorithm = algorithm;
        this.shouldWriteResult = shouldWriteResult;
    }

    public PipelineAlgorithm(AlgorithmData algorithm, PipelineData pipeline) {
        this.algorithm = algorithm;
        this.pipeline = pipeline;
    }

    public PipelineAlgorithm(int orderNo, AlgorithmData algorithm, PipelineData pipeline) {
        this.orderNo = orderNo;
        this.algorithm = algorithm;
        this.pipeline = pipeline;
    }

    public PipelineAlgorithm(int orderNo, boolean shouldWriteResult, AlgorithmData algorithm, PipelineData pipeline) {
        this.orderNo = orderNo;
        this.shouldWriteResult = shouldWriteResult;
        this.algorithm = algorithm;
        this.pipeline = pipeline;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public boolean shouldWriteResult() {
        return shouldWriteResult;
    }

    public void setShouldWriteResult(boolean shouldWriteResult) {
        this.shouldWriteResult = shouldWriteResult;
    }

    public AlgorithmData getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(AlgorithmData algorithm) {
        this.algorithm = algorithm;
    }

    public PipelineData getPipeline() {
        return pipeline;
    }

    public void setPipeline(PipelineData pipelineData) {
        this.pipeline = pipelineData;
    }
}
