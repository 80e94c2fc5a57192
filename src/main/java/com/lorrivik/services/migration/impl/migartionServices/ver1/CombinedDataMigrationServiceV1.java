/*
 * Copies every ver1 combined-data row into a new CombinedData entity. It reads all old rows
 * through a source session and resolves each row's experiment from its condition's experiment id
 * through the experiment liken map. The new entities are saved in one transaction, and each old id
 * is registered with CombinedDataLikenService against its new entity. The finally block clears and
 * closes the source session and clears caches whether or not saving succeeds.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.CombinedDataV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.CombinedDataLikenService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class CombinedDataMigrationServiceV1 extends AbstractMigrationServiceVer1<CombinedData> {


    public CombinedDataMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        final Session sourceSession = getSession(dataSource);
        try {
            final GenericDao<CombinedDataV1> combinedDataOldGenericDaoOld = new GenericDao<>(sourceSession, CombinedDataV1.class);

            List<CombinedDataV1> oldCombinedDataEntities = combinedDataOldGenericDaoOld.findAll();


            // Keys are old experiment ids and values are migrated Experiment objects. An old id
            // with no entry makes get return null, so the new row gets a null experiment.
            final Map<Long, Object> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);

            DB_SERVICE.wrapWithTransaction(session -> {
                for (CombinedDataV1 oldCombinedData : oldCombinedDataEntities) {

                    CombinedData combinedData = new CombinedData();
                    combinedData.setCombinedDataName(oldCombinedData.getCombinedDataName());
                    combinedData.setExperiment(
                            (Experiment) experimentLikenMap.get(
                                    oldCombinedData.getCondition().getExperiment().getId()));
                    combinedData.setGeneCombFilePath(oldCombinedData.getGeneCombFilePath());
                    combinedData.setGeneLevelFilePath(oldCombinedData.getGeneCombFilePath());
                    combinedData.setGeneStdDevFilePath(oldCombinedData.getGeneStdDevFilePath());
                    combinedData.setProbeCombFilePath(oldCombinedData.getProbeCombFilePath());
                    combinedData.setProbeLevelFilePath(oldCombinedData.getProbeCombFilePath());
                    // The QC flag passes from the old enum to the new one by constant name. A name
                    // missing from QCFlag makes valueOf throw IllegalArgumentException.
                    combinedData.setQcFlag(QCFlag.valueOf(oldCombinedData.getQcFlag().name()));
                    combinedData.setStDevFilePath(oldCombinedData.getStDevFilePath());

                    session.save(combinedData);

                    // Recording the pair lets later code find the new CombinedData from its old
                    // id.
                    CombinedDataLikenService.addToMap(oldCombinedData.getId(), combinedData);
                }
            });


        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
