/*
 * Creates a new Analysis for each version 3 analysis whose experiment was migrated, is chosen for
 * the build, and has no codeset of type Other. Settings are copied field by field, and the
 * clustering parameters are replaced by their migrated counterparts. Each saved analysis is
 * registered with AnalysisLikenService under its old id, so that it can be found by that id. All
 * saves run in one transaction, and the source session is closed and the caches cleared in
 * finally, even on failure.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.CodesetType;
import com.lorrivik.model.migration.ver3.entity.AnalysisV3;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.AnalysisLikenService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class AnalysisMigrationServiceV3 extends AbstractMigrationServiceVer3<Analysis> {
    public AnalysisMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(final MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        // Reads old analyses only; it is closed in finally.
        final Session sourceSession = getSession(dataSource);
        try {
            monitor.setMessage("Migrating analysis");
            final GenericDao<AnalysisV3> analysisOldGenericDaoOld = new GenericDao<AnalysisV3>(sourceSession, AnalysisV3.class);
            final List<AnalysisV3> oldAnalysis = analysisOldGenericDaoOld.findAll();
            // Both maps are keyed by old ids and give the already migrated experiments and
            // clustering parameters.
            final Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            final Map<Long, Entity> clusteringParametersLikenMap = likenEntitiesMapFactory.getMap(ClusteringParameters.class, dataSource);


            DB_SERVICE.wrapWithTransaction(session -> {
                for (AnalysisV3 oldAnalyse : oldAnalysis) {
                    boolean isTypeOther = false;
                    // The flag stays set once any codeset's type
                    // is Other.
                    for (CodesetV3 codesetV3 : oldAnalyse.getExperiment().getCodeset()) {
                        isTypeOther = isTypeOther || codesetV3.getCodesetType() == CodesetType.Other;
                    }
                    // Null when the old experiment was not migrated, which skips the analysis.
                    Experiment experiment = (Experiment) experimentLikenMap.get(oldAnalyse.getExperiment().getId());

                    // The contains check relies on how Experiment defines equality.
                    if (experiment != null && model.getExperimentsToBuild().contains(experiment) && !isTypeOther) {
                        Analysis analysis = new Analysis();

                        analysis.setName(oldAnalyse.getName());
                        analysis.setExperiment(experiment);
                        analysis.setAnalysisType(oldAnalyse.getAnalysisType());
                        // Without old parameters the field stays unset; with them, an unmapped id
                        // sets null.
                        if (oldAnalyse.getClusteringParameters() != null) {
                            analysis.setClusteringParameters((ClusteringParameters) clusteringParametersLikenMap.get(oldAnalyse.getClusteringParameters().getId()));
                        }
                        analysis.setClusterName(oldAnalyse.getClusterName());
                        analysis.setCreateDate(oldAnalyse.getCreateDate());
                        analysis.setDescription(oldAnalyse.getDescription());
                        analysis.setExcludeAllControls(oldAnalyse.isExcludeAllControls());
                        analysis.setExcludeContentNormalizeProbes(oldAnalyse.isExcludeContentNormalizeProbes());
                        analysis.setExcludeSamplesByQCFlag(oldAnalyse.isExcludeSamplesByQCFlag());
                        // A null flag in old data becomes false.
                        analysis.setExcludeSamplesIfNotMerged(oldAnalyse.getExcludeSamplesIfNotMerged() != null ? oldAnalyse.getExcludeSamplesIfNotMerged() : false);
                        analysis.setExperimentType(oldAnalyse.getExperimentType());
                        analysis.setGeneLowerBound(oldAnalyse.getGeneLowerBound());
                        analysis.setGenePercent(oldAnalyse.getGenePercent());
                        analysis.setGeneUpperBound(oldAnalyse.getGeneUpperBound());
                        analysis.setLegendSettings(oldAnalyse.getLegendSettings());
                        analysis.setLinkageType(oldAnalyse.getLinkageType());
                        analysis.setMetricType(oldAnalyse.getMetricType());
                        analysis.setPlotSettings(oldAnalyse.getPlotSettings());
                        analysis.setPluginName(oldAnalyse.getPluginName());
                        analysis.setPointSettings(oldAnalyse.getPointSettings());
                        analysis.setPreprocessingType(oldAnalyse.getPreprocessingType());
                        analysis.setSampleLowerBound(oldAnalyse.getSampleLowerBound());
                        analysis.setSamplePercent(oldAnalyse.getSamplePercent());
                        analysis.setSampleUpperBound(oldAnalyse.getSampleUpperBound());
                        analysis.setUseSampleXAxis(oldAnalyse.isUseSampleXAxis());
                        // The id still refers to an old entity here;
                        // AnalysisFilesMigrationServiceV3.getIdSampleXAxis maps it to a new id.
                        analysis.setIdSampleXAxis(oldAnalyse.getIdSampleXAxis());
                        // save assigns the new id before the analysis is registered under its old
                        // one.
                        session.save(analysis);
                        AnalysisLikenService.addToMap(oldAnalyse.getId(), analysis);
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
