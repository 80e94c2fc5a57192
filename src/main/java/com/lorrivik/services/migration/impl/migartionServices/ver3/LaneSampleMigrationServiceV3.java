/*
 * Sets the treatment group on lane samples that were already migrated, walking every old lane
 * sample in the source database. For each unmerged sample that has a treatment group, it finds the
 * new lane sample and the new condition in the liken maps by old id and updates the lane sample.
 * Both maps must already hold entries from earlier steps. The source session opened here is closed
 * and the caches are cleared in finally.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.ConditionV3;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

@SuppressWarnings("WeakerAccess")
public class LaneSampleMigrationServiceV3 extends AbstractMigrationServiceVer3<LaneSample> {

    public LaneSampleMigrationServiceV3(ProgressMonitor monitor) {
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
            Map<Long, Entity> conditionLikenMap = likenEntitiesMapFactory.getMap(Condition.class, dataSource);
            DB_SERVICE.wrapWithTransaction(session -> {
                for (LaneSampleV3 oldLaneSample : oldLaneSamples) {
                    // A null list and an empty list both count as unmerged. Samples with merged
                    // samples are handled by MergedLaneSampleMigrationService instead.
                    if(oldLaneSample.getMergedLaneSamples() == null || oldLaneSample.getMergedLaneSamples().isEmpty()) {
                        ConditionV3 treatmentGroup = oldLaneSample.getTreatmentGroup();
                        if(treatmentGroup != null){
                            // If the old id is not in the map, laneSample is null and the next
                            // line throws.
                            LaneSample laneSample = (LaneSample) laneSamplesLikenMap.get(oldLaneSample.getId());
                            laneSample.setTreatmentGroup((Condition) conditionLikenMap.get(treatmentGroup.getId()));
                            // Uses update rather than save because the lane sample already exists
                            // in the target database.
                            session.update(laneSample);
                        }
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
