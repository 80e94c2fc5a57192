/*
 * Base for migration services that read the version 3 database: the constructor points the
 * inherited Hibernate setup at the version 3 config, and each service gets its own factory of maps
 * from old ids to migrated entities. The two refresh helpers open a session for a data source, run
 * inside a transaction, and force lazy collections of old entities to load. Once loaded, those
 * collections can be walked after the session is cleared or closed, without Hibernate trying to
 * fetch them lazily.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.migration.ver3.entity.ConditionV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.LikenEntitiesV3MapFactory;
import com.lorrivik.services.migration.impl.migartionServices.AbstractMigrationService;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.hibernate.Hibernate;

public abstract class AbstractMigrationServiceVer3<E extends Entity> extends AbstractMigrationService<E> {
    private final static String HIBERNATE_CFG_XML = "hibernate_V3.cfg.xml";
    /**
     * Instance field, so each service holds its own factory; the maps it returns are keyed by old
     * version 3 ids.
     */
    protected final LikenEntitiesV3MapFactory likenEntitiesMapFactory = new LikenEntitiesV3MapFactory();

    public AbstractMigrationServiceVer3(ProgressMonitor monitor) {
        super(monitor);
        setHibernateConfig(HIBERNATE_CFG_XML);
    }

    /**
     * For each lane whose codeset still has a lazy lanes collection, refreshes that codeset in
     * this session and loads its lanes.
     */
    protected void refreshOldLanes(File dataSource, Collection<List<LaneV3>> lanesLists) {
        DB_SERVICE.wrapWithTransaction(session -> {
            for (List<LaneV3> oldLanes : lanesLists) {
                for (LaneV3 oldLane : oldLanes) {
                    if (!Hibernate.isInitialized(oldLane.getCodeset().getLanes())) {
                        session.refresh(oldLane.getCodeset());
                        Hibernate.initialize(oldLane.getCodeset().getLanes());
                    }
                }
                // Clears the session after each list, so entities from one list are detached
                // before the next; collections already initialized stay readable.
                session.clear();
            }
        }, getSession(dataSource));
    }

    /**
     * Only when the experiment's conditions are still lazy does this refresh the experiment and
     * load them, then each condition's lanes the same way; if conditions were already loaded,
     * condition lanes are not checked.
     */
    protected void refreshOldExperiment(File dataSource, ExperimentV3 oldExperiment) {
        DB_SERVICE.wrapWithTransaction(oldSession -> {
            if (!Hibernate.isInitialized(oldExperiment.getConditions())) {
                oldSession.refresh(oldExperiment);
                Hibernate.initialize(oldExperiment.getConditions());
                for (ConditionV3 conditionV3 : oldExperiment.getConditions()) {
                    if (!Hibernate.isInitialized(conditionV3.getLanes())) {
                        oldSession.refresh(conditionV3);
                        Hibernate.initialize(conditionV3.getLanes());
                    }
                }
            }
        }, getSession(dataSource));
    }

}
