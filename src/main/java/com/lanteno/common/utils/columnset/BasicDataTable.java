package com.lanteno.common.utils.columnset;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

/**
 * A plain table of named columns, without entities.
 */
public class BasicDataTable extends DataContainer<AnnotationEntity> {
}
