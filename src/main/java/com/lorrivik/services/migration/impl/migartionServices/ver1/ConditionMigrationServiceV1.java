/*
 * Rebuilds the ver1 conditions under experiments that have a migrated counterpart. It walks every
 * old experiment and skips those with no entry in the experiment liken map. For each remaining
 * condition it gathers the new combined data, levels and lane samples by old id from the liken
 * maps. A condition is saved, and its combined data updated to point back to it, only while no
 * lane checked so far in its experiment has lacked a migrated lane. Each saved condition is
 * registered with ConditionLikenService under its old id, and the finally block closes the source
 * session and clears caches.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.ConditionV1;
import com.lorrivik.model.migration.ver1.entity.ExperimentV1;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.model.migration.ver1.entity.LevelV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.ConditionLikenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ConditionMigrationServiceV1 extends AbstractMigrationServiceVer1<Condition> {

    public ConditionMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        final Session sourceSession = getSession(dataSource);

        try {
            final GenericDao<ExperimentV1> experimentOldDao = new GenericDao<>(sourceSession, ExperimentV1.class);

            List<ExperimentV1> oldExperiments = experimentOldDao.findAll();

            final Map<Long, Object> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            final Map<Long, Object> levelLikenMap = likenEntitiesMapFactory.getMap(Level.class, dataSource);
            final Map<Long, Object> laneSamplesLikenMap = likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
            final Map<Long, Object> combinedDataLikenMap = likenEntitiesMapFactory.getMap(CombinedData.class, dataSource);
            final Map<Long, Object> laneLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);

            //from old DB we get list of all entities, then in loop go though them and get properly created entites from Liken Maps
            DB_SERVICE.wrapWithTransaction(session -> {
                // This flag is set when a lane has no migrated Lane and is reset only at the start
                // of each experiment. Once set, it blocks every later condition of the same
                // experiment as well. Example: for conditions A, B and C where B holds an
                // unmigrated lane, A is saved but B and C are not.
                Boolean uncheckedExperiment ;
                for (ExperimentV1 oldExperiment : oldExperiments) {
                    uncheckedExperiment = false;
                    Experiment experiment = (Experiment) experimentLikenMap.get(oldExperiment.getId());
                    if (experiment == null){
                        continue;// some experiments does not have lanes, and were not created
                    }
                    //get the list of all conditions associated with experiment and create new ones

                    List<ConditionV1> conditions = oldExperiment.getConditions();
                    for (ConditionV1 oldCondition : conditions) {

                        // The new combined data is fetched before the lane check but is linked
                        // only if the condition ends up being saved.
                        final CombinedData combinedData = (CombinedData) combinedDataLikenMap.get(oldCondition.getCombinedData().getId());

                        List<LevelV1> oldLevels = oldCondition.getLevels();
                        ArrayList<Level> levels = new ArrayList<Level>();
                        for (LevelV1 oldLevel : oldLevels) {
                            // Levels are mapped one to one by old id, keeping the old order.
                            levels.add((Level) levelLikenMap.get(oldLevel.getId()));
                        }

                        List<LaneV1> oldLanes = oldCondition.getLanes();
                        ArrayList<LaneSample> laneSamples = new ArrayList<>();
                        for (final LaneV1 oldLane : oldLanes) {
                            // The existence check uses the lane map, while the value added comes
                            // from the lane-sample map. Both maps are keyed by the old lane id.
                            if (laneLikenMap.get(oldLane.getId())==null){
                                uncheckedExperiment = true;
                                // The break leaves only this condition's lane loop. The outer loop
                                // still visits the remaining conditions, which the flag then keeps
                                // from being saved.
                                break; //some old experiments have no lane samples to link to;
                            }
                            laneSamples.add(
                                    (LaneSample) laneSamplesLikenMap.get(oldLane.getId()));
                        }
                        if (!uncheckedExperiment) {
                            final Condition condition = new Condition();

                            condition.setBaselineFlag(oldCondition.isBaselineFlag());
                            condition.setExperiment(experiment);
                            condition.setLanes(laneSamples);
                            condition.setCombinedData(combinedData);
                            // Both sides of the link are set here. The update after saving the
                            // condition writes the back-reference onto the already stored
                            // CombinedData row.
                            combinedData.setCondition(condition);
                            condition.setLevels(levels);
                            condition.setSetAnnotationName(oldCondition.getSetAnnotationName());
                            condition.setConditionName(
                                    oldCondition.getConditionName());

                            session.save(condition);
                            session.update(combinedData);

                            // Registers old condition id to new condition so later lookups by old
                            // id resolve to it.
                            ConditionLikenService.addToMap(oldCondition.getId(), condition);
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
