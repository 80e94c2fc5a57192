package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lanteno.common.utils.columnset.BasicDataTable;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * Flattens a data cube into a single table with one line per cube row. The cube's row-info columns
 * come first, followed by one value column per sheet and column index.
 */
public class DataTableConverter {

    /**
     * Create data table with default column name provider
     *
     * @see DefaultColumnNameProvider
     */
    public BasicDataTable convert(DataCube dataCube, LinkedHashSet<String> sheetNames, ConvertionType type) {
        // Default names follow the "sheet index" pattern, for example "Counts 3".
        return convert(dataCube, sheetNames, type, new DefaultColumnNameProvider());
    }

    /**
     * The order of sheetNames decides the column order, which is why a LinkedHashSet is required.
     * Every name must be a sheet of the cube. An empty set gives only the row-info columns.
     */
    public BasicDataTable convert(DataCube dataCube, LinkedHashSet<String> sheetNames, ConvertionType type,
                                  ColumnNameProvider columnNameResolver) {
        BasicDataTable columnSet = new BasicDataTable();
        DataContainer rowsInfo = dataCube.getRowsInfo();
        int columnsCount = rowsInfo.getColumnCount();
        // Copies the row-info columns first so that they always come before the merged value
        // columns; like those, they hold one value per cube row.
        for (int i = 0; i < columnsCount; i++) {
            final DataColumn column = rowsInfo.getColumn(i);
            columnSet.addColumn(new DataColumn(column.getName(), column.getData()));
        }

        Merger merger = getMergeStrategy(type);

        merger.mergeDataColumns(columnSet, dataCube, sheetNames, columnNameResolver);

        return columnSet;
    }

    /**
     * With sheets {A, B} and 2 columns, APPEND gives A 0, A 1, B 0, B 1. INTERLACE gives A 0, B 0,
     * A 1, B 1.
     */
    private Merger getMergeStrategy(ConvertionType type) {
        switch (type) {
            case APPEND:
                return new AppendMerge();
            case INTERLACE:
                return new InterlaceMerge();
            default:
                // Only reached if a new ConvertionType is added without a matching merge strategy.
                throw new IllegalArgumentException("No such type available: " + type);
        }
    }

    /**
     * Inner, non-static strategy classes. Each call to convert creates a new instance, so no state
     * is shared between calls.
     */
    private abstract class Merger {

        abstract BasicDataTable mergeDataColumns(BasicDataTable columnSet, DataCube dataCube,
                                                 LinkedHashSet<String> sheetNames,
                                                 ColumnNameProvider columnNameResolver);

        protected DataColumn getColumnByMatrixAndIndex(DataCube dataCube, ColumnNameProvider columnNameResolver,
                                                       int columnIndex, String sheetName) {
            String columnName = columnNameResolver.columnName(sheetName, columnIndex);
            // One column of the named sheet, wrapped as a list. There is one value per row of the
            // cube.
            Object[] columnSlice = dataCube.getSheet(sheetName).getColumnSlice(columnIndex);
            final PrimitiveList records = new ArrayObjectList(Arrays.asList(columnSlice));
            return new DataColumn(columnName, records);
        }
    }

    private class AppendMerge extends Merger {

        @Override
        BasicDataTable mergeDataColumns(BasicDataTable columnSet, DataCube dataMatrixList, LinkedHashSet<String> sheetNames,
                                        ColumnNameProvider columnNameResolver) {
            // Uses the cube's column count for every sheet, so all sheets are read with the same
            // number of columns.
            final int columnsCount = dataMatrixList.getColumnCount();
            // Sheet is the outer loop, so all columns of one sheet stay together.
            for (String sheetName : sheetNames) {
                for (int i = 0; i < columnsCount; i++) {
                    final DataColumn column = getColumnByMatrixAndIndex(dataMatrixList, columnNameResolver, i, sheetName);
                    columnSet.addColumn(column);
                }
            }

            return columnSet;
        }
    }

    private class InterlaceMerge extends Merger {

        @Override
        BasicDataTable mergeDataColumns(BasicDataTable columnSet, DataCube dataCube,
                                        LinkedHashSet<String> sheetNames, ColumnNameProvider columnNameResolver) {
            final int columnsCount = dataCube.getColumnCount();
            // Column index is the outer loop, so the same index from each sheet sits side by side.
            for (int i = 0; i < columnsCount; i++) {
                for (String sheetName : sheetNames) {
                    final DataColumn column = getColumnByMatrixAndIndex(dataCube, columnNameResolver, i, sheetName);
                    columnSet.addColumn(column);
                }
            }

            return columnSet;
        }
    }
}
