/*
 * Copies every ver1 level into a new Level, and creates each ver1 factor once, the first time one
 * of its levels is reached. Factors are tied to their migrated experiment through the experiment
 * liken map. Each saved level is registered with LevelLikenService under its old id. All saves
 * share one transaction, and the finally block closes the source session and clears caches.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.FactorType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.FactorV1;
import com.lorrivik.model.migration.ver1.entity.LevelV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.LevelLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class LevelAndFactorMigrationServiceV1 extends AbstractMigrationServiceVer1<Level> {

    public LevelAndFactorMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        final Session sourceSession = getSession(dataSource);

        try {
            final GenericDao<LevelV1> levelOldOldDao = new GenericDao<>(sourceSession, LevelV1.class);
            final List<LevelV1> allOldLevels = levelOldOldDao.findAll();

            final Map<Long, Object> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);

            // Local cache from old factor id to new Factor, living only for this call. It keeps a
            // factor shared by several levels from being created twice. Example: for levels L1 and
            // L2 of old factor F, L1 creates and saves F' and L2 reuses F'.
            final HashMap<Long, Factor> longFactorHashMap = new HashMap<>();

            DB_SERVICE.wrapWithTransaction(session -> {
                for (LevelV1 oldLevel : allOldLevels) {
                    Level level = new Level();
                    level.setLevelName(oldLevel.getLevelName());

                   if (longFactorHashMap.containsKey(oldLevel.getFactor().getId())){
                       level.setFactor(longFactorHashMap.get(oldLevel.getFactor().getId()));
                   } else{
                       FactorV1 oldFactor = oldLevel.getFactor();
                       final Factor factor = new Factor();
                       // An old experiment id with no liken entry leaves the factor's experiment
                       // null.
                       factor.setExperiment((Experiment) experimentLikenMap.get(oldFactor.getExperiment().getId()));
                       factor.setDefaultFactor(oldFactor.isDefaultFactor());
                       factor.setFactorName(oldFactor.getFactorName());
                       // The factor type passes between enums by constant name, so a name missing
                       // from FactorType makes valueOf throw.
                       factor.setFactorType(FactorType.valueOf(oldFactor.getFactorType().name()));
                       factor.setUnitName(oldFactor.getUnitName());

                       // The factor is saved and cached before the level that references it is
                       // saved.
                       session.save(factor);

                       longFactorHashMap.put(oldFactor.getId(), factor);

                       level.setFactor(factor);
                   }

                    session.save(level);

                    LevelLikenService.addToMap(oldLevel.getId(), level);
                }
            });

        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
