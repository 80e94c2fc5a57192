/*
 * Contract pairing a column name with a value read from an entity.
 */
package com.lorrivik.services.annotation;

public interface AnnotationProducer<E> {
    String getName();
    Object getValue(E entity);
}
