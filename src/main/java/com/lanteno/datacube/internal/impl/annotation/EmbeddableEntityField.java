package com.lanteno.datacube.internal.impl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of an embedded object (see {@link EmbeddableEntity}) to a column of its table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EmbeddableEntityField {

    /**
     * Column of the table named in the enclosing EmbeddableEntity, not the owner's table.
     */
    String column();
}
