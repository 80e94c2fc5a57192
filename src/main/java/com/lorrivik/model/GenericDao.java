/*
 * Hibernate data access for one entity class, using the session and class given at construction.
 * Lookups build Criteria queries against that class. Saving uses the entity id to tell new rows
 * from stored ones.
 */
package com.lorrivik.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

public class GenericDao<T extends Entity> {

    private final Session session;
    private final Class<T> entityClass;

    public GenericDao(Session session, final Class<T> entityClass) {
        if (session == null) { throw new NullPointerException("Session is null."); }

        if (entityClass == null) { throw new NullPointerException("Entity class is null."); }

        this.session = session;
        this.entityClass = entityClass;
    }

    public T findById(Long id) {
        // load returns a proxy without checking the database, so a missing id surfaces as an
        // exception on first use rather than as null.
        return session.load(entityClass, id);
    }

    public List<T> findAll() {
        // DISTINCT_ROOT_ENTITY drops the duplicate roots that joined collections would repeat in
        // the result.
        return session.createCriteria(entityClass)
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                .list();
    }

    public List<T> findAllByIDs(List<Long> ids) {
        // Returns a new empty list instead of running a query with an empty IN list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return session.createCriteria(entityClass)
                .add(Restrictions.in("id", ids))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                .list();
    }

    public void saveIfNew(T entity) {
        // Only id 0 counts as new; any other id leaves the entity untouched.
        if (entity.getId() == 0) {
            session.save(entity);
        }
    }

    public void saveOrUpdate(T entity) {
        // Positive ids are updated, while 0 and negative ids are inserted.
        if (entity.getId() > 0) {
            session.update(entity);
        } else {
            session.save(entity);
        }
    }

    public void save(T entity) {
        session.save(entity);
    }

    public void update(T entity) {
        session.update(entity);
    }

    public void refresh(T entity) {
        session.refresh(entity);
    }

    public void remove(T entity) {
        session.delete(entity);
    }

    /**
     * Matches case-insensitively. uniqueResult returns null when nothing matches and throws when
     * more than one row does.
     */
    public synchronized Object findByProperty(String propertyName, Object propertyValue)
    {
        if (StringUtils.isEmpty(propertyName))
            throw new RuntimeException("Property name is empty or null");

        if (propertyValue == null)
            throw new RuntimeException("Property value is null");


        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue).ignoreCase());
        return criteria.uniqueResult();
    }

    public boolean containsEntityByProperty(String propertyName, Object propertyValue)
    {
        Object entity = findByProperty(propertyName, propertyValue);
        return entity != null;
    }

    /**
     * Adds one case-sensitive equality per entry, and all of them must hold. An empty map leaves
     * the query unrestricted.
     */
    public Object findByProperties(Map<String, Object> properties)
    {
        Criteria criteria = session.createCriteria(entityClass);

        for (String propertyName : properties.keySet()) {
            Object propertyValue = properties.get(propertyName);
            criteria.add(Property.forName(propertyName).eq(propertyValue));
        }
        return criteria.uniqueResult();
    }


    public List<Object> findAllByProperty(String propertyName, Object propertyValue)
    {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue));

        return criteria.list();
    }

    /**
     * Runs the same query as findAllByProperty but returns the list typed as Object.
     */
    public Object listByProperty(String propertyName, Object propertyValue)
    {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(propertyName).eq(propertyValue));

        return criteria.list();
    }
}
