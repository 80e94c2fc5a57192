/*
 * Converts the old-format experiments listed in the migration model into new Experiment entities
 * and links them to lanes, studies and codesets that earlier steps already migrated. migrate looks
 * these up in liken maps that are keyed by old id, so the Lane, Study and Codeset maps must
 * already be filled. A missing key puts null into a list or field. Every save runs inside the
 * DB_SERVICE.wrapWithTransaction callback. findAllExperiments and getExperimentLanes each open
 * their own session on the source folder, then close it and clear the caches in finally.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.DataSourceVersion;
import com.lorrivik.model.migration.ExperimentWrapper;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.model.migration.ver3.entity.ConditionV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.MigrationServiceFactory;
import com.lorrivik.services.migration.impl.EmptyMigrationProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public class ExperimentMigrationServiceV3 extends AbstractMigrationServiceVer3<Experiment> {

    public ExperimentMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);
    }

    // Uses an EmptyMigrationProgressMonitor in place of a monitor supplied by the caller.
    public ExperimentMigrationServiceV3() {
        super(new EmptyMigrationProgressMonitor());
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        monitor.setMessage("Migrating experiments");
        File dataSource = model.getTempDBFolder();
        List<ExperimentWrapper> wrappedExperiments = model.getExperimentsToMigrate();
        // Each map turns an old entity id into its migrated counterpart, and the lookups below
        // cast the result with no null check.
        Map<Long, Entity> lanesLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);
        Map<Long, Entity> studyLikenMap = likenEntitiesMapFactory.getMap(Study.class, dataSource);
        Map<Long, Entity> codesetLikenMap = likenEntitiesMapFactory.getMap(Codeset.class, dataSource);
        DB_SERVICE.wrapWithTransaction(session -> {
            for (ExperimentWrapper wrappedExperiment : wrappedExperiments) {
                // Progress is position divided by count, so the third of four experiments reports
                // 2/4 = 0.5, and the loop never reports 1.0. indexOf scans the list, so equal
                // wrappers report the first match's position.
                monitor.setProgress((float) wrappedExperiments.indexOf(wrappedExperiment) / wrappedExperiments.size());
                ExperimentV3 oldExperiment = wrappedExperiment.getExperimentV3ToMigrate();
                ArrayList<Codeset> codesets = new ArrayList<>();
                List<CodesetV3> oldCodesets = oldExperiment.getCodeset();
                Experiment experiment = new Experiment();
                ArrayList<Lane> lanes = new ArrayList<>();
                // Runs before getConditions below, so the conditions read are the ones present
                // after refreshOldExperiment has run against the data source.
                refreshOldExperiment(dataSource, oldExperiment);
                List<ConditionV3> oldConditions = oldExperiment.getConditions();
                for (ConditionV3 oldCondition : oldConditions) {
                    // baseline conditions are skipped
                    if (oldCondition.isBaselineFlag())
                        continue;
                    List<LaneSampleV3> oldLaneSamples = oldCondition.getLanes();
                    for (LaneSampleV3 oldLaneSample : oldLaneSamples) {
                        // dont want lanes to duplicate
                        Lane lane = (Lane) lanesLikenMap.get(oldLaneSample.getLane().getId());
                        if (!lanes.contains(lane))
                            lanes.add(lane);
                    }
                }
                for (CodesetV3 oldCodeset : oldCodesets)
                    codesets.add((Codeset) codesetLikenMap.get(oldCodeset.getId()));
                experiment.setDescription(oldExperiment.getDescription());
                experiment.setCreateDate(oldExperiment.getCreateDate());
                experiment.setAdditionalAnnotationFlag(oldExperiment.isAdditionalAnnotationFlag());
                // Every new experiment starts unbuilt, and the wrapper flags checked after the
                // save decide whether it is queued for building.
                experiment.setBuild(false);
                experiment.setCodesets(codesets);
                experiment.setLanes(lanes);
                experiment.setName(oldExperiment.getExperimentName());
                experiment.setNumberOfSets(oldExperiment.getNumberOfSets());
                experiment.setOwner(oldExperiment.getOwner());
                // Calls getStudy().getId() directly, so an old experiment with no study throws
                // here.
                experiment.setStudy((Study) studyLikenMap.get(oldExperiment.getStudy().getId()));
                experiment.setProtocol(oldExperiment.getProtocol());
                experiment.setDoScalingEnabled(oldExperiment.isDoScalingEnabled());
                session.save(experiment);

                // Multi-RLF experiments are never queued here; MultiRLFExperimentMigrationService
                // queues them once their merged data is in place.
                if (wrappedExperiment.isBuildExperiment() && !wrappedExperiment.isMultiRLF())
                    model.addExperimentToBuild(experiment);
            }
        });
    }

    public List<ExperimentV3> findAllExperiments(File dataSource) {
        Session sourceSession = getSession(dataSource);
        try {
            // Changes the source database in place before reading. NSOLVER_2 sources get the
            // DO_SCALING_ENABLED column with default 0, and NSOLVER_3 sources have their null
            // values set to 0, so every row has a value to map. Other versions are left unchanged.
            DataSourceVersion version = MigrationServiceFactory.getDataSourceVersion(dataSource);
            if (version == DataSourceVersion.NSOLVER_2) {
                Transaction transaction = sourceSession.beginTransaction();
                sourceSession.createSQLQuery("ALTER TABLE EXPERIMENT ADD DO_SCALING_ENABLED SMALLINT NOT NULL DEFAULT 0").executeUpdate();
                transaction.commit();
            } else if (version == DataSourceVersion.NSOLVER_3) {
                Transaction transaction = sourceSession.beginTransaction();
                sourceSession.createSQLQuery("UPDATE EXPERIMENT SET DO_SCALING_ENABLED = 0 WHERE DO_SCALING_ENABLED IS NULL").executeUpdate();
                transaction.commit();
            }
            // Runs after the schema transaction has committed, so the loaded entities see the
            // column.
            return new GenericDao<>(sourceSession, ExperimentV3.class).findAll();
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    // Maps each old experiment to the distinct lanes found across all its conditions. Unlike
    // migrate, this includes baseline conditions. The HashSet drops duplicates but does not keep
    // their order.
    public Map<ExperimentV3, List<LaneV3>> getExperimentLanes(File dataSource) {
        Session sourceSession = getSession(dataSource);
        try {
            Map<ExperimentV3, List<LaneV3>> experimentLanes = new HashMap<>();

            List<ExperimentV3> experiments = new GenericDao<>(sourceSession, ExperimentV3.class).findAll();

            for (ExperimentV3 experiment : experiments) {
                Set<LaneV3> lanes = new HashSet<>();
                for (ConditionV3 conditionV3 : experiment.getConditions()) {
                    for (LaneSampleV3 laneSampleV3 : conditionV3.getLanes()) {
                        lanes.add(laneSampleV3.getLane());
                    }
                }
                experimentLanes.put(experiment, new ArrayList<>(lanes));
            }
            return experimentLanes;
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
