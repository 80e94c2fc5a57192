/*
 * Plain mutable bean describing a persisted data cube: its matrix (sheet) names, row and column
 * types, analyte types and four codeset flags. CustomLocalDataCubePersister fills it through
 * setters, and Gson writes it to and reads it from the dc_description.json sidecar by setting
 * fields reflectively. The all-args constructor carries ConstructorProperties naming each
 * parameter in order, so bean-aware tools can map properties to arguments. Object fields stay null
 * and flags stay false when the source attribute is missing. Lists are stored by reference.
 */
package com.lorrivik.services;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.RowType;

import java.beans.ConstructorProperties;
import java.util.List;

public class DataCubeDescription {
    /**
     * Follows the order of the cube's sheet names.
     */
    private List<String> matrices;
    private RowType rowType;
    private ColumnType columnType;
    private List<AnalyteType> analyteTypes;
    /**
     * False both when the attribute is missing and when its text is anything other than "true".
     */
    private boolean multiplexed;
    private boolean multiplexed32;
    private boolean crossRlf;
    private boolean multiRlf;

    public List<String> getMatrices() {
        return this.matrices;
    }

    public RowType getRowType() {
        return this.rowType;
    }

    public ColumnType getColumnType() {
        return this.columnType;
    }

    public List<AnalyteType> getAnalyteTypes() {
        return this.analyteTypes;
    }

    public boolean isMultiplexed() {
        return this.multiplexed;
    }

    public boolean isMultiplexed32() {
        return this.multiplexed32;
    }

    public boolean isCrossRlf() {
        return this.crossRlf;
    }

    public boolean isMultiRlf() {
        return this.multiRlf;
    }

    public void setMatrices(List<String> matrices) {
        this.matrices = matrices;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }

    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public void setAnalyteTypes(List<AnalyteType> analyteTypes) {
        this.analyteTypes = analyteTypes;
    }

    public void setMultiplexed(boolean multiplexed) {
        this.multiplexed = multiplexed;
    }

    public void setMultiplexed32(boolean multiplexed32) {
        this.multiplexed32 = multiplexed32;
    }

    public void setCrossRlf(boolean crossRlf) {
        this.crossRlf = crossRlf;
    }

    public void setMultiRlf(boolean multiRlf) {
        this.multiRlf = multiRlf;
    }

    public DataCubeDescription() {
    }

    /**
     * The names must stay in the same order as the parameters; reordering one without the other
     * maps values to the wrong properties.
     */
    @ConstructorProperties({"matrices", "rowType", "columnType", "analyteTypes", "multiplexed", "multiplexed32", "crossRlf", "multiRlf"})
    public DataCubeDescription(List<String> matrices, RowType rowType, ColumnType columnType, List<AnalyteType> analyteTypes, boolean multiplexed, boolean multiplexed32, boolean crossRlf, boolean multiRlf) {
        this.matrices = matrices;
        this.rowType = rowType;
        this.columnType = columnType;
        this.analyteTypes = analyteTypes;
        this.multiplexed = multiplexed;
        this.multiplexed32 = multiplexed32;
        this.crossRlf = crossRlf;
        this.multiRlf = multiRlf;
    }
}
