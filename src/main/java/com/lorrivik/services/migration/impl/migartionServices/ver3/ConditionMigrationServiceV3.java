/*
 * Rebuilds every condition of every old experiment in the current database within one transaction.
 * Each condition's levels, lane samples and experiment are resolved through old-id-to-new-entity
 * maps. When the old condition had combined data, the new condition and the new combined data are
 * linked in both directions. Each saved condition is registered in ConditionLikenService under its
 * old id. The source session is cleared and closed and the caches are reset in a finally block.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.ConditionV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.model.migration.ver3.entity.LevelV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.ConditionLikenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ConditionMigrationServiceV3 extends AbstractMigrationServiceVer3<Condition> {

	public ConditionMigrationServiceV3(ProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void migrate(MigrationModel model) throws MigrationException {

		File dataSource = model.getTempDBFolder();
		Session sourceSession = this.getSession(dataSource);

		try {

			GenericDao<ExperimentV3> experimentOldDao = new GenericDao<>(sourceSession, ExperimentV3.class);
			List<ExperimentV3> oldExperiments = experimentOldDao.findAll();
			Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
			Map<Long, Entity> levelLikenMap = likenEntitiesMapFactory.getMap(Level.class, dataSource);
			Map<Long, Entity> laneSamplesLikenMap = likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
			Map<Long, Entity> combinedDataLikenMap = likenEntitiesMapFactory.getMap(CombinedData.class, dataSource);

			DB_SERVICE.wrapWithTransaction(session -> {

				// Conditions are reached through their experiments rather than queried directly,
				// so each condition is migrated once per owning experiment.
				for (ExperimentV3 oldExperiment : oldExperiments) {

					List<ConditionV3> conditions = oldExperiment.getConditions();

					for (ConditionV3 oldCondition : conditions) {

						List<LevelV3> oldLevels = oldCondition.getLevels();
						ArrayList<Level> levels = new ArrayList<>();

						for (LevelV3 oldLevel : oldLevels) {
							levels.add((Level) levelLikenMap.get(oldLevel.getId()));
						}
						List<LaneSampleV3> oldLaneSamples = oldCondition.getLanes();
						ArrayList<LaneSample> laneSamples = new ArrayList<>();

						for (LaneSampleV3 oldLaneSample : oldLaneSamples) {
							laneSamples.add((LaneSample) laneSamplesLikenMap.get(oldLaneSample.getId()));
						}

						Condition condition = new Condition();
						condition.setBaselineFlag(oldCondition.isBaselineFlag());
						// This uses the old experiment's id, so the new condition joins the
						// experiment mapped from its parent.
						condition.setExperiment((Experiment) experimentLikenMap.get(oldExperiment.getId()));
						condition.setLanes(laneSamples);
						condition.setLevels(levels);
						condition.setSetAnnotationName(oldCondition.getSetAnnotationName());
						condition.setConditionName(oldCondition.getConditionName());

						// The combined data looked up here must have a mapping, or the
						// setCondition call below throws NullPointerException. Its condition is
						// set and update is called before the condition itself is saved, and both
						// happen in this same transaction.
						if (oldCondition.getCombinedData() != null) {
							CombinedData combinedData = (CombinedData) combinedDataLikenMap.get(oldCondition.getCombinedData().getId());
							combinedData.setCondition(condition);
							session.update(combinedData);
							condition.setCombinedData(combinedData);
						}

						session.save(condition);
						// Registered only after save, so the map always holds a condition that is
						// persistent in the target session.
						ConditionLikenService.addToMap(oldCondition.getId(), condition);
					}
				}
			});
		} finally {
			sourceSession.clear();
			sourceSession.close();
			this.clearCaches();
		}
	}
}
