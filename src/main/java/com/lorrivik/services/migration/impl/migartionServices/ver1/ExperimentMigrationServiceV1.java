/*
 * Creates a new Experiment for each wrapper the migration model lists, inside one transaction. For
 * each wrapper it reports progress and refreshes the old experiment's conditions and lanes in a
 * separate old-database session. It then collects the distinct migrated lanes through the lane
 * liken map, and any lane without a counterpart drops the whole experiment. A surviving experiment
 * gets its fields copied, its first lane's codeset, its study looked up by old id and one disabled
 * background parameter. Experiments flagged to build are then handed back to the model. Two public
 * helpers read all old experiments, or their lanes, through a short-lived source session.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.google.common.collect.Lists;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.ExperimentWrapper;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.ConditionV1;
import com.lorrivik.model.migration.ver1.entity.ExperimentV1;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.EmptyMigrationProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.Session;

public class ExperimentMigrationServiceV1 extends AbstractMigrationServiceVer1<Experiment> {

    public ExperimentMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    /**
     * This constructor supplies an EmptyMigrationProgressMonitor in place of a caller's monitor.
     */
    public ExperimentMigrationServiceV1() {
        super(new EmptyMigrationProgressMonitor());
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        monitor.setMessage("Migrating experiments");
        final File dataSource = model.getTempDBFolder();

        List<ExperimentWrapper> wrappedExperiments = model.getExperimentsToMigrate();

        final Map<Long, Object> lanesLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);
        final Map<Long, Object> studyLikenMap = likenEntitiesMapFactory.getMap(Study.class, dataSource);

        DB_SERVICE.wrapWithTransaction(session -> {
            // For every old experiment create a new one
            outerloop: for (ExperimentWrapper wrappedExperiment : wrappedExperiments) {

                // Progress is the wrapper's position divided by the list size; for example, the
                // third of four wrappers reports 2/4 = 0.5. Because indexOf returns the first
                // match, a repeated wrapper reports its first position.
                monitor.setProgress((float) wrappedExperiments.indexOf(wrappedExperiment) / (float) wrappedExperiments.size());
                ExperimentV1 oldExperiment = wrappedExperiment.getExperimentV1ToMigrate();
                final Experiment experiment = new Experiment();

                final ArrayList<Lane> lanes = new ArrayList<>();

                // Conditions and their lanes are loaded in the old database first, because the
                // loops below read them.
                refreshOldExperiment(dataSource, oldExperiment);
                List<ConditionV1> oldConditions = oldExperiment.getConditions();
                for (ConditionV1 oldCondition : oldConditions) {
                    List<LaneV1> oldLanes = oldCondition.getLanes();
                    for (LaneV1 oldLane : oldLanes) {
                        Lane lane = (Lane) lanesLikenMap.get(oldLane.getId());
                            //if has an annotated lane with experiment, but does not have a migrated lane, we can not add this experiment for migration
                        if (lane==null){
                            // Skips to the next wrapper. Nothing has been saved for this
                            // experiment yet, so a dropped experiment leaves no partial rows.
                            continue outerloop;
                        }
                        // The contains check keeps each lane once even when it appears under
                        // several conditions.
                        if (!lanes.contains(lane)){
                            lanes.add(lane);
                        }
                    }
                }

                experiment.setDescription(oldExperiment.getDescription());
                experiment.setCreateDate(oldExperiment.getCreateDate());
                experiment.setAdditionalAnnotationFlag(oldExperiment.isAdditionalAnnotationFlag());
                experiment.setBuild(false);

                // The experiment gets exactly one codeset, taken from the first collected lane.
                // This requires at least one migrated lane at this point.
                experiment.setCodesets(Lists.newArrayList(new Codeset[]{lanes.get(0).getCodeset()}));
                experiment.setLanes(lanes);
                experiment.setName(oldExperiment.getExperimentName());

                experiment.setNumberOfSets(oldExperiment.getNumberOfSets());
                experiment.setOwner(oldExperiment.getOwner());
                experiment.setStudy((Study) studyLikenMap.get(oldExperiment.getStudy().getId()));
                experiment.setProtocol(oldExperiment.getProtocol());
                experiment.setDoScalingEnabled(false);
                BackgroundParameter disabledBGParameter = getDisabledBGParameter(experiment);

                // The background parameter is saved before the experiment that lists it; the
                // parameter also points back at the experiment.
                session.save(disabledBGParameter);

                experiment.setBackgroundParameters(Lists.newArrayList(disabledBGParameter));
                session.save(experiment);
                //conditions would be shared through experiments and would be Added to experiment at other services

                if (wrappedExperiment.isBuildExperiment()) {
                    // Only wrappers flagged to build are queued on the model; the others are saved
                    // but not queued.
                    model.addExperimentToBuild(experiment);
                }
            }
        });

    }

    /**
     * Runs in its own transaction on a fresh old-database session. It refreshes the experiment and
     * loads each condition's lanes only when the conditions list is unloaded. If the conditions
     * are already loaded, their lanes are not checked.
     */
    private void refreshOldExperiment(File dataSource, ExperimentV1 oldExperiment) {
        DB_SERVICE.wrapWithTransaction(oldSession -> {
            if (!Hibernate.isInitialized(oldExperiment.getConditions())) {
                oldSession.refresh(oldExperiment);
                Hibernate.initialize(oldExperiment.getConditions());
                for (ConditionV1 conditionV1 : oldExperiment.getConditions()) {
                    if (!Hibernate.isInitialized(conditionV1.getLanes())) {
                        oldSession.refresh(conditionV1);
                        Hibernate.initialize(conditionV1.getLanes());
                    }
                }
            }
        }, getSession(dataSource));
    }

    /**
     * Returns every old experiment; the source session is closed before the caller receives the
     * list.
     */
    public List<ExperimentV1> findAllExperiments(File dataSource) {
        final Session sourceSession = getSession(dataSource);
        try {
            GenericDao<ExperimentV1> experimentOldDao = new GenericDao<>(sourceSession, ExperimentV1.class);
            return experimentOldDao.findAll();
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }


    /**
     * Maps each old experiment to the distinct lanes across all its conditions. The HashSet drops
     * lanes shared between conditions, and the order of each list is not defined. The lanes are
     * read inside the try, before the session is closed.
     */
    public Map<ExperimentV1, List<LaneV1>> getExperimentLanes(File dataSource) {
        final Session sourceSession = getSession(dataSource);
        try {
            final Map<ExperimentV1, List<LaneV1>> experimentLanes = new HashMap<>();
            final GenericDao<ExperimentV1> experimentOldDao = new GenericDao<>(sourceSession, ExperimentV1.class);
            final List<ExperimentV1> experiments = experimentOldDao.findAll();
            for (ExperimentV1 experiment : experiments) {
                final Set<LaneV1> lanes = new HashSet<>();
                for (ConditionV1 conditionV1 : experiment.getConditions()) {
                    lanes.addAll(conditionV1.getLanes());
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

    /**
     * Builds a BlankLine background parameter that is disabled and bound to the given experiment.
     * It is not saved here.
     */
    private BackgroundParameter getDisabledBGParameter(final Experiment experiment){
        final BackgroundParameter backgroundParameter = new BackgroundParameter();
        backgroundParameter.setType(BackgroundType.BlankLine);
        backgroundParameter.setEnabled(false);
        backgroundParameter.setExperiment(experiment);
        return backgroundParameter;
    }
}
