/*
 * Exercises DataCube on a fixed three-by-two cube of float values with an extra Boolean flags
 * sheet, whose rows and columns are described by Line entities held in identity containers. Each
 * test builds a fresh cube, applies one operation (transpose, trim by ids or indexes, sort) or
 * reads the row info. It then checks that values, the second sheet, id columns and axis types all
 * follow the operation together.
 */
package com.lanteno.common.utils.datacube;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DataCubeTest {

    static class Line implements AnnotationEntity {
        private final long id;
        private String name;

        Line(long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public long getPrimaryId() {
            return id;
        }
    }

    /**
     * Adds entities in the given order, each named "n" plus its id, e.g. ids 10 and 20 give n10
     * and n20; the entity test relies on these names.
     */
    private static DataContainer<Line> lines(long... ids) {
        DataContainer<Line> container = new IdentityDataContainer<>();
        for (long id : ids) {
            container.addEntity(new Line(id, "n" + id));
        }
        return container;
    }

    // rows 10, 20, 30; columns 1, 2
    private static DataCube<Line, Line> cube() {
        DataCube<Line, Line> cube = new DataCube<>(Matrix.factory(new float[][]{{1, 2}, {3, 4}, {5, 6}}),
                lines(10, 20, 30), lines(1, 2));
        // Same shape as the values, with true only at (0,0) and (2,1), so a test can see whether a
        // second sheet moves along with the default one.
        cube.addSheet("flags", Matrix.factory(new boolean[][]{{true, false}, {false, false}, {false, true}}));
        cube.setRowsDataType(LineDataType.Features);
        cube.setColumnsDataType(LineDataType.Samples);
        return cube;
    }

    private static float[][] values(DataCube<?, ?> cube) {
        return ((MatrixFloat) cube.getSheet(DataCube.DEFAULT_SHEET_NAME)).getPrimitiveMatrix();
    }

    @Test
    void transposeSwapsAxesAndLeavesTheCube() {
        DataCube<Line, Line> cube = cube();
        DataCube<Line, Line> transposed = cube.transpose();

        assertArrayEquals(new float[][]{{1, 3, 5}, {2, 4, 6}}, values(transposed));
        // The original flag at (2,1) is expected at (1,2); the last assertion expects the source
        // cube to stay untransposed.
        assertEquals(true, transposed.getSheet("flags").getItem(1, 2));
        assertEquals(Arrays.asList(1L, 2L), transposed.getRowsInfo().getIdColumn());
        assertEquals(LineDataType.Samples, transposed.getRowsDataType());
        assertArrayEquals(new float[][]{{1, 2}, {3, 4}, {5, 6}}, values(cube));
    }

    @Test
    void trimKeepsTheOrderOfTheGivenIdsAndSkipsUnknownOnes() {
        // Id 99 matches no row and is skipped, and only column id 2 is kept, giving two one-value
        // rows: 6 from row 30, then 2 from row 10.
        DataCube<Line, Line> trimmed = cube().trim(Arrays.asList(30L, 99L, 10L), Arrays.asList(2L));

        assertArrayEquals(new float[][]{{6}, {2}}, values(trimmed));
        assertEquals(Arrays.asList(30L, 10L), trimmed.getRowsInfo().getIdColumn());
        assertEquals(30L, trimmed.getRowsInfo().getEntity(0).getPrimaryId());
        // trimByIndexes takes positions rather than ids; null for the columns is expected to keep
        // both columns.
        assertArrayEquals(new float[][]{{5, 6}, {1, 2}}, values(cube().trimByIndexes(Arrays.asList(2, 0), null)));
    }

    @Test
    void sortMovesRowNewOrderIToPositionI() {
        // Entry i names the old row placed at position i: old row 2 (id 30) first, then old rows 0
        // and 1.
        DataCube<Line, Line> sorted = cube().sort(new int[]{2, 0, 1});

        assertArrayEquals(new float[][]{{5, 6}, {1, 2}, {3, 4}}, values(sorted));
        assertEquals(Arrays.asList(30L, 10L, 20L), sorted.getRowsInfo().getIdColumn());
        // Position 0 now holds old row 2, whose flags are false, true, whereas the flag left at
        // the old (0,0) would read true.
        assertEquals(false, sorted.getSheet("flags").getItem(0, 0));
    }

    @Test
    void entityFieldsAreColumnsWrittenThrough() {
        DataContainer<Line> rows = cube().getRowsInfo();

        assertEquals(Arrays.asList("n10", "n20", "n30"), rows.getColumn("name").getData());
        assertEquals(String.class, rows.getColumn("name").getDataClass());
        // Writing through the column's list is expected to change the name field of the second
        // entity, so the column reads and writes the entities themselves.
        rows.getColumn("name").getData().set(1, "renamed");
        assertEquals("renamed", rows.getEntity(1).name);
        assertNull(rows.getColumn("missing"));
    }
}
