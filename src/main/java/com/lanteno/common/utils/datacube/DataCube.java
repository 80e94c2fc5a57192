package com.lanteno.common.utils.datacube;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Named sheets (matrices) of one shape, with the description of their rows and of their columns
 * ({@link DataContainer}s of R and C entities) and string-keyed attributes.
 * <p>
 * Sorting, trimming and transposing give a new cube; the rows info and columns info of the new
 * cube are new containers holding the same entities, its sheets are new matrices.
 */
public class DataCube<R extends AnnotationEntity, C extends AnnotationEntity> implements Cloneable {

    public static final String DEFAULT_SHEET_NAME = "DefaultSheet";

    /**
     * Keeps the add order; replacing a sheet keeps its position.
     */
    private Map<String, Matrix> sheets = new LinkedHashMap<String, Matrix>();
    private DataContainer<R> rowsInfo;
    private DataContainer<C> columnsInfo;
    private SortedMap<String, Serializable> attributes = new TreeMap<String, Serializable>();
    private LineDataType rowsDataType;
    private LineDataType columnsDataType;

    /** An empty cube: no sheets, and no rows info or columns info until they are set. */
    public DataCube() {
    }

    public DataCube(DataContainer<R> rowsInfo, DataContainer<C> columnsInfo) {
        this.rowsInfo = rowsInfo;
        this.columnsInfo = columnsInfo;
    }

    public DataCube(Matrix matrix, DataContainer<R> rowsInfo, DataContainer<C> columnsInfo) {
        this(matrix, DEFAULT_SHEET_NAME, rowsInfo, columnsInfo);
    }

    public DataCube(Matrix matrix, String sheetName, DataContainer<R> rowsInfo, DataContainer<C> columnsInfo) {
        this(rowsInfo, columnsInfo);
        addSheet(sheetName, matrix);
    }

    public DataContainer<R> getRowsInfo() {
        return rowsInfo;
    }

    public void setRowsInfo(DataContainer<R> rowsInfo) {
        this.rowsInfo = rowsInfo;
    }

    public DataContainer<C> getColumnsInfo() {
        return columnsInfo;
    }

    public void setColumnsInfo(DataContainer<C> columnsInfo) {
        this.columnsInfo = columnsInfo;
    }

    /**
     * Without rows info the cube has 0 rows, even with sheets.
     */
    public int getRowCount() {
        return rowsInfo == null ? 0 : rowsInfo.getRowCount();
    }

    public int getColumnCount() {
        return columnsInfo == null ? 0 : columnsInfo.getRowCount();
    }

    /** True when the cube has no rows or no columns. */
    public boolean isEmpty() {
        return getRowCount() == 0 || getColumnCount() == 0;
    }

    /** Adds the sheet, or replaces the sheet of that name. */
    public void addSheet(String name, Matrix sheet) {
        sheets.put(name, sheet);
    }

    /** The sheet of that name, or null. */
    public Matrix getSheet(String name) {
        return sheets.get(name);
    }

    public void removeSheet(String name) {
        sheets.remove(name);
    }

    /** The sheet names in the order the sheets were added. */
    public Set<String> getSheetNames() {
        // A live view: removing a name from it removes the sheet.
        return sheets.keySet();
    }

    /** The cube's own map of sheets by name. */
    public Map<String, Matrix> getRawSheets() {
        return sheets;
    }

    public SortedMap<String, Serializable> getAttributes() {
        return attributes;
    }

