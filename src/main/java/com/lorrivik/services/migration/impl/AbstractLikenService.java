/*
 * Pairs records from an older database file with entities in the current database by matching on a
 * string identifier that subclasses compute. getIdToEntityMap loads every old entity and groups
 * their ids under that identifier in first-in-first-out queues. It then walks every current entity
 * and gives each one whose identifier matches the next unused old id from that identifier's queue.
 * Both sessions are cleared and closed, and a shared cache is cleared, in a finally block, whether
 * or not the lookup succeeds.
 */
package com.lorrivik.services.migration.impl;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.migration.EntityLikenService;
import com.lorrivik.services.migration.LikenEntitiesV3MapFactory;
import com.lorrivik.services.migration.impl.migartionServices.AbstractMigrationService;
import com.lorrivik.services.migration.impl.migartionServices.ver1.AbstractMigrationServiceVer1;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.hibernate.Session;

/**
 * T is the entity type in the current database and E is the old entity type; subclasses supply
 * both classes and both identifier functions.
 */
public abstract class AbstractLikenService<T extends Entity, E extends Entity> implements EntityLikenService<T, E> {
    protected static final ServiceFactory SERVICE_FACTORY = ServiceFactory.getInstance();

    protected final LikenEntitiesV3MapFactory likenEntitiesMapFactory = new LikenEntitiesV3MapFactory();

    protected abstract Class<E> getOldEntityClass();

    protected abstract Class<T> getEntityClass();

    @Override
    public Map<Long, T> getIdToEntityMap(File dataSource) {
        Session sourceSession = AbstractMigrationService.getSession(dataSource);
        Session targetSession = SERVICE_FACTORY.openSession();
        HashMap<Long, T> result = new HashMap<>();
        try {
            GenericDao<E> OldDao = new GenericDao<>(sourceSession, getOldEntityClass());
            List<E> oldEntities = OldDao.findAll();
            HashMap<String, Queue<Long>> oldEntityIdentifierToIdMap = new HashMap<>();
            for(E oldEntity : oldEntities) {
                String oldEntityIdentifier = getOldEntityIdentifier(oldEntity);
                // Old entities with a null identifier are never queued, so they never appear in
                // the result.
                if(oldEntityIdentifier == null) {
                    continue;
                }
                // The put after getOrDefault is what stores the new queue the first time an
                // identifier is seen.
                Queue<Long> ids = oldEntityIdentifierToIdMap.getOrDefault(oldEntityIdentifier, new LinkedList<>());
                ids.add(oldEntity.getId());
                oldEntityIdentifierToIdMap.put(oldEntityIdentifier, ids);
            }
            GenericDao<T> genericDao = new GenericDao<>(targetSession, getEntityClass());
            List<T> allTargetEntities = genericDao.findAll();
            for(T entity : allTargetEntities) {
                // Current entities with no old counterpart are left out of the result.
                if(!oldEntityIdentifierToIdMap.containsKey(getEntityIdentifier(entity))) {
                    continue;
                }
                // remove() takes the head of the queue, so each old id maps to at most one entity.
                result.put(oldEntityIdentifierToIdMap.get(getEntityIdentifier(entity)).remove(), entity);
            }

        } finally {
            // The finally block closes both sessions even if a query throws, and the returned
            // entities are detached once targetSession closes.
            sourceSession.clear();
            sourceSession.close();

            targetSession.clear();
            targetSession.close();

            // Runs last, after both sessions are closed.
            AbstractMigrationServiceVer1.clearCaches();
        }
        return result;
    }

    /**
     * Must return the same string as getOldEntityIdentifier for records that represent the same
     * thing.
     */
    public abstract String getEntityIdentifier(T entity);

    /**
     * Returning null excludes that old entity from matching.
     */
    public abstract String getOldEntityIdentifier(E oldEntity);
}
