package com.lanteno.common.utils.columnset;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * The lines (rows or columns) of a data cube: one id per line, optionally one entity per line,
 * and named data columns with one value per line.
 * <p>
 * Besides the columns added with {@link #addColumn}, each field of the entities is a column
 * named after the field (fields of an {@link EmbeddableEntity} object count as the entity's own):
 * a long list for a long field, the constants' ordinals (-1 for none) for an enum field, the
 * values otherwise. Such a column reads the entities' values when asked for, and writing into its
 * data writes the entity's field.
 */
public class DataContainer<T extends AnnotationEntity> implements Cloneable {

    /**
     * Empty for containers without ids; getRowCount then counts entities or values.
     */
    protected PrimitiveList<Long> idColumn = new ArrayLongList();
    protected List<T> entities = new ArrayList<T>();
    protected Map<String, DataColumn> columns = new LinkedHashMap<String, DataColumn>();

    public PrimitiveList<Long> getIdColumn() {
        return idColumn;
    }

    public void setIdColumn(PrimitiveList<Long> idColumn) {
        this.idColumn = idColumn;
    }

    /**
     * The number of lines: ids, entities or, for a plain table, values of the first column.
     */
    public int getRowCount() {
        // Ids win over entities even when their counts differ.
        if (!idColumn.isEmpty()) {
            return idColumn.size();
        }
        if (!entities.isEmpty()) {
            return entities.size();
        }
        // Reached only without entities, so there are no field columns; "first" means first added,
        // as the map keeps insertion order.
        return columns.isEmpty() ? 0 : columns.values().iterator().next().getData().size();
    }

    public List<T> getEntities() {
        return entities;
    }

    public T getEntity(int index) {
        return entities.get(index);
    }

    public void addEntity(T entity) {
        entities.add(entity);
    }

    public void setEntityAt(T entity, int index) {
        entities.set(index, entity);
    }

    public void addColumn(DataColumn column) {
        // A column with an existing name replaces that column and keeps its place in the order.
        columns.put(column.getName(), column);
    }

    public void addColumn(String name, PrimitiveList data) {
        addColumn(new DataColumn(name, data));
    }

    /** Replaces the added columns by the given ones. */
    public void setDataColumns(List<DataColumn> dataColumns) {
        columns.clear();
        for (DataColumn column : dataColumns) {
            addColumn(column);
        }
    }

    public void removeColumn(String name) {
        columns.remove(name);
    }

    /**
     * The added column of that name, else the entities' field of that name, else null.
     */
    public DataColumn getColumn(String name) {
        DataColumn column = columns.get(name);
        // Field columns exist only while there are entities.
        if (column == null && !entities.isEmpty()) {
            EntityProperty field = entityFields().get(name);
            if (field != null) {
                // A new column on each call, holding the entities' values at this moment.
                column = field.column(name);
            }
        }
        return column;
    }

    public DataColumn getColumn(int index) {
        return getDataColumns().get(index);
    }

    public int getColumnCount() {
        return getDataColumns().size();
    }

    /**
     * The entities' field columns first (in field order), then the added columns.
     */
    public List<DataColumn> getDataColumns() {
        List<DataColumn> result = new ArrayList<DataColumn>();
        if (!entities.isEmpty()) {
            for (Map.Entry<String, EntityProperty> field : entityFields().entrySet()) {
                // An added column of the same name hides the field's column; it then appears among
                // the added columns.
                if (!columns.containsKey(field.getKey())) {
                    result.add(field.getValue().column(field.getKey()));
                }
            }
        }
        result.addAll(columns.values());
        return result;
    }

    /**
     * A copy holding the lines at the given indexes, in that order (the same entity objects).
     */
    public DataContainer<T> trim(int[] indexes) {
        DataContainer<T> result = newInstance();
        for (int index : indexes) {
            // Writes the lists directly, not through addEntity, so a subclass that adds ids in
            // addEntity gets each id once.
            if (!idColumn.isEmpty()) {
                result.idColumn.add(idColumn.get(index));
            }
            if (!entities.isEmpty()) {
                result.entities.add(entities.get(index));
            }
        }
        // Only added columns are copied; field columns come again from the same entity objects, so
        // writing into them changes the entities of both containers.
        for (DataColumn column : columns.values()) {
            // Always an object list, whatever the source type, so the data class is copied
            // explicitly below.
            PrimitiveList data = new ArrayObjectList(indexes.length);
            for (int index : indexes) {
                data.add(column.getData().get(index));
            }
            DataColumn copy = new DataColumn(column.getName(), column.getDescription(), data);
            copy.setDataClass(column.getDataClass());
            if (column.getEnumClass() != null) {
                copy.setEnumClass(column.getEnumClass());
            }
            copy.getAttributes().putAll(column.getAttributes());
            result.addColumn(copy);
        }
        return result;
    }

    /** The index of the line with that id, or -1. */
    public int getIndexForId(Long id) {
        return idColumn.indexOf(id);
    }

    /**
     * The index of each id of the list in this container (-1 where absent).
     */
    public int[] indexesOf(List<Long> ids) {
        Map<Long, Integer> positions = new LinkedHashMap<Long, Integer>();
        // Walks backwards so that for a repeated id the first index is kept. Example: ids [7, 9,
        // 7] map 7 to 0.
        for (int i = idColumn.size() - 1; i >= 0; i--) {
            positions.put(idColumn.get(i), i);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            Integer position = positions.get(ids.get(i));
            result[i] = position == null ? -1 : position;
        }
        return result;
    }

    @Override
    public DataContainer<T> clone() throws CloneNotSupportedException {
        // Every line in order; the copy holds the same entities.
        int[] all = new int[getRowCount()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return trim(all);
    }

    @SuppressWarnings("unchecked")
    protected DataContainer<T> newInstance() {
        try {
            // A subclass needs an accessible no-argument constructor, or trim and clone fail with
            // IllegalStateException. The copy keeps this container's class.
            return getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, EntityProperty> entityFields() {
        Map<String, EntityProperty> result = new LinkedHashMap<String, EntityProperty>();
        // Only the first entity's class is read; its fields are then used on every entity.
        collectFields(entities.get(0).getClass(), null, result);
        return result;
    }

    private void collectFields(Class<?> type, Field owner, Map<String, EntityProperty> result) {
        if (type == null || type == Object.class) {
            return;
        }
        // Superclass first, so inherited fields come first and win a name clash.
        collectFields(type.getSuperclass(), owner, result);
        for (Field field : type.getDeclaredFields()) {
            // Static, transient and synthetic fields are not columns.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Lets private fields be read and written.
            field.setAccessible(true);
            // Embedding goes one level deep: inside an embedded object, an annotated field is a
            // single column holding the object.
            if (owner == null && field.isAnnotationPresent(EmbeddableEntity.class)) {
                collectFields(field.getType(), field, result);
            } else if (!result.containsKey(field.getName())) {
                result.put(field.getName(), new EntityProperty(owner, field));
            }
        }
    }

    /** A field of the entities, possibly inside an embedded object. */
    private final class EntityProperty {
        private final Field owner;
        private final Field field;

        EntityProperty(Field owner, Field field) {
            this.owner = owner;
            this.field = field;
        }

        DataColumn column(String name) {
            Class<?> type = field.getType();
            // A long field gets a long list for callers that read longs; other primitives go into
            // an object list as wrappers.
            DataColumn column = new DataColumn(name, type == long.class ? new EntityLongData(this) : new EntityColumnData(this));
            // The one element of a new primitive array is the default value, whose class is the
            // wrapper: int gives Integer. Enum values are ordinals, hence Integer.
            column.setDataClass(type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type.isEnum() ? Integer.class : type);
            if (type.isEnum()) {
                column.setEnumClass(type);
            }
            return column;
        }

        private Object target(Object entity) throws IllegalAccessException {
            return owner == null ? entity : owner.get(entity);
        }

        Object get(Object entity) {
            try {
                Object target = target(entity);
                // A null embedded object reads as null, or -1 for an enum.
                Object value = target == null ? null : field.get(target);
                return field.getType().isEnum() ? Integer.valueOf(value == null ? -1 : ((Enum<?>) value).ordinal()) : value;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object entity, Object value) {
            try {
                if (field.getType().isEnum()) {
                    int ordinal = (Integer) value;
                    // A negative ordinal clears the field; an ordinal at or past the number of
                    // constants throws ArrayIndexOutOfBoundsException, and a null value fails on
                    // unboxing.
                    value = ordinal < 0 ? null : field.getType().getEnumConstants()[ordinal];
                }
                field.set(target(entity), value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The values of one entity field; setting a value writes it into the entity. */
    private final class EntityColumnData extends ArrayObjectList<Object> {
        private final EntityProperty field;

        EntityColumnData(EntityProperty field) {
            // The values are read once here; later changes to the entities do not show.
            super(entities.size());
            this.field = field;
            for (T entity : entities) {
                super.add(field.get(entity));
            }
        }

        @Override
        public Object set(int index, Object value) {
            // The entity is written first; if that throws, the list keeps its old value.
            field.set(entities.get(index), value);
            return super.set(index, value);
        }
    }

    /** The values of one long entity field, as the long list callers read; setting one writes the entity. */
    private final class EntityLongData extends ArrayLongList {
        private final EntityProperty field;

        EntityLongData(EntityProperty field) {
            super(entities.size());
            this.field = field;
            for (T entity : entities) {
                super.add((Long) field.get(entity));
            }
        }

        @Override
        public long set(int index, long value) {
            field.set(entities.get(index), value);
            return super.set(index, value);
        }
    }
}
