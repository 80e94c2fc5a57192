/*
 * Extends the folder-based persister so that reading a cube also refreshes its row and column
 * entities from a relational database. readAll first rebuilds the cube from the file using the
 * configured entity classes. Then, over one connection, load groups each entity class's annotated
 * fields by table and alias and batches the entities' ids into IN queries through select. It
 * copies each returned row into the entities and, for the primary table, also gathers link values
 * that loadEmbedded uses to fill embedded objects from their own tables. Ids pass through key so
 * that rows match whatever integer type the driver returns.
 */
package com.lanteno.datacube.internal.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntity;
import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntityField;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves a data cube into a folder as {@link LocalDataCubePersister} does. Reading makes the row and
 * column entities of the configured classes and, when the configuration has a data source, reads
 * the values of their {@link EntityField} fields (and of the {@link EmbeddableEntityField} fields of
 * their {@link EmbeddableEntity} objects) from the database, so that they show its current values.
 * <p>
 * The fields of one table (and table alias) are read from the row whose id column equals the
 * entity's id field (id = true) of that table. An embedded object is read from the row of its table
 * whose idColumn equals the primaryIdColumn of the entity's primary table row.
 */
public class DBLocalDataCubePersister extends LocalDataCubePersister {

    /**
     * Caps the placeholders in one IN list; for example, 1200 distinct ids go out as three queries
     * of 500, 500 and 200.
     */
    private static final int IDS_PER_QUERY = 500;

    /**
     * Supplies the row and column entity classes handed to read, plus the optional data source;
     * without a data source, readAll returns the cube exactly as the file holds it.
     */
    private final DatabasePersistenceConfiguration configuration;

    public DBLocalDataCubePersister(File targetFolder, DatabasePersistenceConfiguration configuration) {
        super(targetFolder);
        this.configuration = configuration;
    }

    @Override
    public DataCube readAll() {
        DataCube dataCube = read(configuration.getRowAnnotationClass(), configuration.getColumnAnnotationClass());
        // A null cube means the folder holds no data file, so the database is consulted only for a
        // cube that was actually read.
        if (dataCube != null && configuration.getDataSource() != null) {
            // Rows and columns share one connection, and try-with-resources closes it even when a
            // load throws.
            try (Connection connection = configuration.getDataSource().getConnection()) {
                load(connection, dataCube.getRowsInfo().getEntities());
                load(connection, dataCube.getColumnsInfo().getEntities());
            } catch (SQLException | ReflectiveOperationException e) {
                // Checked database and reflection failures become unchecked so readAll keeps the
                // interface's signature; no partly loaded cube is returned.
                throw new IllegalStateException("Can't read the annotations of the data cube from the database", e);
            }
        }
        return dataCube;
    }

    private void load(Connection connection, List<?> entities) throws SQLException, ReflectiveOperationException {
        // An empty list means no query at all; otherwise only the first entity's class is
        // inspected, so every entity in the list is taken to have its fields.
        if (entities.isEmpty()) {
            return;
        }
        // Keyed by table and alias joined with a space, so one table read under two aliases gives
        // two separate queries; LinkedHashMap keeps field order, which fixes the column order of
        // each query.
        Map<String, List<Field>> tables = new LinkedHashMap<String, List<Field>>();
        // Fields holding embedded objects; they are filled only through the row of the primary
        // table.
        List<Field> embedded = new ArrayList<Field>();
        for (Field field : fields(entities.get(0).getClass())) {
            EntityField entityField = field.getAnnotation(EntityField.class);
            if (entityField != null) {
                String key = entityField.table() + " " + entityField.tableAlias();
                if (!tables.containsKey(key)) {
                    tables.put(key, new ArrayList<Field>());
                }
                tables.get(key).add(field);
            } else if (field.isAnnotationPresent(EmbeddableEntity.class)) {
                embedded.add(field);
            }
        }
        for (List<Field> tableFields : tables.values()) {
            // If several fields in one group are marked as id, the last one wins; a group with
            // none is skipped, and its fields keep the values the file gave them.
            Field idField = null;
            for (Field field : tableFields) {
                if (field.getAnnotation(EntityField.class).id()) {
                    idField = field;
                }
            }
            if (idField == null) {
                continue;
            }
            // The id field's annotation supplies both the table name and the id column used in the
            // WHERE clause.
            EntityField table = idField.getAnnotation(EntityField.class);
            // Result position i maps to tableFields i; the embedded link columns follow from
            // position tableFields.size() onward.
            List<String> columns = new ArrayList<String>();
            for (Field field : tableFields) {
                columns.add(field.getAnnotation(EntityField.class).column());
            }
            // Only the primary table carries the link columns of embedded objects; any other table
            // gets an empty list, so no extra columns are selected and no embedded load runs for
            // it.
            List<Field> joined = table.primary() ? embedded : new ArrayList<Field>();
            for (Field field : joined) {
                columns.add(field.getAnnotation(EmbeddableEntity.class).primaryIdColumn());
            }
            // ids stays parallel to entities, nulls and duplicates included; select drops those
            // itself.
            List<Object> ids = new ArrayList<Object>();
            for (Object entity : entities) {
                ids.add(idField.get(entity));
            }
            Map<Object, Object[]> rows = select(connection, table.table(), table.column(), columns, ids);
            // Entities whose id matched no row keep the values read from the file.
            for (int e = 0; e < entities.size(); e++) {
                Object[] row = rows.get(key(ids.get(e)));
                if (row == null) {
                    continue;
                }
                for (int i = 0; i < tableFields.size(); i++) {
                    setField(tableFields.get(i), entities.get(e), row[i]);
                }
            }
            // For example, with three table fields and two embedded fields, the second embedded
            // field's link is row[4].
            for (int j = 0; j < joined.size(); j++) {
                List<Object> links = new ArrayList<Object>();
                for (Object id : ids) {
                    Object[] row = rows.get(key(id));
                    // A missing row gives a null link, which select ignores, so that entity's
                    // embedded object is left alone.
                    links.add(row == null ? null : row[tableFields.size() + j]);
                }
                loadEmbedded(connection, joined.get(j), entities, links);
            }
        }
    }

