/*
 * Wraps a Hibernate Session for one entity class, with lookups by id, id list and property, plus
 * save, update, refresh and delete. Every method works through the session passed to the
 * constructor; no method here begins a transaction or flushes, so the caller does both. saveIfNew
 * and saveOrUpdate choose between save and update from the entity id, with 0 marking an unsaved
 * instance.
 */
package com.lorrivik.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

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

    public T findById(final Long id) {
        // load may return an uninitialized proxy without querying; a missing id then fails when
        // the proxy is first used, rather than giving null.
        return (T) session.load(entityClass, id);
    }

    // DISTINCT_ROOT_ENTITY removes duplicate root instances that appear
    // when a root instance is fetched multiple times by join fetching related associations.
    @SuppressWarnings("unchecked")
    public List<T> findAll() {
        return session.createCriteria(entityClass)
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                .list();
    }

    public List<T> findAllByIDs(final List<Long> ids) {
        // Returning early skips the query, so no IN clause is built from an empty list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return session.createCriteria(entityClass)
                .add(Restrictions.in("id", ids))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                .list();
    }

    /**
     * If ID = 0 then saves instance otherwise does nothing
     */
    public void saveIfNew(T instance) {
        // Negative ids are neither saved nor updated here, while saveOrUpdate would save them.
        if (instance.getId() == 0) {
            session.save(instance);
        }
    }

    /**
     * If ID > 0 then updates instance otherwise saves instance
     */
    public void saveOrUpdate(T instance) {
        // Any id above 0 is treated as persisted and updated; 0 and negative ids are saved as new.
        if (instance.getId() > 0) {
            session.update(instance);
        } else {
            session.save(instance);
        }
    }

    public void save(T persistentInstance) {
        session.save(persistentInstance);
    }

    public void update(T persistentInstance) {
        session.update(persistentInstance);
    }

    public void refresh(T persistentInstance) {
        session.refresh(persistentInstance);
    }

    public void remove(T persistentInstance) {
        session.delete(persistentInstance);
    }

    /**
     * ignoreCase makes "ABC" match "abc". uniqueResult gives null when nothing matches and throws
     * when more than one row does.
     */
    public Object findByProperty(final String propertyName, final Object propertyValue) {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue).ignoreCase());
        return criteria.uniqueResult();
    }

    /**
     * Each entry adds a case-sensitive equality restriction, and all are ANDed. An empty map adds
     * none, so uniqueResult throws if more than one row exists.
     */
    public Object findByProperties(Map<String, Object> properties) { //find return only 1 result
        Criteria criteria = session.createCriteria(entityClass);
        for (String propertyName : properties.keySet()) {
            Object propertyValue = properties.get(propertyName);
            criteria.add(Property.forName(propertyName).eq(propertyValue));
        }
        return criteria.uniqueResult();
    }

    public List<Object> findAllByProperty(String propertyName, Object propertyValue) {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue));
        return criteria.list();
    }

    /**
     * Runs the same query as findAllByProperty; only the declared return type differs, so callers
     * must cast the list.
     */
    public Object listByProperty(String propertyName, Object propertyValue) {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue));
        return criteria.list();
    }
}
