package com.lanteno.datacube.internal.impl.db;

import javax.sql.DataSource;

/**
 * Says which annotation entity classes the rows and the columns of a cube hold, and the database
 * their {@link com.lanteno.datacube.internal.impl.annotation.EntityField} fields are read from.
 * A null class keeps the class the cube was saved with; a null data source reads no database.
 */
public class DatabasePersistenceConfiguration {

    private final Class<?> rowAnnotationClass;
    private final Class<?> columnAnnotationClass;
    private final DataSource dataSource;

    /**
     * No argument is checked here; each may be null with the meaning the class comment gives.
     */
    public DatabasePersistenceConfiguration(Class<?> rowAnnotationClass, Class<?> columnAnnotationClass, DataSource dataSource) {
        this.rowAnnotationClass = rowAnnotationClass;
        this.columnAnnotationClass = columnAnnotationClass;
        this.dataSource = dataSource;
    }

    public Class<?> getRowAnnotationClass() {
        return rowAnnotationClass;
    }

    public Class<?> getColumnAnnotationClass() {
        return columnAnnotationClass;
    }

    /**
     * Null when no database is to be read, so callers check before opening connections.
     */
    public DataSource getDataSource() {
        return dataSource;
    }
}
