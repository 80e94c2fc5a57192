package com.lorrivik.model;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Base class of the persisted entities. Each subclass maps its own id; an id of 0 marks an entity
 * that is not saved yet (see GenericDao).
 */
public abstract class Entity {

    public abstract long getId();

    /**
     * True once the entity has a generated id, which is always positive.
     */
    public boolean isPersisted() {
        return getId() > 0;
    }

    /**
     * A new Date cut to whole seconds, so a stored date reads back equal to the one kept; null stays
     * null.
     */
    protected static Date cutDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.SECOND);
    }
}
