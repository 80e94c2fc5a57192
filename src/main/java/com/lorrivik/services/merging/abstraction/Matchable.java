/*
 * Contract for deciding whether two annotation entities pair up, and whether entities count as
 * significant.
 */
package com.lorrivik.services.merging.abstraction;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface Matchable<E extends AnnotationEntity> {

    boolean isMatched(E first, E second);

    boolean isSignificant(E first, E second);

    boolean isSignificant(E annotationEntity);
}
