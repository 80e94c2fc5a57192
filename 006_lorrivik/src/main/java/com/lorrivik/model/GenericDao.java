/*
 * Wraps a Hibernate Session with basic persistence operations for one entity class, and treats an
 * id of zero or less as meaning not yet stored.
 */
package com.lorrivik.model;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Property;

@SuppressWarnings({"unchecked"})
public class GenericDao<T extends Entity> {

    private final Session session;
    private final Class<T> entityClass;

    public GenericDao(Session session, Class<T> entityClass) {
        if (session == null) {
            throw new NullPointerException("Session is null.");
        }
        if (entityClass == null) {
            throw new NullPointerException("Entity class is null.");
        }
        this.session = session;
        this.entityClass = entityClass;
    }

    // Uses load, so it may return an uninitialized proxy without querying; a missing row shows up
    // as an exception when the proxy is first used, not as null.
    public T findById(Long id) {
        return (T) session.load(entityClass, id);
    }

    public List<T> findAll() {
        // DISTINCT_ROOT_ENTITY drops the repeated root objects that eagerly joined collections
        // would otherwise put in the list.
        return session.createCriteria(entityClass).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
    }

    // Only an id of exactly zero is saved; a stored entity, and one with a negative id, are left
    // untouched.
    public void saveIfNew(T t) {
        if (t.getId() == 0) {
            session.save(t);
        }
    }

    public void saveOrUpdate(T t) {
        if (t.getId() > 0) {
            session.update(t);
        } else {
            session.save(t);
        }
    }

    public void save(T t) {
        session.save(t);
    }

    public void update(T t) {
        session.update(t);
    }

    public void remove(T t) {
        session.delete(t);
    }

    public Object findByProperty(String propertyName, Object propertyValue) {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue));
        // uniqueResult returns null when nothing matches and throws when more than one row
        // matches.
        return criteria.uniqueResult();
    }
}
