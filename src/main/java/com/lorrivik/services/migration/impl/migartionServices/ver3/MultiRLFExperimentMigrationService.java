/*
 * Completes multi-RLF experiments that ExperimentMigrationServiceV3 already created. For each
 * wrapper flagged multi-RLF, it fetches the new experiment by old id, sets its merged experiments
 * and normalized-column settings, and creates a new NormalizedData for each old entry. Each
 * NormalizedData is linked to the migrated merged normalized data and to a merged lane sample. The
 * Experiment, NormalizedData and MergedLaneSampleLikenService maps must already be filled.
 * Experiments flagged for building are queued here, since ExperimentMigrationServiceV3 skips
 * multi-RLF ones.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.migration.ExperimentWrapper;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.NormalizedDataV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.MergedLaneSampleLikenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public class MultiRLFExperimentMigrationService extends AbstractMigrationServiceVer3<Experiment> {

    public MultiRLFExperimentMigrationService(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        monitor.setMessage("Migrating MultiRLF experiment");
        File dataSource = model.getTempDBFolder();
        List<ExperimentWrapper> wrappedExperiments = model.getExperimentsToMigrate();
        Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
        Map<Long, Entity> normalizedDataLikenMap = likenEntitiesMapFactory.getMap(NormalizedData.class, dataSource);
        Map<Long, Entity> mergedLaneSampleLikenMap = likenEntitiesMapFactory.getMap(MergedLaneSampleLikenService.class, dataSource);

        DB_SERVICE.wrapWithTransaction(session -> {
            for (ExperimentWrapper wrappedExperiment : wrappedExperiments) {
                if (!wrappedExperiment.isMultiRLF())
                    continue;
                // The position counts wrappers that were skipped, so a single multi-RLF experiment
                // at index 3 of 4 reports 3/4 = 0.75.
                monitor.setProgress((float) wrappedExperiments.indexOf(wrappedExperiment) / wrappedExperiments.size());
                ExperimentV3 oldExperiment = wrappedExperiment.getExperimentV3ToMigrate();
                // The experiment comes from the liken map rather than being created, so it must
                // have been migrated earlier. A missing id gives null and fails at the setters
                // below.
                Experiment experiment = (Experiment) experimentLikenMap.get(oldExperiment.getId());
                List<ExperimentV3> mergedOldExperiments = oldExperiment.getMergedExperiments();
                ArrayList<Experiment> mergedExperiments = new ArrayList<>();
                for (ExperimentV3 mergedOldExperiment : mergedOldExperiments)
                    mergedExperiments.add((Experiment) experimentLikenMap.get(mergedOldExperiment.getId()));
                experiment.setNormalizedColumnsToShow(oldExperiment.getNormalizedColumnsToShow());
                experiment.setMergedExperiments(mergedExperiments);
                List<NormalizedDataV3> oldNormalizedDataList = oldExperiment.getNormalizedDataList();
                for (NormalizedDataV3 oldNormalizedData : oldNormalizedDataList) {
                    List<NormalizedDataV3> mergedOldNormalizedData = oldNormalizedData.getMergedNormalizedData();
                    ArrayList<NormalizedData> mergedNormalizedData = new ArrayList<>();
                    for (NormalizedDataV3 oldMergedNormalizedData : mergedOldNormalizedData)
                        mergedNormalizedData.add((NormalizedData) normalizedDataLikenMap.get(oldMergedNormalizedData.getId()));
                    NormalizedData normalizedData = new NormalizedData();
                    normalizedData.setExperiment(experiment);
                    normalizedData.setExcluded(oldNormalizedData.isExcluded());
                    normalizedData.setMergedNormalizedData(mergedNormalizedData);
                    normalizedData.setNormalizedDataName(oldNormalizedData.getNormalizedDataName());
                    normalizedData.setNormQCFlag(oldNormalizedData.getNormQCFlag());
                    normalizedData.setSampleName(oldNormalizedData.getSampleName());
                    // Looks up the old lane sample id among the merged lane samples only, so data
                    // on an unmerged sample gets a null lane.
                    normalizedData.setLane((LaneSample) mergedLaneSampleLikenMap.get(oldNormalizedData.getLane().getId()));
                    session.save(normalizedData);
                }
                // Writes the new normalized data and detaches all entities. The experiment is then
                // reattached by saveOrUpdate so that its merged experiments and column settings
                // are stored.
                session.flush();
                session.clear();
                session.saveOrUpdate(experiment);
                // isMultiRLF is already true at this point, so only the build flag decides
                // queuing.
                if (wrappedExperiment.isBuildExperiment())
                    model.addExperimentToBuild(experiment);
            }
        });
    }
}
