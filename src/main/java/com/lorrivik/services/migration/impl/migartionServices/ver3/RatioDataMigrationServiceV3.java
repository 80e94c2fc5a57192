/*
 * Copies ratio data rows from a version-3 source database into the current schema. All old rows
 * are read through a source session. Each row's experiment, ratio parameter and conditions are
 * resolved to new entities through maps from likenEntitiesMapFactory, and the new rows are saved
 * inside one DB_SERVICE transaction. The source session is closed and caches cleared in the
 * finally block.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.RatioDataV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class RatioDataMigrationServiceV3
        extends AbstractMigrationServiceVer3<RatioData> {

    public RatioDataMigrationServiceV3(ProgressMonitor monitor){
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model)
            throws MigrationException {
        File dataSource = model.getTempDBFolder();

        Session sourceSession = getSession(dataSource);

        try {
            GenericDao<RatioDataV3> ratioDataOldGenericDaoOld =
                    new GenericDao<RatioDataV3>(sourceSession, RatioDataV3.class);

            List<RatioDataV3> oldRatioDataEntities = ratioDataOldGenericDaoOld.findAll();

            // Each map goes from an old entity id to the new entity that matches it.
            final Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            final Map<Long, Entity> ratioParameterLikenMap = likenEntitiesMapFactory.getMap(RatioParameter.class, dataSource);
            final Map<Long, Entity> conditionLikenMap = likenEntitiesMapFactory.getMap(Condition.class, dataSource);

            DB_SERVICE.wrapWithTransaction(session -> {
                for (RatioDataV3 oldRatioData : oldRatioDataEntities) {
                    // The experiment is reached through the old row's condition rather than
                    // through a direct link from the ratio data.
                    Experiment experiment = (Experiment)experimentLikenMap.get(oldRatioData.getCondition().getExperiment().getId());
                    RatioParameter ratioParameter = (RatioParameter)ratioParameterLikenMap.get(oldRatioData.getRatioParameter().getId());

                    // A row is migrated only when both its experiment and its ratio parameter have
                    // new counterparts.
                    if (experiment == null || ratioParameter == null) {
                        continue;
                    }

                    RatioData ratioData = new RatioData();

                    // A missing baseline stays null, and so does a baseline whose old id is absent
                    // from the condition map.
                    ratioData.setBaselineCondition(oldRatioData.getBaselineCondition() == null ? null
                            : (Condition)conditionLikenMap.get(oldRatioData.getBaselineCondition().getId()));
                    ratioData.setQcFlag(oldRatioData.getQcFlag());
                    // The old probe and gene ratio paths fill both the level-named and the
                    // ratio-named path fields of the new entity.
                    ratioData.setProbeLevelFilePath(oldRatioData.getProbeRatioFilePath());
                    ratioData.setExperiment(experiment);
                    ratioData.setDescription(oldRatioData.getDescription());
                    ratioData.setBuildFlag(oldRatioData.isBuildFlag());
                    ratioData.setCondition((Condition)conditionLikenMap.get(oldRatioData.getCondition().getId()));
                    ratioData.setGeneLevelFilePath(oldRatioData.getGeneRatioFilePath());
                    ratioData.setGeneRatioFilePath(oldRatioData.getGeneRatioFilePath());
                    ratioData.setGeneStdDevFilePath(oldRatioData.getGeneStdDevFilePath());
                    // Every migrated row starts with no p-value, whatever the old row held.
                    ratioData.setHasPValue(false);
                    ratioData.setKey(oldRatioData.getKey());
                    ratioData.setProbeRatioFilePath(oldRatioData.getProbeRatioFilePath());
                    ratioData.setRatioName(oldRatioData.getRatioName());
                    ratioData.setRatioParameter(ratioParameter);
                    ratioData.setSetNumber(oldRatioData.getSetNumber());

                    session.save(ratioData);

                    // Flushing and clearing after each save writes the row at once and keeps the
                    // persistence context from growing across the loop.
                    session.flush();
                    session.clear();
                }
            });
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
