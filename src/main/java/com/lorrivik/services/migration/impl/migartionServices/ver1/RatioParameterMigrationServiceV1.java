/*
 * Rebuilds each old ratio parameter as a new RatioParameter tied to migrated experiments, lane
 * samples and levels looked up by old id, and saves all of them in one wrapWithTransaction call.
 * Each saved entity is also registered with RatioParameterLikenService under its old id.
 * Parameters whose experiment was not migrated are skipped, and any failure is rethrown as a
 * MigrationException.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.model.migration.ver1.entity.RatioParameterV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.RatioParameterLikenService;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public class RatioParameterMigrationServiceV1 extends AbstractMigrationServiceVer1<RatioParameter> {

    public RatioParameterMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {
            GenericDao<RatioParameterV1> ratioParameterOldGenericDaoOld =
                    new GenericDao<>(sourceSession, RatioParameterV1.class);

            List<RatioParameterV1> oldRatioParameters =
                    ratioParameterOldGenericDaoOld.findAll();

            Map<Long, Object> experimnetLikenMap =
                    likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            Map<Long, Object> laneSampleLikenMap =
                    likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
            Map<Long, Object> levelLikenMap =
                    likenEntitiesMapFactory.getMap(Level.class, dataSource);


            DB_SERVICE.wrapWithTransaction(session -> {
                for (RatioParameterV1 oldRatioParameter : oldRatioParameters) {

                    Experiment experiment =
                            (Experiment) experimnetLikenMap.get(oldRatioParameter.getExperiment().getId());

                    if (experiment == null) {
                        continue;
                    }

                    // Lanes are turned into lane samples by old lane id, and an unmatched lane
                    // adds null. The HashSet keeps at most one null and collapses duplicates, so
                    // lanes 1, 2 and 3, with 3 unmatched, give {sample1, sample2, null}.
                    Set<LaneV1> oldLanes = oldRatioParameter.getLanes();
                    HashSet<LaneSample> laneSamples = new HashSet<>();
                    for (LaneV1 oldLane : oldLanes) {
                        laneSamples.add((LaneSample) laneSampleLikenMap
                                .get(oldLane.getId()));
                    }

                    RatioParameter ratioParameter = new RatioParameter();
                    ratioParameter.setEnabled(oldRatioParameter.isEnabled());
                    ratioParameter.setExperiment(experiment);
                    // FDR is always off on migrated parameters.
                    ratioParameter.setFDREnabled(false);
                    ratioParameter.setLanes(laneSamples);
                    // Converted by constant name. A name missing from the new RatioType throws
                    // IllegalArgumentException, which the catch below wraps.
                    ratioParameter.setRatioType(RatioType.valueOf(oldRatioParameter.getRatioType().name()));
                    // The old level must be non-null; an unmatched one is stored as null.
                    ratioParameter.setLevel((Level) levelLikenMap
                            .get(oldRatioParameter
                                    .getLevel().getId()));
                    session.save(ratioParameter);
                    // Registered only after session.save, one entry per saved parameter.
                    RatioParameterLikenService
                            .addToMap(oldRatioParameter.getId(), ratioParameter);
                }

            });
        } catch (Exception e) {
            throw new MigrationException("Ratio parameter migration failed", e);
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

}
