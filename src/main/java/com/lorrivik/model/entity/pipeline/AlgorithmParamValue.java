/*
 * Maps a row of algorithm_param_value: one predefined param value with its order number, and a
 * required, lazily loaded link to its param through algorithm_param_id. Of the persistent state,
 * only the id can be read here.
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

/**
 * One predefined value of an algorithm param, numbered within the param by AlgorithmParam.addParamValue.
 */
@Entity
@Table(name = "algorithm_param_value")
public class AlgorithmParamValue extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    /**
     * Starts at 1, so a value saved without a number still fills the non-null column.
     */
    @Column(name = "order_no", nullable = false)
    private int orderNo = 1;

    @JoinColumn(name = "algorithm_param_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private AlgorithmParam algorithmParam;

    @Override
    public long getId() {
        return id;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setAlgorithmParam(AlgorithmParam algorithmParam) {
        this.algorithmParam = algorithmParam;
    }
}
