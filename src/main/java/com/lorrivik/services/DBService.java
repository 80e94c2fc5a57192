/*
 * Query and transaction helpers that get sessions from the ServiceFactory singleton instead of an
 * injected provider. Read helpers open their own session and close it before returning.
 * wrapWithTransaction runs a callback in one transaction; the two-argument form takes ownership of
 * the given session and closes it in every case. The callback may throw IOException, and any
 * exception, checked or not, causes a rollback and is rethrown wrapped in RuntimeException.
 */
package com.lorrivik.services;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;

import java.io.IOException;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DBService {

	public DBService() {

	}

	public Session openSession() {
		return ServiceFactory.getInstance().openSession();
	}

	public <T extends Entity> List<T> selectAllEntities(Class<T> entityClass) {
		Session session = openSession();
		try {
			GenericDao<T> genericDao = new GenericDao<>(session, entityClass);
			return genericDao.findAll();
		} finally {
			session.close();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> T selectObject(String queryName, QueryCustomizer customizer) {
		Session session = openSession();
		try {
			Query query = session.getNamedQuery(queryName);
			if (customizer != null) {
				customizer.setParameters(query);
			}

			return (T) query.uniqueResult();
		} finally {
			session.close();
		}
	}

	public <T extends Entity> List<T> selectList(String queryName) {
		return selectList(queryName, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> List<T> selectList(String queryName, QueryCustomizer customizer) {
		Session session = openSession();
		try {
			Query query = session.getNamedQuery(queryName);
			if (customizer != null) {
				customizer.setParameters(query);
			}
			// DISTINCT_ROOT_ENTITY drops duplicate root entities that joins would repeat.
			return (List<T>) query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
					.list();

		} finally {
			session.close();
		}
	}

	public void wrapWithTransaction(DatabaseOperation operation, Session session) {
		Transaction transaction = session.beginTransaction();
		try {
			operation.run(session);
			transaction.commit();
			session.flush();
		} catch(Exception e) {
			transaction.rollback();
			throw new RuntimeException(e);
		} finally {
			// The caller's session is closed here as well, so it cannot be reused afterwards.
			session.clear();
			session.close();
		}
	}

	public void wrapWithTransaction(DatabaseOperation operation) {
		Session session = openSession();
		wrapWithTransaction(operation, session);
	}

	public static interface DatabaseOperation {
		void run(Session session) throws IOException;
	}

	public static interface QueryCustomizer {
		void setParameters(Query query);
	}
}