    private void loadEmbedded(Connection connection, Field field, List<?> entities, List<Object> links)
            throws SQLException, ReflectiveOperationException {
        // links is parallel to entities; each link is matched against the embedded table's
        // idColumn, and the embedded type's EmbeddableEntityField fields give the selected columns
        // in order.
        EmbeddableEntity table = field.getAnnotation(EmbeddableEntity.class);
        List<Field> embeddedFields = new ArrayList<Field>();
        List<String> columns = new ArrayList<String>();
        for (Field embeddedField : fields(field.getType())) {
            EmbeddableEntityField column = embeddedField.getAnnotation(EmbeddableEntityField.class);
            if (column != null) {
                embeddedFields.add(embeddedField);
                columns.add(column.column());
            }
        }
        Map<Object, Object[]> rows = select(connection, table.table(), table.idColumn(), columns, links);
        for (int e = 0; e < entities.size(); e++) {
            Object[] row = rows.get(key(links.get(e)));
            if (row == null) {
                continue;
            }
            // An existing embedded object is updated in place; a null one is replaced by a new
            // instance from the no-argument constructor, and only when a row was found.
            Object object = field.get(entities.get(e));
            if (object == null) {
                object = newInstance(field.getType());
                field.set(entities.get(e), object);
            }
            for (int i = 0; i < embeddedFields.size(); i++) {
                setField(embeddedFields.get(i), object, row[i]);
            }
        }
    }

    /**
     * The values of the columns of each table row whose id column holds one of the ids, by id.
     */
    private Map<Object, Object[]> select(Connection connection, String table, String idColumn, List<String> columns,
                                         Collection<Object> ids) throws SQLException {
        // Null ids are dropped, and the rest are normalised with key and de-duplicated, so Integer
        // 1, Long 1 and a repeated 1 become a single parameter.
        Set<Object> distinct = new LinkedHashSet<Object>();
        for (Object id : ids) {
            if (id != null) {
                distinct.add(key(id));
            }
        }
        List<Object> all = new ArrayList<Object>(distinct);
        Map<Object, Object[]> result = new HashMap<Object, Object[]>();
        // Each slice of at most IDS_PER_QUERY ids becomes its own statement, and all results merge
        // into one map; with no ids, no statement runs and the map stays empty.
        for (int start = 0; start < all.size(); start += IDS_PER_QUERY) {
            List<Object> part = all.subList(start, Math.min(all.size(), start + IDS_PER_QUERY));
            StringBuilder sql = new StringBuilder("SELECT ").append(idColumn);
            for (String column : columns) {
                sql.append(", ").append(column);
            }
            sql.append(" FROM ").append(table).append(" WHERE ").append(idColumn).append(" IN (");
            for (int i = 0; i < part.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            try (PreparedStatement statement = connection.prepareStatement(sql.append(")").toString())) {
                for (int i = 0; i < part.size(); i++) {
                    statement.setObject(i + 1, part.get(i));
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        // Result column 1 is the id, so the requested columns start at JDBC index
                        // 2.
                        Object[] row = new Object[columns.size()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = resultSet.getObject(i + 2);
                        }
                        // Rows are keyed by the normalised id; if several rows share an id, the
                        // last one read replaces the others.
                        result.put(key(resultSet.getObject(1)), row);
                    }
                }
            }
        }
        return result;
    }

    /** Ids of any integer type compare as longs. */
    private static Object key(Object id) {
        // Any Number becomes its longValue, so Integer 42 and Long 42 both become Long 42 and
        // reach the same map entry; other ids pass through unchanged.
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }
}
