/*
 * Checks that the transformer flattens a two-by-two cube into a table whose columns come first
 * from configured row fields and calculated values. Those are followed by one column per cube
 * column for each sheet the filter accepts. A customizer names the data columns, a configured
 * column whose variable matches no field or function is dropped, and sheets named in the union are
 * joined into grouped columns that switch between their members.
 */
package com.lanteno.datacube.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.GroupedDataColumn;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lanteno.datacube.internal.impl.transform.TransformCalculationFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataCubeToDataContainerTransformerImplTest {

    @Test
    void rowColumnsComeFirstThenAcceptedSheetColumnsWithUnionSheetsGrouped() {
        DataContainer<Line> rows = new IdentityDataContainer<Line>();
        rows.addEntity(new Line(1, "ABC"));
        rows.addEntity(new Line(2, "DEF"));
        DataContainer<Line> columns = new IdentityDataContainer<Line>();
        columns.addEntity(new Line(3, "A"));
        columns.addEntity(new Line(4, "B"));
        DataCube<Line, Line> cube = new DataCube<Line, Line>(rows, columns);
        cube.addSheet("Hidden", Matrix.factory(new float[][]{{0, 0}, {0, 0}}));
        // Sheets are added as Hidden, Default, Std, Fold, and the expected names show the data
        // columns following that order once the filter removes Hidden.
        cube.addSheet("Default", Matrix.factory(new float[][]{{1, 2}, {3, 4}}));
        cube.addSheet("Std", Matrix.factory(new float[][]{{9, 9}, {9, 9}}));
        cube.addSheet("Fold", Matrix.factory(new float[][]{{5, 6}, {7, 8}}));

        DataCubeTransformConfiguration configuration = new DataCubeTransformConfiguration(new DataColumnInfoCustomizer<Line>() {
            @Override
            public DataColumnInfo generateColumnName(Line entity, String matrixName) {
                // Names each data column by entity name, slash and sheet name, e.g. A/Default for
                // column entity A on the Default sheet.
                return new DataColumnInfo(entity.name + "/" + matrixName, matrixName);
            }
        });
        configuration.setDataColumnFilter((data, matrixName, entity) -> !matrixName.equals("Hidden"));
        configuration.addColumn("name", "Gene Name", "Attribute");
        // Neither Line nor any calculation function supplies noSuchVariable, and the expected
        // names contain no "Nothing" column.
        configuration.addColumn("noSuchVariable", "Nothing", "Attribute");
        configuration.addColumn("sum", "Sum", "Attribute");
        configuration.addCalculationFunction("sum", new TransformCalculationFunction<Float>() {
            @Override
            public Float calculate(int rowIndex, Map<String, Matrix> sheets) {
                // Reads the Default row as boxed Floats and sums it: row 0 gives 1 + 2 = 3, row 1
                // gives 3 + 4 = 7.
                Float[] values = (Float[]) sheets.get("Default").getRowSlice(rowIndex);
                return values[0] + values[1];
            }
        });
        // Default and Fold are joined, so no separate Fold columns are listed; each Default column
        // becomes a group whose second member is the matching Fold column.
        configuration.setMatrixUnion(Arrays.asList("Default", "Fold"));

        DataContainer<?> table = new DataCubeToDataContainerTransformerImpl().transform(cube, configuration);

        List<String> names = new ArrayList<String>();
        for (DataColumn column : table.getDataColumns()) {
            names.add(column.getName());
        }
        assertEquals(Arrays.asList("Gene Name", "Sum", "A/Default", "B/Default", "A/Std", "B/Std"), names);
        assertEquals(Arrays.asList("ABC", "DEF"), new ArrayList<Object>(table.getColumn(0).getData()));
        assertEquals(Arrays.asList(3f, 7f), new ArrayList<Object>(table.getColumn(1).getData()));
        GroupedDataColumn grouped = (GroupedDataColumn) table.getColumn(3);
        assertEquals(2, grouped.getColumnsCount());
        // Column 3 is B/Default; switching the group to member 1 gives B/Fold with Fold's second
        // column, 6 and 8.
        grouped.setCurrentColumnIndex(1);
        assertEquals("B/Fold", grouped.getName());
        assertEquals(Arrays.asList(6f, 8f), new ArrayList<Object>(grouped.getData()));
    }

    public static class Line implements AnnotationEntity {
        long id;
        String name;

        Line(long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public long getPrimaryId() {
            return id;
        }
    }
}
