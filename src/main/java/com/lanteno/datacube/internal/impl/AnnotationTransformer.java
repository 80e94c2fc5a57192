package com.lanteno.datacube.internal.impl;

import org.joda.primitives.list.PrimitiveList;

/**
 * Turns the values of an annotation column into the values written out for it.
 */
public interface AnnotationTransformer {

    /**
     * Gets a column's values and returns the values to write instead.
     */
    PrimitiveList transform(PrimitiveList data);
}
