/*
 * Defines one named, ordered input of an algorithm. It records whether the input is a string or a
 * double and whether it is picked from defined values or entered manually. An embedded input block
 * holds min, max and default, alongside a default value link and the list of allowed values. The
 * min/max/default accessors forward to the embedded AlgorithmParamInput in string and double
 * forms. addParamValue appends a value while keeping both sides of the relationship and the
 * value's order number in step.
 */
package com.lorrivik.model.entity.pipeline;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 * A code may appear only once per algorithm; two params with the same code on one algorithm fail
 * on insert.
 */
@Entity
@Table(name="algorithm_param", uniqueConstraints = {
        @UniqueConstraint(name = "algorithm_param_ak", columnNames = {"algorithm_id", "code"})
})
public class AlgorithmParam extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    // With no @Enumerated, JPA stores these enums as ordinals, so reordering or inserting
    // constants changes the meaning of rows already stored.
    public enum DataType {
        STRING,
        DOUBLE
    }

    public enum InputType {
        DEFINED,
        MANUAL
    }

    // Together with the inputType default, a param built by any constructor starts as STRING with
    // DEFINED input; both columns reject null.
    @Column(name = "data_type", nullable = false)
    private DataType dataType = DataType.STRING;

    @Column(name = "input_type", nullable = false)
    private InputType inputType = InputType.DEFINED;

    // Starts at 1, matching the 1-based numbering that addParamValue gives to values.
    @Column(name = "order_no", nullable = false)
    private int orderNo = 1;

    @Column(name = "code", nullable = false)
    private String code;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    // Created up front so the forwarding accessors below do not dereference null unless
    // setParamInput(null) is called.
    @Embedded
    private AlgorithmParamInput paramInput = new AlgorithmParamInput();

    @JoinColumn(name = "algorithm_id", referencedColumnName = "id", nullable = false)
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private AlgorithmData algorithm;

    // A separate, nullable one-to-one link to a single AlgorithmParamValue, independent of the
    // default value string kept in paramInput.
    @JoinColumn(name = "default_param_id", referencedColumnName = "id")
    @OneToOne
    private AlgorithmParamValue defaultParam;

    // Mapped by each value's algorithmParam field, so that field, not this list, decides the
    // stored link; there is no cascade, so each value has to be persisted on its own.
    @OneToMany(mappedBy = "algorithmParam")
    private List<AlgorithmParamValue> paramValues = new ArrayList<>();

    public AlgorithmParam() {
    }

    public AlgorithmParam(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public AlgorithmParam(int orderNo, String code, String name) {
        this.orderNo = orderNo;
        this.code = code;
        this.name = name;
    }

    public AlgorithmParam(String code, String name, AlgorithmData algorithm) {
        this.code = code;
        this.name = name;
        this.algorithm = algorithm;
    }

    public AlgorithmParam(int orderNo, String code, String name, AlgorithmData algorithm) {
        this.orderNo = orderNo;
        this.code = code;
        this.name = name;
        this.algorithm = algorithm;
    }

    public AlgorithmParam(String code, String name, String description, AlgorithmData algorithm) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.algorithm = algorithm;
    }

    public AlgorithmParam(int orderNo, String code, String name, String description, AlgorithmData algorithm) {
        this.orderNo = orderNo;
        this.code = code;
        this.name = name;
        this.description = description;
        this.algorithm = algorithm;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AlgorithmParamInput getParamInput() {
        return paramInput;
    }

    public void setParamInput(AlgorithmParamInput paramInput) {
        this.paramInput = paramInput;
    }

    public AlgorithmData getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(AlgorithmData algorithm) {
        this.algorithm = algorithm;
    }

    public AlgorithmParamValue getDefaultParam() {
        return defaultParam;
    }

    public void setDefaultParam(AlgorithmParamValue defaultParam) {
        this.defaultParam = defaultParam;
    }

    public List<AlgorithmParamValue> getParamValues() {
        return paramValues;
    }

    public void setParamValues(List<AlgorithmParamValue> paramValues) {
        this.paramValues = paramValues;
    }

    // The back-reference is set first because the value's side owns the link. Order numbers come
    // from the current size, so with two values already present the new one gets orderNo 3 and
    // goes last.
    public void addParamValue(AlgorithmParamValue paramValue) {
        paramValue.setAlgorithmParam(this);
        paramValue.setOrderNo(this.paramValues.size() + 1);
        this.paramValues.add(paramValue);
    }

    @Transient
    public boolean isManual() {
        // Throws NullPointerException if inputType was set to null; otherwise, with only two
        // constants, exactly one of isManual and isDefined is true.
        return getInputType().equals(InputType.MANUAL);
    }

    @Transient
    public boolean isDefined() {
        return getInputType().equals(InputType.DEFINED);
    }

    // This and the other min, max and default accessors delegate to paramInput; how the string and
    // double forms relate is decided by AlgorithmParamInput.
    public String getMinValue() {
        return this.paramInput.getMinValue();
    }

    public void setDefaultValue(String defaultValue) {
        this.paramInput.setDefaultValue(defaultValue);
    }

    public void setMinValue(String minValue) {
        this.paramInput.setMinValue(minValue);
    }

    public String getMaxValue() {
        return this.paramInput.getMaxValue();
    }

    @Transient
    public void setDoubleMinValue(double minValue) {
        this.paramInput.setDoubleMinValue(minValue);
    }

    public void setMaxValue(String maxValue) {
        this.paramInput.setMaxValue(maxValue);
    }

    @Transient
    public double getDoubleMinValue() {
        return this.paramInput.getDoubleMinValue();
    }

    @Transient
    public void setDoubleMaxValue(double maxValue) {
        this.paramInput.setDoubleMaxValue(maxValue);
    }

    public String getDefaultValue() {
        return this.paramInput.getDefaultValue();
    }

    @Transient
    public void setDoubleDefaultValue(double defaultValue) {
        this.paramInput.setDoubleDefaultValue(defaultValue);
    }


    @Transient
    public double getDoubleMaxValue() {
        return this.paramInput.getDoubleMaxValue();
    }

    @Transient
    public double getDoubleDefaultValue() {
        return this.paramInput.getDoubleDefaultValue();
    }
}
