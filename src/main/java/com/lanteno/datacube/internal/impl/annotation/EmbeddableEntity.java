package com.lanteno.datacube.internal.impl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field holding an object whose {@link EmbeddableEntityField} fields come from another
 * table, joined on idColumn of that table = primaryIdColumn of the owning entity's table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EmbeddableEntity {

    /**
     * Table holding the embedded object's fields.
     */
    String table();

    /**
     * Column of that table matched against primaryIdColumn.
     */
    String idColumn();

    /**
     * Column of the owning entity's table that idColumn must equal.
     */
    String primaryIdColumn();
}
