package com.lorrivik.services;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Provides basic functionality for other services. Has simple methods that
 * simplify work with DAO objects and transactions.
 *
 */
public abstract class AbstractService {

    /**
     * Shared by every service built on this provider; each helper opens and closes its own session
     * through it.
     */
    private final SessionProvider sessionProvider;

    protected AbstractService(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    protected SessionProvider getSessionProvider() {
        return sessionProvider;
    }

    /**
     * Returns session that you need to close after operation performing.
     */
    protected Session openSession() {
        return sessionProvider.openSession();
    }

    /**
     * Perform select from database all entities of given type. You will receive
     * lazy initialization exception if some entities in result will have lazy
     * loaded djo's.
     */
    protected <T extends Entity> List<T> selectAllEntities(Class<T> entityClass) {
        // The session is closed before the list is returned, so lazily loaded associations of the
        // result cannot be read afterwards.
        final Session session = openSession();
        try {
            GenericDao<T> genericDao = new GenericDao<T>(session, entityClass);
            return genericDao.findAll();
        }
        finally {
            session.close();
        }
    }

    protected <T extends Entity> T selectObject(String queryName,
            QueryCustomizer customizer) {

        final Session session = openSession();
        try {
            // Throws if no named query with this name is mapped; a null customizer runs the query
            // without parameters.
            Query query = session.getNamedQuery(queryName);
            if (customizer != null) {
                customizer.setParameters(query);
            }
            // uniqueResult returns null when nothing matches and throws when more than one row
            // matches; the cast is unchecked.
            return (T) query.uniqueResult();
        }
        finally {
            session.close();
        }
    }

    /**
     * Select list from database.
     */
    protected <T extends Entity> List<T> selectList(String queryName, QueryCustomizer customizer) {
        final Session session = openSession();
        try {
            Query query = session.getNamedQuery(queryName);
            if (customizer != null) {
                customizer.setParameters(query);
            }
            // The returned list is detached once the session closes below; an empty result gives
            // an empty list.
            return query.list();
        }
        finally {
            session.close();
        }
    }

    protected void wrapWithTransaction(DatabaseOperation operation) {
        final Session session = openSession();
        final Transaction transaction = session.beginTransaction();
        try {
            operation.run(session);
            transaction.commit();
            // Flush runs after commit, so changes still pending at this point are not part of the
            // committed transaction.
            session.flush();
        }
        catch (RuntimeException ex) {
            // Only runtime exceptions roll back; the original exception is rethrown after
            // rollback.
            transaction.rollback();
            throw ex;
        }
        finally {
            // Runs on success and on failure, so the session never outlives the operation.
            session.close();
        }
    }

    protected interface DatabaseOperation {
        void run(Session session);
    }

    protected interface QueryCustomizer {
        void setParameters(Query query);
    }

}
