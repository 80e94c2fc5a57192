/*
 * Copies ratio parameters from a version-3 source database into the current schema. It maps each
 * parameter's experiment, lane samples and level to new entities through maps from
 * likenEntitiesMapFactory. Each saved parameter is also registered under its old id in
 * RatioParameterLikenService. Rows whose experiment has no new counterpart are skipped. The source
 * session is closed and caches cleared in the finally block.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.model.migration.ver3.entity.RatioParameterV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.RatioParameterLikenService;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public class RatioParameterMigrationServiceV3
        extends AbstractMigrationServiceVer3<RatioParameter>  {

    public RatioParameterMigrationServiceV3(ProgressMonitor monitor){
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model)
            throws MigrationException {
        File dataSource = model.getTempDBFolder();

        Session sourceSession = getSession(dataSource);

        try {
            GenericDao<RatioParameterV3> ratioParameterOldGenericDaoOld =
                    new GenericDao<RatioParameterV3>(sourceSession, RatioParameterV3.class);

            List<RatioParameterV3> oldRatioParameters = ratioParameterOldGenericDaoOld.findAll();

            // The maps go from old entity ids to new experiments, lane samples and levels.
            final Map<Long, Entity> experimnetLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            final Map<Long, Entity> laneSampleLikenMap = likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
            final Map<Long, Entity> levelLikenMap = likenEntitiesMapFactory.getMap(Level.class, dataSource);

            DB_SERVICE.wrapWithTransaction(session -> {
                for (RatioParameterV3 oldRatioParameter : oldRatioParameters) {
                    Experiment experiment = (Experiment)experimnetLikenMap.get(oldRatioParameter.getExperiment().getId());
                    if (experiment == null) {
                        continue;
                    }

                    Set<LaneSampleV3> oldLaneSamples = oldRatioParameter.getLanes();
                    // The old lane samples are collected into a set, so old lanes that map to the
                    // same new LaneSample end up as a single entry.
                    HashSet<LaneSample> laneSamples = new HashSet<>();

                    for(LaneSampleV3 oldLaneSample : oldLaneSamples){
                        laneSamples.add((LaneSample)laneSampleLikenMap.get(oldLaneSample.getId()));
                    }

                    RatioParameter ratioParameter = new RatioParameter();

                    ratioParameter.setEnabled(oldRatioParameter.isEnabled());
                    ratioParameter.setExperiment(experiment);
                    ratioParameter.setFDREnabled(oldRatioParameter.isFDREnabled());
                    ratioParameter.setLanes(laneSamples);
                    // The ratio type is carried across by constant name, so valueOf throws
                    // IllegalArgumentException if the new enum has no constant with that name.
                    ratioParameter.setRatioType(RatioType.valueOf(oldRatioParameter.getRatioType().name()));
                    ratioParameter.setLevel((Level) levelLikenMap.get(oldRatioParameter.getLevel().getId()));

                    session.save(ratioParameter);

                    // Records the old id against the saved entity so that later lookups by old
                    // ratio parameter id can resolve to it.
                    RatioParameterLikenService.addToMap(oldRatioParameter.getId(), ratioParameter);
                }
            });
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

}
