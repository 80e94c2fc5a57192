/*
 * Copies every old combined-data row into the current database in one transaction and registers
 * each new entity in CombinedDataLikenService under its old id. The experiment is not read
 * directly from the old row: it is found by following the old row's condition to its experiment
 * and mapping that experiment's id. The condition link itself is not set here;
 * ConditionMigrationServiceV3 sets it later and updates the entity. The source session is cleared
 * and closed and the caches are reset in a finally block.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.CombinedDataV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.CombinedDataLikenService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class CombinedDataMigrationServiceV3 extends AbstractMigrationServiceVer3<CombinedData> {

	public CombinedDataMigrationServiceV3(ProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void migrate(MigrationModel model) throws MigrationException {

		File dataSource = model.getTempDBFolder();
		Session sourceSession = this.getSession(dataSource);
		
		try {

			GenericDao<CombinedDataV3> combinedDataOldGenericDaoOld = new GenericDao<>(sourceSession, CombinedDataV3.class);
			List<CombinedDataV3> oldCombinedDataEntities = combinedDataOldGenericDaoOld.findAll();
			Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);

			DB_SERVICE.wrapWithTransaction(session -> {

				for (CombinedDataV3 oldCombinedData : oldCombinedDataEntities) {

					CombinedData combinedData = new CombinedData();

					combinedData.setCombinedDataName(oldCombinedData.getCombinedDataName());
					// The old row must have a condition, because its experiment is only reachable
					// through it.
					combinedData.setExperiment((Experiment) experimentLikenMap.get(oldCombinedData.getCondition().getExperiment().getId()));
					combinedData.setGeneCombFilePath(oldCombinedData.getGeneCombFilePath());
					// The gene-level path is given the same value as the gene-comb path.
					combinedData.setGeneLevelFilePath(oldCombinedData.getGeneCombFilePath());
					combinedData.setGeneStdDevFilePath(oldCombinedData.getGeneStdDevFilePath());
					combinedData.setProbeCombFilePath(oldCombinedData.getProbeCombFilePath());
					// Likewise, the probe-level path takes the probe-comb path value.
					combinedData.setProbeLevelFilePath(oldCombinedData.getProbeCombFilePath());
					// The QC flag is converted by constant name; valueOf throws
					// IllegalArgumentException if a name has no new constant.
					combinedData.setQcFlag(QCFlag.valueOf(oldCombinedData.getQcFlag().name()));
					combinedData.setStDevFilePath(oldCombinedData.getStDevFilePath());

					session.save(combinedData);

					// Registered after saving, so lookups by the old id return a persistent
					// entity.
					CombinedDataLikenService.addToMap(oldCombinedData.getId(), combinedData);
				}
			});
		} finally {
			sourceSession.clear();
			sourceSession.close();
			this.clearCaches();
		}
	}
}
