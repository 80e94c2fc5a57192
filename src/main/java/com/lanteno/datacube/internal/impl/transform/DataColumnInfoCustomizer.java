package com.lanteno.datacube.internal.impl.transform;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Gives the name, description and attributes of the table column made from one cube column of
 * one sheet.
 */
public interface DataColumnInfoCustomizer<E extends AnnotationEntity> {

    /**
     * Receives the cube column's entity and the sheet's name; the returned info describes the
     * table column made from that pair.
     */
    DataColumnInfo generateColumnName(E annotationEntity, String matrixName);

    /**
     * The name, description and attributes of a table column.
     */
    class DataColumnInfo {

        private final String name;
        private final String description;
        /**
         * A TreeMap, so attributes come back sorted by key.
         */
        private final SortedMap<String, Object> attributes = new TreeMap<String, Object>();

        public DataColumnInfo(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the live map, not a copy; attributes added through it are kept.
         */
        public SortedMap<String, Object> getAttributes() {
            return attributes;
        }
    }
}
