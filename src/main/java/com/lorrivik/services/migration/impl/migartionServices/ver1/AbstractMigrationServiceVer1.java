/*
 * Base class for the ver1 migration services. It points each subclass at the ver1 Hibernate
 * configuration and gives it a liken-map factory. That factory returns maps from an old entity id
 * to the entity already created in the new database. It also has a helper that makes sure each old
 * lane's codeset has its lane list loaded.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.Entity;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.LikenEntitiesV1MapFactory;
import com.lorrivik.services.migration.impl.migartionServices.AbstractMigrationService;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.hibernate.Hibernate;

/**
 * Abstract class for all of the entities migration services from ver1.
 * Provides all necessary fields and methods.
 *
 * @param <E> type of the entity
 */
public abstract class AbstractMigrationServiceVer1<E extends Entity> extends AbstractMigrationService<E> {

    private static final String HIBERNATE_CFG_XML = "hibernate_V1.cfg.xml";

    /**
     * Subclasses call getMap with an entity class and the data-source folder. The result is an
     * old-id-to-new-entity map whose values are cast on use.
     */
    final LikenEntitiesV1MapFactory likenEntitiesMapFactory = new LikenEntitiesV1MapFactory();


    public AbstractMigrationServiceVer1(ProgressMonitor monitor) {
        super(monitor);

        setHibernateConfig(HIBERNATE_CFG_XML);
    }

    void refreshOldLanes(File dataSource, Collection<List<LaneV1>> lanesLists) {
        DB_SERVICE.wrapWithTransaction(session -> {
            for (List<LaneV1> oldLanes : lanesLists) {
                for (LaneV1 oldLane : oldLanes) {

                    // A codeset whose lane list is already loaded is skipped. Otherwise the
                    // codeset is refreshed in the old-database session and its lanes are loaded.
                    if (!Hibernate.isInitialized(oldLane.getCodeset().getLanes())) {
                        session.refresh(oldLane.getCodeset());
                        Hibernate.initialize(oldLane.getCodeset().getLanes());
                    }
                }
                // Clearing after each list detaches what was loaded, so the session does not keep
                // growing across all lists.
                session.clear();
            }
        }, getSession(dataSource));
    }



}
