package com.lanteno.common.utils.columnset;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

/**
 * A container whose lines are identified by their entities: adding or replacing an entity sets
 * the line's id to the entity's primary id.
 */
public class IdentityDataContainer<T extends AnnotationEntity> extends DataContainer<T> {

    @Override
    public void addEntity(T entity) {
        super.addEntity(entity);
        // The id goes in right after the entity, so ids and entities keep the same indexes.
        idColumn.add(entity.getPrimaryId());
    }

    @Override
    public void setEntityAt(T entity, int index) {
        super.setEntityAt(entity, index);
        // The line keeps its position; only its entity and id change.
        idColumn.set(index, entity.getPrimaryId());
    }
}
