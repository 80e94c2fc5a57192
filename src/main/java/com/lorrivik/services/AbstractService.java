/*
 * Base for services that read and write Hibernate entities through sessions taken from the
 * SessionProvider given at construction. Helpers without a Session parameter open their own
 * session and close it in a finally block, so the entities they return are detached. The overloads
 * that take a Session leave opening and closing it to the caller. wrapWithTransaction runs a
 * DatabaseOperation inside one transaction on a fresh session, and QueryCustomizer lets callers
 * bind named-query parameters before execution.
 */
package com.lorrivik.services;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public abstract class AbstractService {

	private final SessionProvider sessionProvider;

	protected AbstractService(SessionProvider sessionProvider) {
		this.sessionProvider = sessionProvider;
	}

	protected SessionProvider getSessionProvider() {
		return sessionProvider;
	}

	protected Session openSession() {
		return sessionProvider.openSession();
	}

	protected <T extends Entity> List<T> selectAllEntities(Class<T> entityClass) {
		final Session session = openSession();
		try {
			// Delegates to the session overload; the finally block closes the session even when
			// findAll throws.
			return selectAllEntities(entityClass, session);
		} finally {
			session.close();
		}
	}

	protected <T extends Entity> List<T> selectAllEntities(Class<T> entityClass, Session session) {
		GenericDao<T> genericDao = new GenericDao<>(session, entityClass);
		return genericDao.findAll();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Entity> T selectObject(String queryName, QueryCustomizer customizer) {
		Session session = openSession();
		try {
			Query query = session.getNamedQuery(queryName);
			if (customizer != null) {
				customizer.setParameters(query);
			}

			// uniqueResult gives null when no row matches and throws when more than one does; the
			// cast is unchecked, so a wrong T only fails later at the caller's assignment.
			return (T) query.uniqueResult();
		} finally {
			session.close();
		}
	}

	protected <T extends Entity> List<T> selectList(String queryName) {
		return selectList(queryName, null);
	}

	protected <T extends Entity> List<T> selectList(String queryName, QueryCustomizer customizer) {
		Session session = openSession();
		try {
			return selectList(queryName, customizer, session);
		} finally {
			// Clearing before closing detaches every entity loaded during the query.
			session.clear();
			session.close();
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends Entity> List<T> selectList(String queryName, QueryCustomizer customizer, Session session) {
		Query query = session.getNamedQuery(queryName);
		if (customizer != null) {
			customizer.setParameters(query);
		}
		// DISTINCT_ROOT_ENTITY collapses duplicate root rows produced by joins: one entity joined
		// to three children comes back once, not three times.
		return (List<T>) query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	protected void wrapWithTransaction(DatabaseOperation operation) {
		Session session = openSession();
		Transaction transaction = session.beginTransaction();
		try {
			operation.run(session);
			transaction.commit();
			session.flush();
		} catch(RuntimeException e) {
			transaction.rollback();
			throw e;
		} finally {
			session.clear();
			session.close();
		}
	}

	protected static interface DatabaseOperation {
		void run(Session session);
	}

	protected static interface QueryCustomizer {
		void setParameters(Query query);
	}
}