    public void setAttribute(String key, Serializable value) {
        attributes.put(key, value);
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public LineDataType getRowsDataType() {
        return rowsDataType;
    }

    public void setRowsDataType(LineDataType rowsDataType) {
        this.rowsDataType = rowsDataType;
    }

    public LineDataType getColumnsDataType() {
        return columnsDataType;
    }

    public void setColumnsDataType(LineDataType columnsDataType) {
        this.columnsDataType = columnsDataType;
    }

    /**
     * A new cube whose rows are columns and whose columns are rows.
     */
    public DataCube<C, R> transpose() {
        // Trimming with every index gives new containers of the same entities; needs both rows
        // info and columns info set.
        DataCube<C, R> result = new DataCube<C, R>(columnsInfo.trim(all(columnsInfo.getRowCount())),
                rowsInfo.trim(all(rowsInfo.getRowCount())));
        for (Map.Entry<String, Matrix> sheet : sheets.entrySet()) {
            // The copy is transposed, not this cube's sheet.
            Matrix matrix = sheet.getValue().clone();
            matrix.transpose();
            result.addSheet(sheet.getKey(), matrix);
        }
        result.attributes.putAll(attributes);
        // Line data types swap along with rows and columns.
        result.rowsDataType = columnsDataType;
        result.columnsDataType = rowsDataType;
        return result;
    }

    /**
     * A new cube with the rows reordered: row i of the result is row newOrder[i] of this cube.
     */
    public DataCube<R, C> sort(int[] newOrder) {
        // Example: newOrder {2, 0, 1} puts old row 2 first. The result has newOrder.length rows.
        return trimByIndexes(newOrder, null);
    }

    /**
     * A new cube with the columns reordered: column i of the result is column newOrder[i].
     */
    public DataCube<R, C> sortColumns(int[] newOrder) {
        return trimByIndexes(null, newOrder);
    }

    /**
     * A new cube of the rows and columns with the given ids, in the order of the given lists;
     * ids the cube does not hold are left out.
     */
    public DataCube<R, C> trim(List<Long> rowIds, List<Long> columnIds) {
        return trimByIndexes(found(rowsInfo.indexesOf(rowIds)), found(columnsInfo.indexesOf(columnIds)));
    }

    public DataCube<R, C> trimByRowIds(List<Long> rowIds) {
        return trimByIndexes(found(rowsInfo.indexesOf(rowIds)), null);
    }

    public DataCube<R, C> trimByColIds(List<Long> columnIds) {
        return trimByIndexes(null, found(columnsInfo.indexesOf(columnIds)));
    }

    public DataCube<R, C> trimByColIndexes(Collection<Integer> columnIndexes) {
        // Columns in the collection's iteration order.
        return trimByIndexes(null, new ArrayList<>(columnIndexes));
    }

    /**
     * A new cube of the rows and columns at the given indexes, in that order; null keeps all
     * rows (or all columns) as they are.
     */
    public DataCube<R, C> trimByIndexes(List<Integer> rowIndexes, List<Integer> columnIndexes) {
        return trimByIndexes(toArray(rowIndexes), toArray(columnIndexes));
    }

    private DataCube<R, C> trimByIndexes(int[] rows, int[] columns) {
        if (rows == null) {
            // Null keeps every line in its current order.
            rows = all(getRowCount());
        }
        if (columns == null) {
            columns = all(getColumnCount());
        }
        // New containers holding the same entities.
        DataCube<R, C> result = new DataCube<R, C>(rowsInfo.trim(rows), columnsInfo.trim(columns));
        for (Map.Entry<String, Matrix> sheet : sheets.entrySet()) {
            // Each sheet takes the rows and columns at the same indexes as the containers, so the
            // sheets stay aligned with them.
            result.addSheet(sheet.getKey(), sheet.getValue().trimByRowIndeces(rows).trimByColIndeces(columns));
        }
        // The map is new, but the attribute values are shared.
        result.attributes.putAll(attributes);
        result.rowsDataType = rowsDataType;
        result.columnsDataType = columnsDataType;
        return result;
    }

    /** A copy with its own containers and sheets (the same entities). */
    @Override
    public DataCube<R, C> clone() throws CloneNotSupportedException {
        // The cast picks the int[] overload; a bare null would match both overloads.
        return trimByIndexes((int[]) null, null);
    }

    private static int[] all(int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = i;
        }
        return result;
    }

    private static int[] found(int[] indexes) {
        // Counts first so the result has the exact size. Example: [2, -1, 0] gives [2, 0].
        int count = 0;
        for (int index : indexes) {
            if (index != -1) {
                count++;
            }
        }
        int[] result = new int[count];
        count = 0;
        for (int index : indexes) {
            if (index != -1) {
                result[count++] = index;
            }
        }
        return result;
    }

    /**
     * Null passes through to mean every line; a null element throws on unboxing.
     */
    private static int[] toArray(List<Integer> indexes) {
        if (indexes == null) {
            return null;
        }
        int[] result = new int[indexes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = indexes.get(i);
        }
        return result;
    }
}
