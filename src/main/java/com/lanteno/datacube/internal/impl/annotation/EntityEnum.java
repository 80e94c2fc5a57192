package com.lanteno.datacube.internal.impl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an enum field of an entity: stored by ordinal, or by name when ordinal = false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EntityEnum {

    /**
     * Ordinal storage changes meaning if constants are reordered; name storage if they are
     * renamed.
     */
    boolean ordinal() default true;
}
