/*
 * Tests saving and reading a data cube in two ways. The first writes a cube to a file and reads it
 * back through a new persister, comparing everything field by field. That cube has two row and two
 * column entities, an added annotation column carrying an attribute, a float sheet with NaN, a
 * Boolean sheet and cube attributes. The second saves a cube with no database and reads it with an
 * in-memory Derby database attached. It checks that annotated fields take their values from the
 * database tables while unannotated fields keep the values saved in the file.
 */
package com.lanteno.datacube.internal.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.impl.LocalDataCubeService;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntity;
import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntityField;
import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.joda.primitives.list.impl.ArrayObjectList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataCubePersisterTest {

    /**
     * JUnit supplies a fresh temporary directory per test, holding the cube files and the Derby
     * log.
     */
    @TempDir
    Path folder;

    @Test
    void savedCubeReadsBackEqual() {
        DataContainer<Row> rows = new IdentityDataContainer<Row>();
        rows.addEntity(new Row(11, "ABC", "ABC_probe", 2.5f));
        // The second row has a null probe and zero average, and the second sample has null name,
        // kind and sample name, so nulls must round trip as well.
        rows.addEntity(new Row(12, "DEF", null, 0));
        // An extra column that is no field of Row; both its values and its "edited" attribute must
        // survive the file.
        DataColumn annotation = new DataColumn("Annotation", new ArrayObjectList<String>(Arrays.asList("a, b", null)));
        annotation.setAttribute("edited", true);
        rows.addColumn(annotation);
        DataContainer<Sample> columns = new IdentityDataContainer<Sample>();
        columns.addEntity(new Sample(101, "Cond A", LineDataType.Samples, 201, "S1"));
        columns.addEntity(new Sample(102, null, null, 202, null));
        // NaN in the default sheet still compares equal below, because Arrays.deepEquals compares
        // the inner float arrays with Arrays.equals, which matches NaN to NaN.
        DataCube<Row, Sample> cube = new DataCube<Row, Sample>(Matrix.factory(new float[][]{{1, 2}, {Float.NaN, 4}}), rows, columns);
        cube.addSheet("Flags", Matrix.factory(new boolean[][]{{true, false}, {false, true}}));
        // One attribute is a String and the other an enum value, and the read attribute map is
        // compared as a whole.
        cube.setAttribute("ROW_TYPE", "CODESET_RECORD");
        cube.setAttribute("KIND", LineDataType.Features);
        cube.setRowsDataType(LineDataType.Features);
        cube.setColumnsDataType(LineDataType.Samples);

        File target = folder.resolve("cube.datacube").toFile();
        // Writing and reading use separate persister instances, so everything read back must come
        // from the file.
        new LocalDataCubeService().createPersister(target).persist(cube);
        DataCube<?, ?> read = new LocalDataCubeService().createPersister(target).readAll();

        assertInfoEquals(rows, read.getRowsInfo());
        assertInfoEquals(columns, read.getColumnsInfo());
        assertEquals(true, read.getRowsInfo().getColumn("Annotation").getAttributes().get("edited"));
        // Sheet names are compared as lists, so their order must be kept too.
        assertEquals(new ArrayList<String>(cube.getSheetNames()), new ArrayList<String>(read.getSheetNames()));
        for (String sheet : cube.getSheetNames()) {
            assertTrue(Arrays.deepEquals((Object[]) cube.getSheet(sheet).getPrimitiveMatrix(),
                    (Object[]) read.getSheet(sheet).getPrimitiveMatrix()), sheet);
        }
        assertEquals(cube.getAttributes(), read.getAttributes());
        assertEquals(LineDataType.Features, read.getRowsDataType());
        assertEquals(LineDataType.Samples, read.getColumnsDataType());
    }

    /** Every column the info shows (entity fields, embedded fields and added columns), value by value. */
    private static void assertInfoEquals(DataContainer<?> expected, DataContainer<?> actual) {
        assertEquals(new ArrayList<Object>(expected.getIdColumn()), new ArrayList<Object>(actual.getIdColumn()));
        // Comparing the first entity's class checks that reading restores entities of the saved
        // type.
        assertEquals(expected.getEntity(0).getClass(), actual.getEntity(0).getClass());
        List<DataColumn> columns = expected.getDataColumns();
        // Comparing counts catches any column that reading adds beyond those expected.
        assertEquals(columns.size(), actual.getColumnCount());
        for (DataColumn column : columns) {
            assertEquals(new ArrayList<Object>(column.getData()), new ArrayList<Object>(actual.getColumn(column.getName()).getData()),
                    column.getName());
        }
    }

    @Test
    void databaseGivesMappedFieldsAndFileTheOthers() throws Exception {
        // Sends Derby's log into the temporary folder instead of the working directory.
        System.setProperty("derby.stream.error.file", folder.resolve("derby.log").toString());
        EmbeddedDataSource dataSource = new EmbeddedDataSource();
        // The memory: prefix keeps the database in memory, and "create" makes it on first
        // connection.
        dataSource.setDatabaseName("memory:persisterTest");
        dataSource.setCreateDatabase("create");
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE T_ROW (id BIGINT, name VARCHAR(20), info_id INT)");
            statement.execute("CREATE TABLE T_INFO (id INT, probe VARCHAR(20))");
            statement.execute("CREATE TABLE T_SAMPLE (id BIGINT, name VARCHAR(20), kind VARCHAR(20))");
            statement.execute("CREATE TABLE T_GROUP (id INT, group_name VARCHAR(20))");
            // The database values differ from the saved ones ('renamed' against 'saved', 'Cond B'
            // against 'Cond A'), so the assertions can tell which source each field came from; row
            // 12 and info id 8 have no match in the saved cube or in T_INFO.
            statement.execute("INSERT INTO T_ROW VALUES (11, 'renamed', 7), (12, 'other', 8)");
            statement.execute("INSERT INTO T_INFO VALUES (7, 'joined')");
            statement.execute("INSERT INTO T_SAMPLE VALUES (101, 'Cond B', 'Features')");
            statement.execute("INSERT INTO T_GROUP VALUES (201, 'Group 1')");
        }
        DataContainer<Row> rows = new IdentityDataContainer<Row>();
        rows.addEntity(new Row(11, "saved", "saved probe", 2.5f));
        DataContainer<Sample> columns = new IdentityDataContainer<Sample>();
        columns.addEntity(new Sample(101, "Cond A", LineDataType.Samples, 201, "S1"));
        File target = folder.resolve("db.datacube").toFile();
        // Saved with no data source, so the file alone holds every field value.
        new DBLocalDataCubePersister(target, new DatabasePersistenceConfiguration(Row.class, Sample.class, null))
                .persist(new DataCube<Row, Sample>(Matrix.factory(new float[][]{{3}}), rows, columns));

        DataCube<?, ?> read = new DBLocalDataCubePersister(target,
                new DatabasePersistenceConfiguration(Row.class, Sample.class, dataSource)).readAll();

        Row row = (Row) read.getRowsInfo().getEntity(0);
        // name and probe are expected from T_ROW and T_INFO, and average, which has no annotation,
        // from the file.
        assertArrayEquals(new Object[]{"renamed", "joined", 2.5f}, new Object[]{row.name, row.info.probe, row.average});
        Sample sample = (Sample) read.getColumnsInfo().getEntity(0);
        // name and kind are expected from T_SAMPLE, kind stored as the enum name 'Features', and
        // group from the T_GROUP row with id 201; sampleName has no annotation and keeps its saved
        // value.
        assertArrayEquals(new Object[]{"Cond B", LineDataType.Features, "Group 1", "S1"},
                new Object[]{sample.name, sample.kind, sample.group, sample.sampleName});
    }

    /** A row entity: a table of its own, an embedded object joined on info_id, a field of the file only. */
    public static class Row implements AnnotationEntity {
        /**
         * The saved entity with id 11 is expected to receive the values of the T_ROW row whose id
         * is 11.
         */
        @EntityField(table = "T_ROW", column = "id", id = true, primary = true)
        long id;
        @EntityField(table = "T_ROW", column = "name")
        String name;
        /**
         * info_id of the owning T_ROW row selects the T_INFO row by its id; row 11 holds info_id
         * 7, whose probe is 'joined'.
         */
        @EmbeddableEntity(table = "T_INFO", idColumn = "id", primaryIdColumn = "info_id")
        Info info = new Info();
        float average;

        Row() {
        }

        Row(long id, String name, String probe, float average) {
            this.id = id;
            this.name = name;
            this.info.probe = probe;
            this.average = average;
        }

        @Override
        public long getPrimaryId() {
            return id;
        }
    }

    public static class Info {
        @EmbeddableEntityField(column = "probe")
        String probe;
    }

    /** A column entity: two tables, an enum kept by name, a field of the file only. */
    public static class Sample implements AnnotationEntity {
        @EntityField(table = "T_SAMPLE", column = "id", id = true, primary = true)
        long id;
        @EntityField(table = "T_SAMPLE", column = "name")
        String name;
        @EntityField(table = "T_SAMPLE", column = "kind")
        @EntityEnum(ordinal = false)
        LineDataType kind;
        /**
         * A second table keyed by this field: the saved sample's groupId 201 is expected to select
         * the T_GROUP row with group name 'Group 1'.
         */
        @EntityField(table = "T_GROUP", column = "id", id = true)
        long groupId;
        @EntityField(table = "T_GROUP", column = "group_name")
        String group;
        String sampleName;

        Sample() {
        }

        Sample(long id, String name, LineDataType kind, long groupId, String sampleName) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.groupId = groupId;
            this.sampleName = sampleName;
        }

        @Override
        public long getPrimaryId() {
            return id;
        }
    }
}
