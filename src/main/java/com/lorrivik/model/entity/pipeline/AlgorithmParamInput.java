package com.lorrivik.model.entity.pipeline;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The min, max and default value of an algorithm param, stored as text in the param's own row;
 * the double accessors convert, and a double getter throws when its text is not a number.
 */
@Embeddable
public class AlgorithmParamInput {

    @Column(name = "min_value")
    private String minValue;

    @Column(name = "max_value")
    private String maxValue;

    @Column(name = "default_value")
    private String defaultValue;

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Double.parseDouble throws NullPointerException on a null value and NumberFormatException on
     * text such as "abc". "1e3" parses as 1000.0.
     */
    public double getDoubleMinValue() {
        return Double.parseDouble(minValue);
    }

    /**
     * String.valueOf writes the double form, so 5 is stored as "5.0", and getMinValue then returns
     * "5.0".
     */
    public void setDoubleMinValue(double minValue) {
        this.minValue = String.valueOf(minValue);
    }

    public double getDoubleMaxValue() {
        return Double.parseDouble(maxValue);
    }

    public void setDoubleMaxValue(double maxValue) {
        this.maxValue = String.valueOf(maxValue);
    }

    public double getDoubleDefaultValue() {
        return Double.parseDouble(defaultValue);
    }

    public void setDoubleDefaultValue(double defaultValue) {
        this.defaultValue = String.valueOf(defaultValue);
    }
}
