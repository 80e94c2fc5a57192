package com.lorrivik.model;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.Hibernate;

/**
 * Base class of the persisted entities. Each subclass maps its own id; an id of 0 marks an entity
 * that is not saved yet (see GenericDao).
 */
public abstract class Entity {

    /**
     * Must stay 0 until the entity is saved; isPersisted, equals and hashCode rely on it.
     */
    public abstract long getId();

    /**
     * True once the entity has a generated id, which is always positive.
     */
    public boolean isPersisted() {
        return getId() > 0;
    }

    /**
     * Saved entities are equal when they are of one class and have one id, whichever session loaded
     * them; an unsaved entity equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass looks past lazy proxies, so a proxy and its loaded entity compare by
        // their real class.
        if (!(o instanceof Entity) || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }
        return isPersisted() && getId() == ((Entity) o).getId();
    }

    @Override
    public int hashCode() {
        // The hash changes when the entity gets its id, so an unsaved entity kept in a hash set is
        // lost there once saved.
        return isPersisted() ? Long.hashCode(getId()) : System.identityHashCode(this);
    }

    /**
     * A new Date cut to whole seconds, so a stored date reads back equal to the one kept; null stays
     * null.
     */
    protected static Date cutDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.SECOND);
    }
}
