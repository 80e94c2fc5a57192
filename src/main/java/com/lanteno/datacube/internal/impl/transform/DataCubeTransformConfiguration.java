package com.lanteno.datacube.internal.impl.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Says how a data cube becomes a table: the annotation columns of the rows shown first (each a
 * variable of the rows info, or a calculated value, under a column name and description), then
 * the sheet columns the filter accepts, named by the customizer; the sheets of the matrix union
 * are shown together, one grouped column per cube column.
 */
public class DataCubeTransformConfiguration {

    private final DataColumnInfoCustomizer dataColumnInfoCustomizer;
    /**
     * Not final, so it may be set after construction.
     */
    private DataColumnFilter dataColumnFilter;
    private final List<String[]> columns = new ArrayList<String[]>();
    /**
     * LinkedHashMap keeps functions in the order added; adding a variable name again replaces its
     * function without moving it.
     */
    private final Map<String, TransformCalculationFunction> calculationFunctions = new LinkedHashMap<String, TransformCalculationFunction>();
    /**
     * Starts as an empty list; the setter keeps the list it is given, and a null from it is not
     * rejected.
     */
    private List<String> matrixUnion = new ArrayList<String>();

    /**
     * Only the customizer is fixed here; the filter and the union can change later.
     */
    public DataCubeTransformConfiguration(DataColumnInfoCustomizer dataColumnInfoCustomizer) {
        this.dataColumnInfoCustomizer = dataColumnInfoCustomizer;
    }

    public DataColumnInfoCustomizer getDataColumnInfoCustomizer() {
        return dataColumnInfoCustomizer;
    }

    /** Null keeps every sheet column. */
    public DataColumnFilter getDataColumnFilter() {
        return dataColumnFilter;
    }

    public void setDataColumnFilter(DataColumnFilter dataColumnFilter) {
        this.dataColumnFilter = dataColumnFilter;
    }

    /** Shows the rows' variable (an annotation column, or a calculation) as a column. */
    public void addColumn(String variableName, String columnName, String description) {
        // Duplicate variable names are not rejected; each call adds one more column.
        columns.add(new String[]{variableName, columnName, description});
    }

    /** The added columns in order, each as {variable name, column name, description}. */
    public List<String[]> getColumns() {
        // Returns the live list; changes made through it alter this configuration.
        return columns;
    }

    /** Gives the variable's values by calculation; it takes the place of an annotation of that name. */
    public void addCalculationFunction(String variableName, TransformCalculationFunction function) {
        calculationFunctions.put(variableName, function);
    }

    public Map<String, TransformCalculationFunction> getCalculationFunctions() {
        return calculationFunctions;
    }

    /** The sheets shown together, in the order of their columns within a grouped column. */
    public List<String> getMatrixUnion() {
        return matrixUnion;
    }

    public void setMatrixUnion(List<String> matrixUnion) {
        this.matrixUnion = matrixUnion;
    }
}
