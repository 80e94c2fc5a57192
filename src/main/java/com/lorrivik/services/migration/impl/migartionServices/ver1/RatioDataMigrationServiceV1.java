/*
 * Rebuilds each old ratio data row as a new RatioData linked to entities that were already
 * migrated, found through liken maps that turn old ids into new objects. All old rows are loaded
 * through the source session first, then saved inside one DB_SERVICE.wrapWithTransaction call. A
 * row is skipped when its experiment or combined data has no migrated counterpart, or when that
 * combined data has no condition.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.RatioDataV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class RatioDataMigrationServiceV1 extends AbstractMigrationServiceVer1<RatioData> {

    public RatioDataMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);

        try {
            GenericDao<RatioDataV1> ratioDataOldGenericDaoOld =
                    new GenericDao<>(sourceSession, RatioDataV1.class);

            List<RatioDataV1> oldRatioDataEntities =
                    ratioDataOldGenericDaoOld.findAll();

            // Each map is keyed by old id and holds new entities as Object, hence the casts below;
            // a missing key yields null.
            Map<Long, Object> experimentLikenMap =
                    likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            Map<Long, Object> ratioParameterLikenMap =
                    likenEntitiesMapFactory.getMap(RatioParameter.class, dataSource);
            Map<Long, Object> combinedDataLikenMap =
                    likenEntitiesMapFactory.getMap(CombinedData.class, dataSource);
            Map<Long, Object> conditionLikenMap =
                    likenEntitiesMapFactory.getMap(Condition.class, dataSource);


            DB_SERVICE.wrapWithTransaction(session -> {
                for (RatioDataV1 oldRatioData : oldRatioDataEntities) {
                    // The old row's condition, and that condition's combined data and experiment,
                    // must be non-null, or this throws NullPointerException.
                    CombinedData combinedData = (CombinedData) combinedDataLikenMap
                            .get(oldRatioData.getCondition().getCombinedData().getId());
                    Experiment experiment = (Experiment) experimentLikenMap.get(oldRatioData.getCondition().getExperiment().getId());
                    // Entries whose experiment or combined data was not migrated are skipped.
                    if (experiment == null || combinedData == null || combinedData.getCondition() == null) {
                        continue;
                    }
                    RatioData ratioData = new RatioData();
                    // A baseline condition that is empty or absent from the map is stored as null,
                    // not skipped.
                    ratioData.setBaselineCondition(oldRatioData.getBaselineCondition() == null ? null
                            : (Condition) conditionLikenMap.get(oldRatioData.getBaselineCondition().getId()));
                    ratioData.setQcFlag(oldRatioData.getQcFlag());
                    ratioData.setProbeLevelFilePath(oldRatioData.getProbeRatioFilePath());
                    ratioData.setExperiment(experiment);
                    ratioData.setDescription(oldRatioData.getDescription());
                    ratioData.setBuildFlag(oldRatioData.isBuildFlag());
                    // The new condition comes from the migrated combined data, not from
                    // conditionLikenMap, which is why a combined data without a condition is
                    // skipped above.
                    ratioData.setCondition(combinedData.getCondition());
                    // The gene ratio path fills both the gene-level and gene-ratio fields, just as
                    // the probe ratio path fills both probe fields.
                    ratioData.setGeneLevelFilePath(oldRatioData.getGeneRatioFilePath());
                    ratioData.setGeneRatioFilePath(oldRatioData.getGeneRatioFilePath());
                    ratioData.setGeneStdDevFilePath(oldRatioData.getGeneStdDevFilePath());
                    // Always false, whatever the old row held.
                    ratioData.setHasPValue(false);
                    ratioData.setKey(oldRatioData.getKey());
                    ratioData.setProbeRatioFilePath(oldRatioData.getProbeRatioFilePath());
                    ratioData.setRatioName(oldRatioData.getRatioName());
                    // The old ratio parameter must be non-null. One missing from the map is stored
                    // as null rather than causing the row to be skipped.
                    ratioData.setRatioParameter((RatioParameter) ratioParameterLikenMap
                            .get(oldRatioData.getRatioParameter().getId()));
                    ratioData.setSetNumber(oldRatioData.getSetNumber());
                    session.save(ratioData);
                }

            });
        } finally {
            // There is no catch here, so failures propagate unwrapped, but the source session is
            // still closed.
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
