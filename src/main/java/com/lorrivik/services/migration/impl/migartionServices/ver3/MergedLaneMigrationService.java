/*
 * Creates a new Lane for each old lane that has merged lanes and points it at the migrated
 * counterparts of those merged lanes from the Lane liken map. Each result is registered in
 * MergedLaneLikenService under the old lane id. Lanes without merged lanes are not touched here.
 * The source session is closed and the caches are cleared in finally.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.MergedLaneLikenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public class MergedLaneMigrationService extends AbstractMigrationServiceVer3<LaneSample> {

    public MergedLaneMigrationService(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {
            GenericDao<LaneV3> laneV3GenericDao = new GenericDao<>(sourceSession, LaneV3.class);
            List<LaneV3> oldLanes = laneV3GenericDao.findAll();
            Map<Long, Entity> laneLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);
            DB_SERVICE.wrapWithTransaction(session -> {
                for (LaneV3 oldLane : oldLanes) {
                    // A null list and an empty list both mark a plain lane, which this step skips.
                    if(oldLane.getMergedLanes() != null && !oldLane.getMergedLanes().isEmpty()){
                        // create the merged list
                        List<LaneV3> mergedOldLanes = oldLane.getMergedLanes();
                        ArrayList<Lane> mergedLanes = new ArrayList<>();
                        // Keeps the order of the old merged list. An id missing from the map adds
                        // a null entry.
                        for (LaneV3 mergedOldLane : mergedOldLanes)
                            mergedLanes.add((Lane) laneLikenMap.get(mergedOldLane.getId()));
                        // create and save new lane
                        Lane lane = new Lane();
                        lane.setSampleName(oldLane.getSampleName());
                        lane.setRccFileName(oldLane.getRccFileName());
                        lane.setMergedLanes(mergedLanes);
                        // The lane is new, so saveOrUpdate inserts it.
                        session.saveOrUpdate(lane);
                        // MergedLaneSampleMigrationService reads this map through
                        // getMap(MergedLaneLikenService.class, ...) to set a merged sample's lane,
                        // so this step must run before it.
                        MergedLaneLikenService.addToMap(oldLane.getId(), lane);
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
