/*
 * Builds each experiment listed in the migration model that is not already built. Pipeline
 * defaults are created once before the loop. Each pending experiment then gets a progress message
 * and a build through its experiment design service, after which the ExperimentUtil caches are
 * cleared.
 */
package com.lorrivik.services.migration.impl.migartionServices;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.MigrationService;
import com.lorrivik.services.pipeline.PipelineDataService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.List;

/**
 * Service for building experiments to be migrated.
 *
 */
public class BuildExperimentsMigrationService implements MigrationService<Experiment> {
    private static final ServiceFactory SERVICE_FACTORY = ServiceFactory.getInstance();
    private static final String BUILDING_EXPERIMENT = "Building experiment ";
    private final ProgressMonitor monitor;

    public BuildExperimentsMigrationService(ProgressMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {

        // getExperimentsToBuild must not return null, or the loop throws.
        List<Experiment> experimentsToBuild = model.getExperimentsToBuild();

        PipelineDataService pipelineDataService = SERVICE_FACTORY.createPipelineDataService();
        pipelineDataService.createDefaults();

        for (Experiment experiment : experimentsToBuild) {
            // Experiments already flagged as built are skipped without clearing caches.
            if (experiment.isBuild()) {
                continue;
            }
            List<Experiment> mergedExperiments = experiment.getMergedExperiments();
            if (mergedExperiments != null && !mergedExperiments.isEmpty()) {
                // build multi-RLF experiment
                monitor.setMessage(BUILDING_EXPERIMENT + experiment.getName());
                SERVICE_FACTORY.createExperimentDesignService(experiment).build(monitor);
            } else {
                // Experiments without merged experiments get the same message and build call.
                monitor.setMessage(BUILDING_EXPERIMENT + experiment.getName());
                SERVICE_FACTORY.createExperimentDesignService(experiment).build(monitor);
            }

            // Clearing runs once for each experiment that is built.
            ExperimentUtil.clearCaches();
        }
    }
}
