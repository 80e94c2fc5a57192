package com.lanteno.datacube.internal.impl.transform;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

import org.joda.primitives.list.PrimitiveList;

/**
 * Decides which sheet columns of a data cube become table columns.
 */
public interface DataColumnFilter {

    /**
     * True to keep the column: its values, the name of its sheet and the entity of the cube column.
     */
    boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity);
}
