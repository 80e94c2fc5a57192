/*
 * Writes a data cube to one binary file in a folder and rebuilds it from that file in the layout
 * documented on the class. persist and read walk the same sequence: magic number, rows container,
 * columns container, sheets, attributes, then the two line data types, so a change on one side
 * must be mirrored on the other. Containers, matrices, lists, maps and entity objects each have a
 * write and read pair built on writeValue and readValue, whose one-byte tags decide how each value
 * is encoded. Entity objects are stored field by field through reflection, and the static helpers
 * fields, newInstance and setField are shared with the database subclass.
 */
package com.lanteno.datacube.internal.impl;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.DataCubePersister;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * Saves a data cube into a folder and reads it back. The folder holds one file, {@value #DATA_FILE},
 * written with {@link DataOutputStream} (big-endian):
 * <pre>
 * int 0x44434231 ("DCB1")
 * container  rows info, then columns info:
 *            string container class; list ids; int n, n objects (the entities);
 *            int m, m added columns: string name, value description, map attributes, list data
 * int k, k sheets: string name, matrix
 * map        the cube's attributes
 * value      rows data type, then columns data type
 * matrix:    string value type (float, double, int, boolean, java.lang.String); int rows; int columns;
 *            the values row by row (floats, doubles, ints, booleans; strings as values)
 * list:      string list class; int n; n values
 * map:       int n; n pairs of string key and value
 * object:    string class; int n; n pairs of string field name and value (every field that is not
 *            static or transient, superclass fields first)
 * value:     one tag byte, then N null | Z boolean | I int | J long | F float | D double | S string
 *            | E string enum class, string constant | X int length, Java-serialized bytes (other
 *            Serializable values) | O object
 * string:    int length (-1 for null), UTF-8 bytes
 * </pre>
 * The added columns are the container's columns that are not fields of its entities.
 */
public class LocalDataCubePersister implements DataCubePersister {

    /**
     * Name of the file inside the folder; a folder without a regular file of this name counts as
     * holding no cube.
     */
    public static final String DATA_FILE = "datacube.bin";
    /**
     * Written first and checked first on reading, so a file of another kind is rejected before any
     * parsing.
     */
    private static final int MAGIC = 0x44434231;

    private final File targetFolder;

    /**
     * The folder need not exist yet; persist creates it.
     */
    public LocalDataCubePersister(File targetFolder) {
        this.targetFolder = targetFolder;
    }

    @Override
    public void persist(DataCube dataCube) {
        // Creates the folder and any missing parents; if it still does not exist, opening the
        // stream below throws, and the error surfaces as IllegalStateException.
        targetFolder.mkdirs();
        File file = new File(targetFolder, DATA_FILE);
        // try-with-resources closes the stream, which flushes the buffer, before the method
        // returns.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(MAGIC);
            writeContainer(out, dataCube.getRowsInfo());
            writeContainer(out, dataCube.getColumnsInfo());
            Map<String, Matrix> sheets = dataCube.getRawSheets();
            // The sheet count comes before the entries so read knows how many name and matrix
            // pairs to consume.
            out.writeInt(sheets.size());
            for (Map.Entry<String, Matrix> sheet : sheets.entrySet()) {
                writeString(out, sheet.getKey());
                writeMatrix(out, sheet.getValue());
            }
            // These last three items must stay in the order read consumes them.
            writeMap(out, dataCube.getAttributes());
            writeValue(out, dataCube.getRowsDataType());
            writeValue(out, dataCube.getColumnsDataType());
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Can't save the data cube to " + file, e);
        }
    }

    /** The cube as saved, or null when the folder holds none. */
    @Override
    public DataCube readAll() {
        // With no class override, entities come back as the classes they were saved with.
        return read(null, null);
    }

    /**
     * Reads the cube, making its row and column entities of the given classes (null: the classes
     * they were saved with); saved field values go to the fields of the same name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected DataCube read(Class<?> rowClass, Class<?> columnClass) {
        File file = new File(targetFolder, DATA_FILE);
        // A missing file, or a directory of that name, means no cube rather than an error.
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a data cube file");
            }
            // The rows container is read first because persist wrote it first; the stream has no
            // markers between sections.
            DataContainer rowsInfo = readContainer(in, rowClass);
            DataCube dataCube = new DataCube(rowsInfo, readContainer(in, columnClass));
            // The count is read once to seed the loop, which then counts down; zero sheets skips
            // the loop.
            for (int i = in.readInt(); i > 0; i--) {
                dataCube.addSheet(readString(in), readMatrix(in));
            }
            // Saved attributes are added to whatever the new DataCube already holds, and a saved
            // key overwrites an existing one.
            dataCube.getAttributes().putAll((Map) readMap(in));
            // A stored null (tag N) casts to null and sets the data type to null.
            dataCube.setRowsDataType((LineDataType) readValue(in));
            dataCube.setColumnsDataType((LineDataType) readValue(in));
            return dataCube;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read the data cube from " + file, e);
        }
    }

    /** The fields of the class and its superclasses (superclass first) that are not static or transient. */
    static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        // Walks up to, but not including, Object; a null type gives an empty list.
        for (; type != null && type != Object.class; type = type.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : type.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped as well.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
                    // Access is switched on here, so callers can read and set private fields
                    // without further setup.
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            // Each class's own fields go in front as a block, so for C extends B extends A the
            // result is A's fields, then B's, then C's.
            result.addAll(0, own);
        }
        return result;
    }

    static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        // Needs a no-argument constructor, which may be private; a class without one throws
        // NoSuchMethodException.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private void writeContainer(DataOutputStream out, DataContainer<?> container) throws IOException, IllegalAccessException {
        // The container's class name is stored so read can instantiate the same container type.
        writeString(out, container.getClass().getName());
        writeList(out, container.getIdColumn());
        List<? extends AnnotationEntity> entities = container.getEntities();
        out.writeInt(entities.size());
        // Holds the names counted as entity fields, including the fields of embedded objects;
        // columns with any of these names are left out of the added columns.
        Set<String> fieldColumns = new HashSet<String>();
        for (AnnotationEntity entity : entities) {
            writeObject(out, entity);
        }
        if (!entities.isEmpty()) {
            // Only the first entity's class is inspected, so every entity is taken to share its
            // fields; an empty container writes every column as added.
            for (Field field : fields(entities.get(0).getClass())) {
                if (field.isAnnotationPresent(EmbeddableEntity.class)) {
                    for (Field embedded : fields(field.getType())) {
                        fieldColumns.add(embedded.getName());
                    }
                }
                fieldColumns.add(field.getName());
            }
        }
        List<DataColumn> added = new ArrayList<DataColumn>();
        for (DataColumn column : container.getDataColumns()) {
            // For example, entities with fields id and name, in a container that also has a column
            // score, write only score as an added column.
            if (!fieldColumns.contains(column.getName())) {
                added.add(column);
            }
        }
        out.writeInt(added.size());
        for (DataColumn column : added) {
            writeString(out, column.getName());
            writeValue(out, column.getDescription());
            writeMap(out, column.getAttributes());
            writeList(out, column.getData());
        }
    }

    @SuppressWarnings("unchecked")
    private DataContainer readContainer(DataInputStream in, Class<?> entityClass) throws IOException, ReflectiveOperationException {
        // The container class must have a no-argument constructor; the saved id list is read
        // before the entities because persist wrote it first.
        DataContainer container = (DataContainer) newInstance(Class.forName(readString(in)));
        PrimitiveList ids = readList(in);
        for (int i = in.readInt(); i > 0; i--) {
            container.addEntity((AnnotationEntity) readObject(in, entityClass));
        }
        container.setIdColumn(ids);
        for (int i = in.readInt(); i > 0; i--) {
            String name = readString(in);
            // The description was written through writeValue, so it comes back as a String or
            // null.
            String description = (String) readValue(in);
            Map<String, Object> attributes = readMap(in);
            // The data list comes last, matching the order of name, description, attributes and
            // data used when writing.
            DataColumn column = new DataColumn(name, description, readList(in));
            for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
                column.setAttribute(attribute.getKey(), attribute.getValue());
            }
            container.addColumn(column);
        }
        return container;
    }

    private void writeMatrix(DataOutputStream out, Matrix<?> matrix) throws IOException {
        // The primitive type decides the encoding; any type other than float, double, int or
        // boolean goes cell by cell through writeValue.
        Class<?> type = matrix.getPrimitiveType();
        writeString(out, type.getName());
        // The matrix is handled as an array of row arrays, so the row count is the outer length.
        Object[] values = (Object[]) matrix.getPrimitiveMatrix();
        out.writeInt(values.length);
        out.writeInt(matrix.getColumnCount());
        for (Object row : values) {
            // Each row is written for exactly getColumnCount entries, and readMatrix reads the
            // same count back.
            for (int j = 0; j < matrix.getColumnCount(); j++) {
                if (type == float.class) {
                    out.writeFloat(((float[]) row)[j]);
                } else if (type == double.class) {
                    out.writeDouble(((double[]) row)[j]);
                } else if (type == int.class) {
                    out.writeInt(((int[]) row)[j]);
                } else if (type == boolean.class) {
                    out.writeBoolean(((boolean[]) row)[j]);
                } else {
                    writeValue(out, Array.get(row, j));
                }
            }
        }
    }

    private Matrix<?> readMatrix(DataInputStream in) throws IOException, ReflectiveOperationException {
        String typeName = readString(in);
        int rows = in.readInt();
        int columns = in.readInt();
        // Names match Class.getName of the primitive classes that writeMatrix stored; any other
        // name, java.lang.String included, is read as a string matrix.
        if (typeName.equals("float")) {
            float[][] values = new float[rows][columns];
            for (float[] row : values) {
                for (int j = 0; j < columns; j++) {
                    row[j] = in.readFloat();
                }
            }
            return Matrix.factory(values);
        } else if (typeName.equals("double")) {
            double[][] values = new double[rows][columns];
            for (double[] row : values) {
                for (int j = 0; j < columns; j++) {
                    row[j] = in.readDouble();
                }
            }
            return Matrix.factory(values);
        } else if (typeName.equals("int")) {
            int[][] values = new int[rows][columns];
            for (int[] row : values) {
                for (int j = 0; j < columns; j++) {
                    row[j] = in.readInt();
                }
            }
            return Matrix.factory(values);
        } else if (typeName.equals("boolean")) {
            boolean[][] values = new boolean[rows][columns];
            for (boolean[] row : values) {
                for (int j = 0; j < columns; j++) {
                    row[j] = in.readBoolean();
                }
            }
            return Matrix.factory(values);
        }
        // Fallback for every non-primitive type: each cell is read with readValue and cast to
        // String.
        String[][] values = new String[rows][columns];
        for (String[] row : values) {
            for (int j = 0; j < columns; j++) {
                row[j] = (String) readValue(in);
            }
        }
        return Matrix.factory(values);
    }

    private void writeList(DataOutputStream out, PrimitiveList<?> list) throws IOException {
        // The list's class name is kept so read can rebuild the same PrimitiveList type.
        writeString(out, list.getClass().getName());
        out.writeInt(list.size());
        for (Object value : list) {
            writeValue(out, value);
        }
    }

    /** A list of the saved class (a plain object list where that class can't be made). */
    @SuppressWarnings("unchecked")
    private PrimitiveList readList(DataInputStream in) throws IOException, ReflectiveOperationException {
        PrimitiveList list;
        try {
            // Needs a public no-argument constructor; if the class is missing or can't be made,
            // the values go into an ArrayObjectList instead.
            list = (PrimitiveList) Class.forName(readString(in)).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            list = new ArrayObjectList();
        }
        for (int i = in.readInt(); i > 0; i--) {
            // Each value is added as the boxed object that readValue returns.
            list.add(readValue(in));
        }
        return list;
    }

    private void writeMap(DataOutputStream out, Map<String, ?> map) throws IOException {
        out.writeInt(map.size());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            writeString(out, entry.getKey());
            writeValue(out, entry.getValue());
        }
    }

    private Map<String, Object> readMap(DataInputStream in) throws IOException, ReflectiveOperationException {
        // LinkedHashMap keeps the saved key order; a repeated key keeps its last value.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = in.readInt(); i > 0; i--) {
            map.put(readString(in), readValue(in));
        }
        return map;
    }

    private void writeObject(DataOutputStream out, Object object) throws IOException {
        // Both sides list fields with fields(), so names, not positions, tie each written value to
        // the field it is read into.
        writeString(out, object.getClass().getName());
        List<Field> fields = fields(object.getClass());
        out.writeInt(fields.size());
        try {
            for (Field field : fields) {
                writeString(out, field.getName());
                writeValue(out, field.get(object));
            }
        } catch (IllegalAccessException e) {
            // Access failures are wrapped so the method throws only IOException.
            throw new IOException(e);
        }
    }

    /** An object of the given class (null: the saved class) holding the saved values of its fields. */
    private Object readObject(DataInputStream in, Class<?> type) throws IOException, ReflectiveOperationException {
        // The saved class name is always consumed, even when type overrides it, to keep the stream
        // in step.
        String savedClass = readString(in);
        Object object = newInstance(type != null ? type : Class.forName(savedClass));
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (Field field : fields(object.getClass())) {
            fields.put(field.getName(), field);
        }
        for (int i = in.readInt(); i > 0; i--) {
            // A saved field that the target class lacks is read and dropped; target fields with no
            // saved value keep their constructor values.
            Field field = fields.get(readString(in));
            Object value = readValue(in);
            if (field != null) {
                setField(field, object, value);
            }
        }
        return object;
    }

    /** Sets the field to the value in the field's type; a null value leaves a primitive field as it is. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void setField(Field field, Object target, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        // A null leaves a primitive field untouched, because Field.set rejects null for a
        // primitive type.
        if (value == null) {
            if (!type.isPrimitive()) {
                field.set(target, null);
            }
            return;
        }
        if (type.isEnum() && !type.isInstance(value)) {
            // An enum field accepts a number as an ordinal and anything else by name; for example,
            // 2 picks the third constant and "RED" picks the constant named RED.
            value = value instanceof Number ? type.getEnumConstants()[((Number) value).intValue()] : Enum.valueOf((Class) type, value.toString());
        } else if (value instanceof Number && !type.isInstance(value)) {
            // Numbers are converted to the field's type; for example, Integer 5 becomes 5L in a
            // long field and true in a boolean field, while an unlisted type receives the number
            // as it is.
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                value = number.intValue();
            } else if (type == long.class || type == Long.class) {
                value = number.longValue();
            } else if (type == float.class || type == Float.class) {
                value = number.floatValue();
            } else if (type == double.class || type == Double.class) {
                value = number.doubleValue();
            } else if (type == boolean.class || type == Boolean.class) {
                value = number.intValue() != 0;
            } else if (type == String.class) {
                value = number.toString();
            }
        } else if (type == String.class && !(value instanceof String)) {
            // Any other non-string value going into a String field is stored as its toString.
            value = value.toString();
        }
        field.set(target, value);
    }

    private void writeValue(DataOutputStream out, Object value) throws IOException {
        // The first matching branch wins, so the boxed types and enums are tested before
        // Serializable; Short and Byte have no tag of their own and are written with tag X.
        if (value == null) {
            out.writeByte('N');
        } else if (value instanceof Boolean) {
            out.writeByte('Z');
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Integer) {
            out.writeByte('I');
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte('J');
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte('F');
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte('D');
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            out.writeByte('S');
            writeString(out, (String) value);
        } else if (value instanceof Enum) {
            out.writeByte('E');
            writeString(out, ((Enum<?>) value).getDeclaringClass().getName());
            writeString(out, ((Enum<?>) value).name());
        } else if (value instanceof Serializable) {
            // The value is serialized into memory first so its byte length can be written ahead of
            // the bytes.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
                objects.writeObject(value);
            }
            out.writeByte('X');
            out.writeInt(bytes.size());
            bytes.writeTo(out);
        } else {
            // Values that are not Serializable are stored field by field, which means their class
            // needs a no-argument constructor when read back.
            out.writeByte('O');
            writeObject(out, value);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readValue(DataInputStream in) throws IOException, ReflectiveOperationException {
        // Each tag mirrors a branch of writeValue, and read order must follow write order exactly.
        byte tag = in.readByte();
        switch (tag) {
            case 'N':
                return null;
            case 'Z':
                return in.readBoolean();
            case 'I':
                return in.readInt();
            case 'J':
                return in.readLong();
            case 'F':
                return in.readFloat();
            case 'D':
                return in.readDouble();
            case 'S':
                return readString(in);
            case 'E':
                // The enum class comes before the constant name, as writeValue wrote them; Java
                // evaluates the two readString arguments from left to right.
                return Enum.valueOf((Class) Class.forName(readString(in)), readString(in));
            case 'X':
                // The length prefix lets the serialized bytes be read back as a separate stream.
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                    return objects.readObject();
                }
            case 'O':
                // Nested objects are rebuilt as the class they were saved with.
                return readObject(in, null);
            default:
                // An unknown tag means the stream is out of step with the layout or was not
                // written by this class.
                throw new IOException("Unknown value tag " + tag);
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            // Length -1 marks null, a value that a real byte length can never have.
            out.writeInt(-1);
            return;
        }
        // The length counts UTF-8 bytes, not chars; for example, "é" is written with length 2.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative length reads back as null.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // readFully waits until every byte has arrived and throws EOFException on a truncated
        // file.
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
