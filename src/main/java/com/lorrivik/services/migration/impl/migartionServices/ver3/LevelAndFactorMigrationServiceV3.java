/*
 * Copies every old level into a new Level. Each old factor becomes one new Factor, created the
 * first time one of its levels is seen and tied to the migrated experiment. The experiment liken
 * map must already be filled. Each saved level is registered in LevelLikenService under its old id
 * so later steps can find it.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.FactorV3;
import com.lorrivik.model.migration.ver3.entity.LevelV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.LevelLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

@SuppressWarnings("WeakerAccess")
public class LevelAndFactorMigrationServiceV3 extends AbstractMigrationServiceVer3<Level> {

    public LevelAndFactorMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {
            GenericDao<LevelV3> levelOldOldDao = new GenericDao<>(sourceSession, LevelV3.class);
            List<LevelV3> allOldLevels = levelOldOldDao.findAll();
            Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            // Maps an old factor id to its new Factor for this migrate call only. For example, if
            // levels A and B both belong to factor 7, A creates and saves the Factor, and B reuses
            // that same object.
            HashMap<Long, Factor> longFactorHashMap = new HashMap<>();
            DB_SERVICE.wrapWithTransaction(session -> {
                for (LevelV3 oldLevel : allOldLevels) {
                    Level level = new Level();
                    level.setLevelName(oldLevel.getLevelName());
                    if (longFactorHashMap.containsKey(oldLevel.getFactor().getId()))
                        level.setFactor(longFactorHashMap.get(oldLevel.getFactor().getId()));
                    else {
                        FactorV3 oldFactor = oldLevel.getFactor();
                        Factor factor = new Factor();
                        factor.setExperiment((Experiment) experimentLikenMap.get(oldFactor.getExperiment().getId()));
                        factor.setDefaultFactor(oldFactor.isDefaultFactor());
                        factor.setFactorName(oldFactor.getFactorName());
                        // Maps the enum by constant name, so an old type whose name is not in
                        // FactorType makes valueOf throw IllegalArgumentException.
                        factor.setFactorType(FactorType.valueOf(oldFactor.getFactorType().name()));
                        factor.setUnitName(oldFactor.getUnitName());
                        // The factor is saved before it is cached and before the level that points
                        // to it is saved.
                        session.save(factor);
                        longFactorHashMap.put(oldFactor.getId(), factor);
                        level.setFactor(factor);
                    }
                    session.save(level);
                    // Runs after the save, so the map holds the level as it was saved.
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
