/*
 * Creates a new LaneSample for each old lane sample that has merged lane samples. The new sample
 * is linked to the migrated merged samples, to its migrated conditions and to the merged lane
 * registered by MergedLaneMigrationService. Each condition also gets the new sample appended to
 * its lanes and is saved, so the link exists on both sides. Results are registered in
 * MergedLaneSampleLikenService, which MultiRLFExperimentMigrationService reads. The lane sample,
 * condition and merged lane maps must therefore be filled first.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.ConditionV3;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.MergedLaneLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.MergedLaneSampleLikenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public class MergedLaneSampleMigrationService extends AbstractMigrationServiceVer3<LaneSample> {

    public MergedLaneSampleMigrationService(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {
            GenericDao<LaneSampleV3> laneSampleV3GenericDao = new GenericDao<>(sourceSession, LaneSampleV3.class);
            List<LaneSampleV3> oldLaneSamples = laneSampleV3GenericDao.findAll();
            Map<Long, Entity> laneSamplesLikenMap = likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
            Map<Long, Entity> conditionSamplesLikenMap = likenEntitiesMapFactory.getMap(Condition.class, dataSource);
            // Keyed by the liken service class rather than an entity class, so this map returns
            // the merged lanes created by MergedLaneMigrationService.
            Map<Long, Entity> mergedLaneLikenMap = likenEntitiesMapFactory.getMap(MergedLaneLikenService.class, dataSource);
            DB_SERVICE.wrapWithTransaction(session -> {
                for (LaneSampleV3 oldLaneSample : oldLaneSamples) {
                    // Only samples with a non-null, non-empty merged list are handled; the others
                    // were migrated as plain lane samples.
                    if(oldLaneSample.getMergedLaneSamples() != null && !oldLaneSample.getMergedLaneSamples().isEmpty()){
                        // create the merged list
                        List<LaneSampleV3> oldMergedLaneSamples = oldLaneSample.getMergedLaneSamples();
                        ArrayList<LaneSample> laneSamples = new ArrayList<>();
                        for (LaneSampleV3 oldMergedLaneSample : oldMergedLaneSamples)
                            laneSamples.add((LaneSample) laneSamplesLikenMap.get(oldMergedLaneSample.getId()));
                        // create and save new lane sample
                        LaneSample laneSample = new LaneSample();
                        List<ConditionV3> oldConditions = oldLaneSample.getConditions();
                        ArrayList<Condition> conditions = new ArrayList<>();
                        for (ConditionV3 oldCondition : oldConditions) {
                            Condition condition = (Condition) conditionSamplesLikenMap.get(oldCondition.getId());
                            // A condition with a null lanes list gets a new list, so the add below
                            // cannot throw.
                            List<LaneSample> conditionLanes = condition.getLanes() == null ? new ArrayList<>() : condition.getLanes();
                            // The condition is saved while laneSample is still unsaved. The save
                            // of laneSample comes before the flush, so both are persistent when
                            // the SQL is written.
                            conditionLanes.add(laneSample);
                            condition.setLanes(conditionLanes);
                            session.saveOrUpdate(condition);
                            conditions.add(condition);
                        }

                        laneSample.setSampleName(oldLaneSample.getSampleName());
                        laneSample.setMergedLaneSamples(laneSamples);
                        laneSample.setName(oldLaneSample.getName());
                        // Looks up the old lane's id among the merged lanes only, so a lane that
                        // was not merged resolves to null.
                        laneSample.setLane((Lane) mergedLaneLikenMap.get(oldLaneSample.getLane().getId()));
                        laneSample.setConditions(conditions);
                        session.save(laneSample);
                        MergedLaneSampleLikenService.addToMap(oldLaneSample.getId(), laneSample);
                        // Writes the changes and detaches everything after each merged sample. A
                        // condition that is looked up again for a later sample is reattached by
                        // saveOrUpdate.
                        session.flush();
                        session.clear();
                    }
                }
            });
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
