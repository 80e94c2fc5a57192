/*
 * Builds one list of table columns in two passes, configured row columns first and sheet columns
 * after, and hands it to a BasicDataTable together with the rows info's id column. Each
 * configuration entry is read as a string array whose items 0, 1 and 2 are the lookup name, the
 * new column name and its description. Sheet columns are built one cube column at a time by
 * sheetColumn, which copies the matrix column into a primitive list of matching type through
 * columnData, then asks the configuration's filter and customizer whether to keep it and how to
 * name it. The flag unionDone makes only the first union sheet met in sheet order emit the grouped
 * columns.
 */
package com.lanteno.datacube.impl;

import com.lanteno.common.utils.columnset.BasicDataTable;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.GroupedDataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lanteno.datacube.internal.impl.transform.TransformCalculationFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayBooleanList;
import org.joda.primitives.list.impl.ArrayDoubleList;
import org.joda.primitives.list.impl.ArrayFloatList;
import org.joda.primitives.list.impl.ArrayIntList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * Turns a data cube into a table of columns, one line per cube row, as the configuration says:
 * first the configured row columns (a calculated variable, else the rows info's column of that
 * name; a variable that is neither is left out), then for each sheet in order one column per cube
 * column that the filter accepts, named by the customizer from the column's entity and the sheet
 * name. Where two or more sheets of the matrix union are present, they give one grouped column per
 * cube column, at the place of the first of them, holding their columns in union order.
 */
public class DataCubeToDataContainerTransformerImpl {

    /**
     * Reads the cube's rows info and columns info directly, so both must be set; table lines
     * follow the cube's rows, one per row index.
     */
    @SuppressWarnings("unchecked")
    public DataContainer transform(DataCube dataCube, DataCubeTransformConfiguration configuration) {
        DataContainer<?> rowsInfo = dataCube.getRowsInfo();
        Map<String, Matrix> sheets = dataCube.getRawSheets();
        List<DataColumn> columns = new ArrayList<DataColumn>();
        for (String[] column : configuration.getColumns()) {
            // A calculated column takes precedence over a rows info column of the same name.
            TransformCalculationFunction<?> function = configuration.getCalculationFunctions().get(column[0]);
            DataColumn result;
            if (function != null) {
                // The function's results are boxed objects, so the column holds an object list
                // sized to the row count.
                PrimitiveList data = new ArrayObjectList(dataCube.getRowCount());
                for (int i = 0; i < dataCube.getRowCount(); i++) {
                    // Each call gets the row index and every sheet by name, so a function can
                    // combine values across sheets for that row.
                    data.add(function.calculate(i, sheets));
                }
                result = new DataColumn(column[1], column[2], data);
            } else {
                DataColumn source = rowsInfo.getColumn(column[0]);
                // A name the rows info has no column for drops the entry, so later columns move up
                // one place.
                if (source == null) {
                    continue;
                }
                // Passes the source's data list to the new column and copies its data and enum
                // classes, so readers see the same value type under the new name.
                result = new DataColumn(column[1], column[2], source.getData());
                result.setDataClass(source.getDataClass());
                result.setEnumClass(source.getEnumClass());
            }
            columns.add(result);
        }

        List<String> union = new ArrayList<String>();
        // Keeps only union sheets the cube holds, in the configuration's order, which fixes the
        // order inside each group; with one or none left nothing is grouped and such a sheet is
        // emitted like any other.
        for (String sheetName : configuration.getMatrixUnion()) {
            if (sheets.containsKey(sheetName)) {
                union.add(sheetName);
            }
        }
        boolean unionDone = false;
        // Entity j describes cube column j and is passed on for filtering and naming that column.
        List<? extends AnnotationEntity> entities = dataCube.getColumnsInfo().getEntities();
        for (String sheetName : sheets.keySet()) {
            if (union.size() > 1 && union.contains(sheetName)) {
                // Later union sheets were already folded into the groups, so they add nothing at
                // their own place.
                if (unionDone) {
                    continue;
                }
                unionDone = true;
                // With union sheets A and B and three cube columns, this adds three grouped
                // columns, the j-th holding A's column j then B's column j, each only if the
                // filter accepts it.
                for (int j = 0; j < dataCube.getColumnCount(); j++) {
                    List<DataColumn> group = new ArrayList<DataColumn>();
                    for (String unionSheet : union) {
                        DataColumn column = sheetColumn(configuration, sheets.get(unionSheet), unionSheet, j, entities.get(j));
                        if (column != null) {
                            group.add(column);
                        }
                    }
                    // A cube column whose every union column is refused yields no group, since a
                    // grouped column without alternatives would have no current column to read.
                    if (!group.isEmpty()) {
                        columns.add(new GroupedDataColumn(group));
                    }
                }
            } else {
                for (int j = 0; j < dataCube.getColumnCount(); j++) {
                    DataColumn column = sheetColumn(configuration, sheets.get(sheetName), sheetName, j, entities.get(j));
                    if (column != null) {
                        columns.add(column);
                    }
                }
            }
        }

        BasicDataTable table = new BasicDataTable();
        // Line i of the table carries the id of cube row i, matching the order of every column's
        // data.
        table.setIdColumn(rowsInfo.getIdColumn());
        table.setDataColumns(columns);
        return table;
    }

    /** The table column of the sheet's cube column, or null where the filter refuses it. */
    @SuppressWarnings("unchecked")
    private DataColumn sheetColumn(DataCubeTransformConfiguration configuration, Matrix<?> matrix, String sheetName,
                                   int index, AnnotationEntity entity) {
        // The data is built before filtering because the filter judges the column by its values as
        // well as by sheet name and entity.
        PrimitiveList data = columnData(matrix, index);
        DataColumnFilter filter = configuration.getDataColumnFilter();
        if (filter != null && !filter.accept(data, sheetName, entity)) {
            return null;
        }
        // The customizer is called for every accepted column, unlike the filter, which may be
        // absent; its attributes are copied onto the column one by one.
        DataColumnInfoCustomizer.DataColumnInfo info = configuration.getDataColumnInfoCustomizer().generateColumnName(entity, sheetName);
        DataColumn column = new DataColumn(info.getName(), info.getDescription(), data);
        for (Map.Entry<String, Object> attribute : info.getAttributes().entrySet()) {
            column.setAttribute(attribute.getKey(), attribute.getValue());
        }
        return column;
    }

    @SuppressWarnings("unchecked")
    private static PrimitiveList columnData(Matrix<?> matrix, int index) {
        // Picks the list kind from the matrix's value type; String and any other type fall back to
        // an object list.
        Class<?> type = matrix.getPrimitiveType();
        int rows = matrix.getRowCount();
        PrimitiveList data;
        if (type == float.class) {
            data = new ArrayFloatList(rows);
        } else if (type == double.class) {
            data = new ArrayDoubleList(rows);
        } else if (type == int.class) {
            data = new ArrayIntList(rows);
        } else if (type == boolean.class) {
            data = new ArrayBooleanList(rows);
        } else {
            data = new ArrayObjectList(rows);
        }
        for (int i = 0; i < rows; i++) {
            // Each value is read boxed through getItem, row by row down the chosen column, and
            // added to the list.
            data.add(matrix.getItem(i, index));
        }
        return data;
    }
}
