/*
 * Holds one lane sample as an expandable table row whose cells are first its lane-sample
 * properties and then its factor values. Columns are resolved by index: an index below the
 * property count reads a property, and any later index reads a factor. The fields are public
 * through setters and are not copied.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.grid.DefaultExpandableRow;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public class LaneRow extends DefaultExpandableRow {

    private LaneSample laneSample;
    private Map<Factor, Object> factorValues;
    private java.util.List<LaneSampleProperty> properties;
    private java.util.List<Factor> factors;
    private boolean snvSpecificQCFlagged;
    private Color foreground;

    /**
     * Leaves snvSpecificQCFlagged false and foreground null.
     */
    public LaneRow(LaneSample laneSample, java.util.List<Factor> factors, Map<Factor, Object> factorValues, java.util.List<LaneSampleProperty> properties) {
        this.laneSample = laneSample;
        this.factorValues = factorValues;
        this.factors = factors;
        this.properties = properties;
    }

    public LaneRow(LaneSample laneSample, java.util.List<Factor> factors, Map<Factor, Object> factorValues, java.util.List<LaneSampleProperty> properties, boolean snvSpecificQCFlagged) {
        this.laneSample = laneSample;
        this.factorValues = factorValues;
        this.factors = factors;
        this.properties = properties;
        this.snvSpecificQCFlagged = snvSpecificQCFlagged;
    }

    /**
     * For example, with 3 properties, column 4 reads factors.get(1) from the map. A null
     * factorValues map yields null for every factor column, but a non-null map needs factors to
     * cover the index.
     */
    public Object getValueAt(final int columnIndex) {
        if (columnIndex < properties.size()) {
            return properties.get(columnIndex).getLaneProperty(laneSample);
        } else {
            return factorValues != null ? factorValues.get(factors.get(columnIndex - properties.size())) : null;
        }
    }

    /**
     * Rows are read-only in every column.
     */
    public boolean isCellEditable(final int columnIndex) {
        return false;
    }

    public LaneSample getLaneSample() {
        return laneSample;
    }

    public Map<Factor, Object> getFactorValues() {
        return factorValues;
    }

    public java.util.List<LaneSampleProperty> getProperties() {
        return properties;
    }

    public java.util.List<Factor> getFactors() {
        return factors;
    }

    public boolean isSnvSpecificQCFlagged() {
        return snvSpecificQCFlagged;
    }

    /**
     * Null unless setForeground was called.
     */
    public Color getForeground() {
        return foreground;
    }

    public void setLaneSample(LaneSample laneSample) {
        this.laneSample = laneSample;
    }

    public void setFactorValues(Map<Factor, Object> factorValues) {
        this.factorValues = factorValues;
    }

    public void setProperties(java.util.List<LaneSampleProperty> properties) {
        this.properties = properties;
    }

    public void setFactors(java.util.List<Factor> factors) {
        this.factors = factors;
    }

    public void setSnvSpecificQCFlagged(boolean snvSpecificQCFlagged) {
        this.snvSpecificQCFlagged = snvSpecificQCFlagged;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
}
