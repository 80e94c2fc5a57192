package com.lanteno.datacube.internal.impl;

import org.joda.primitives.list.PrimitiveList;

/**
 * Names an annotation column to write out, with the transformer its values pass through (none:
 * written as they are).
 */
public class AnnotationWrapper {

    private final String name;
    private final AnnotationTransformer transformer;

    public AnnotationWrapper(String name) {
        // With no transformer, the values are written unchanged.
        this(name, null);
    }

    public AnnotationWrapper(String name, AnnotationTransformer transformer) {
        this.name = name;
        this.transformer = transformer;
    }

    public String getName() {
        return name;
    }

    public PrimitiveList transform(PrimitiveList data) {
        // Without a transformer the same list comes back, not a copy.
        return transformer == null ? data : transformer.transform(data);
    }
}
