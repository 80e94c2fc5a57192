package com.lanteno.common.utils.columnset;

import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.primitives.list.BooleanList;
import org.joda.primitives.list.DoubleList;
import org.joda.primitives.list.FloatList;
import org.joda.primitives.list.IntList;
import org.joda.primitives.list.LongList;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * A named column of values. The description is the column's label kind (the name when none is
 * given); attributes carry extra per-column facts such as a lane id. D is the type of the list of values.
 */
public class DataColumn<D extends PrimitiveList> implements Cloneable {

    /**
     * Maps each primitive list type to the class of its values; getDataClass checks these before
     * any class set.
     */
    private static final Class[][] LIST_TYPES = {{FloatList.class, Float.class}, {DoubleList.class, Double.class},
            {IntList.class, Integer.class}, {LongList.class, Long.class}, {BooleanList.class, Boolean.class}};

    private String name;
    private String description;
    private D data;
    private SortedMap<String, Object> attributes = new TreeMap<String, Object>();
    private Class dataClass;
    private Class enumClass;

    public DataColumn(String name) {
        // The name is also the description. The data stays null until setData, and size() and
        // getDataClass() need it.
        this(name, name, null);
    }

    public DataColumn(String name, D data) {
        this(name, name, data);
    }

    public DataColumn(String name, String description, D data) {
        this.name = name;
        this.description = description;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public int size() {
        return getData().size();
    }

    /**
     * The class of the values: the type of the list (Float for a float list, so values set in place
     * of the coded ones tell their own), else the one set, else the class of the first value that
     * is not null (Object when there is none).
     */
    public Class getDataClass() {
        PrimitiveList values = getData();
        // The list type wins over setDataClass, so a float list always reports Float.
        for (Class[] type : LIST_TYPES) {
            if (type[0].isInstance(values)) {
                return type[1];
            }
        }
        if (dataClass != null) {
            return dataClass;
        }
        // May scan the whole list when the leading values are null.
        for (Object value : values) {
            if (value != null) {
                return value.getClass();
            }
        }
        return Object.class;
    }

    public void setDataClass(Class dataClass) {
        this.dataClass = dataClass;
    }

    /** The enum whose constants the values stand for (as ordinals or names), or null. */
    public Class getEnumClass() {
        return enumClass;
    }

    public void setEnumClass(Class enumClass) {
        this.enumClass = enumClass;
    }

    public SortedMap<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * A copy with its own list of the values and its own attributes, so that changing it leaves
     * this column as it is.
     */
    @Override
    public DataColumn clone() {
        // The copy's list is an object list whatever the original type, so the class is copied
        // below; for a grouped column this copies the current alternative only.
        DataColumn copy = new DataColumn(getName(), getDescription(), new ArrayObjectList(getData()));
        // The map is new, but its values are the same objects.
        copy.attributes.putAll(getAttributes());
        copy.dataClass = getDataClass();
        copy.enumClass = getEnumClass();
        return copy;
    }

    @Override
    public String toString() {
        return getName();
    }
}
