package com.lanteno.datacube.internal.impl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of an {@link AnnotationEntity} to a database column. Fields with id = true link
 * the entity to the table's row; the one with primary = true is the entity's primary id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EntityField {

    String table();

    String tableAlias() default "";

    String column();

    /**
     * CombineColumn marks one id field per table it reads, COMBINED_DATA and CONDITION.
     */
    boolean id() default false;

    /**
     * In CombineColumn the primary field is also marked id = true.
     */
    boolean primary() default false;
}
