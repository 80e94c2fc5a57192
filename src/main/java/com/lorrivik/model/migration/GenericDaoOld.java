/*
 * Wraps a Hibernate session for one entity class with basic find, save, update and delete calls;
 * both are fixed at construction and must not be null.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.Entity;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Property;

public class GenericDaoOld<T extends Entity> {

    private final Session session;
    private final Class<T> entityClass;

    public GenericDaoOld(Session daoSession, Class<T> daoEntityClass) {
		if (daoSession == null)
			throw new NullPointerException("Session is null.");
		if (daoEntityClass == null)
			throw new NullPointerException("Entity class is null.");
        this.session = daoSession;
        this.entityClass = daoEntityClass;
    }

	@SuppressWarnings("unchecked")
	public T findById(Long id) {
		// load returns a proxy without a query; a missing row surfaces as an exception only when
		// the proxy is first used.
		return session.load(entityClass, id);
    }

    public List<T> findAll() {
        return (List<T>) session.createCriteria(entityClass)
            .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

    /**
     * An id of 0, the default for an unsaved entity, is treated as new; any other id is left
     * untouched.
     */
    public void saveIfNew(T entity) {
		if (entity.getId() == 0)
			session.save(entity);
	}

	public void saveOrUpdate(T entity) {
		if (entity.getId() > 0)
			session.update(entity);
			else
			session.save(entity);
	}

    public void save(T entity) {
		session.save(entity);
    }

    public void update(T entity) {
        session.update(entity);
    }

    public void remove(T entity) {
        session.delete(entity);
    }


    public Object findByProperty(String name, Object value) {
        Criteria criteria = session.createCriteria(entityClass);
        criteria.add(Property.forName(name).eq(value));
        // Throws if more than one row matches, and returns null when none do.
        return criteria.uniqueResult();
    }

}
